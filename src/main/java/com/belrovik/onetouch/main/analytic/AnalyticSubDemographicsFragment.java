/*
 * Shows demographic charts, either age by grade or gender diversity, filtered by country and
 * stream. init_data fills the chart-type spinner and requests the country and stream lists. A
 * change in any of the three spinners calls update_HR_analytic, which reads all three current
 * choices and requests chart data. A successful response sets the info text held by the parent
 * AnalyticFragment, renders chart HTML into the web view and rebuilds the legends. An error blanks
 * the chart and hides the legends. The parent must be an _AbstractMainFragment, because the token
 * is taken from it.
 */
package com.belrovik.onetouch.main.analytic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrovik.onetouch.common.model.apiresponse.GetHrAnalyticMasterResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetHrAnalyticResponse;
import com.belrovik.onetouch.common.model.internal.AnalyticGroup;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class AnalyticSubDemographicsFragment extends AnalyticSubAbstractFragment {

    /**
     * Fixed chart types. Each key is sent to the server, and each value is the spinner label.
     */
    List<AnalyticGroup> LIST_ANALYTIC_GROUP = new ArrayList();
    /**
     * Filled only from the master response, so it stays null until that arrives.
     */
    List<String> LIST_COUNTRY;
    List<String> LIST_STREAM;

    public static Fragment newInstance() {
        Fragment fragment = new AnalyticSubDemographicsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void init_view() {
        // The country and stream row is made visible here.
        linearlayout_country_stream.setVisibility(View.VISIBLE);

        // Labels come from the group's value. Picking a type reloads the chart with whatever
        // country and stream are selected.
        spin_option.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object objChoice) {
                return ((AnalyticGroup)objChoice).value;
            }

            @Override
            public void onChoiceSelected(int nPosition, Object objChoice) {
                update_HR_analytic();
            }
        });

        // Changing the country or stream reloads the chart and keeps the chosen chart type.
        spin_country.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int nPosition, Object objChoice) {
                update_HR_analytic();
            }
        });


        spin_stream.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int nPosition, Object objChoice) {
                update_HR_analytic();
            }
        });
    }

    @Override
    public void init_data() {
        init_LIST_ANALYTIC_GROUP();
        spin_option.setContentList(LIST_ANALYTIC_GROUP);
        // Preselects the first type, "age", before the country and stream lists have been fetched.
        spin_option.setChoice(0);
        getHRAnalyticMaster();
    }

    private void init_LIST_ANALYTIC_GROUP() {
        // Cleared first, so running init_data again does not duplicate the two entries.
        LIST_ANALYTIC_GROUP.clear();
        LIST_ANALYTIC_GROUP.add(new AnalyticGroup("age", "Median, Min, Max Age by Grade"));
        LIST_ANALYTIC_GROUP.add(new AnalyticGroup("gender", "Gender Diversity"));
    }

    private void getHRAnalyticMaster() {
        APIService.getHRAnalyticMaster(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                final GetHrAnalyticMasterResponse http = (GetHrAnalyticMasterResponse)response;

                // The lists go to the spinners unchanged, and update_HR_analytic casts each chosen
                // element back to String.
                AnalyticSubDemographicsFragment.this.LIST_COUNTRY = http.country;
                AnalyticSubDemographicsFragment.this.LIST_STREAM = http.stream;

                spin_country.setContentList(LIST_COUNTRY);
                spin_stream.setContentList(LIST_STREAM);
            }
        }), ((_AbstractMainFragment)getParentFragment()).getToken());
    }

    private void getHRAnalytic(final String type, String stream, String country) {
        // The two nulls fill the slots where the headcount screen passes its group and drill-down.
        // This screen sends only the type, stream and country.
        APIService.getHRAnalytic(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                final GetHrAnalyticResponse http = (GetHrAnalyticResponse)response;

                // The type is matched ignoring case. Any type other than "age" or "gender" leaves
                // the chart and info text untouched, but the legends are still shown and rebuilt.
                if(type.equalsIgnoreCase("age")) {
                    ((AnalyticFragment)getParentFragment()).static_info = AnalyticInfoGenerator.get_age();
                    // The asset base URL lets the generated HTML load files from the app's
                    // analytic asset folder by relative path.
                    webview_statistics.loadDataWithBaseURL("file:///android_asset/analytic/", AnalyticChartGenerator.getAge(message), null, null, null);
                } else if(type.equalsIgnoreCase("gender")){
                    ((AnalyticFragment)getParentFragment()).static_info = AnalyticInfoGenerator.get_gender();
                    webview_statistics.loadDataWithBaseURL("file:///android_asset/analytic/", AnalyticChartGenerator.getGender(message), null, null, null);
                }

                AnalyticSubDemographicsFragment.this.linearlayout_legends.setVisibility(View.VISIBLE);
                init_legends(http.legends);
            }
        }) {

            @Override
            public void onError(String message, int errorCode) {
                // Default error handling runs first. The chart is then replaced with empty content
                // and the legend block is hidden, so old results do not stay on screen.
                super.onError(message, errorCode);
                webview_statistics.loadDataWithBaseURL("", "", null, null, null);
                AnalyticSubDemographicsFragment.this.linearlayout_legends.setVisibility(View.GONE);
            }
        }, ((_AbstractMainFragment)getParentFragment()).getToken(), type, null, null, stream, country);
    }

    public void update_HR_analytic() {
        AnalyticGroup grouping = (AnalyticGroup)spin_option.getChoiceObject();

        // All three spinner choices are read at call time, so whichever spinner fired, each
        // request carries the current type, stream and country together.
        getHRAnalytic(grouping.key, (String)spin_stream.getChoiceObject(), (String)spin_country.getChoiceObject());
    }

}
