/*
 * Shows headcount charts in one of two modes. Built without arguments, it offers three groupings
 * in the spinner, and each pick loads that grouping's chart. Tapping a legend row or a chart item
 * then opens AnalyticHeadcountPopupFragment for that category. Built with a group and a category,
 * it hides the spinner, loads that drill-down chart once and sets the parent's subtitle, and taps
 * do nothing. Each response rebuilds LIST_CATEGORY from the legends, so a tap index from the
 * legend list or from the page script maps to a category name.
 */
package com.belrovik.onetouch.main.analytic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.belrovik.onetouch.common.model.apiresponse.GetHrAnalyticResponse;
import com.belrovik.onetouch.common.model.internal.AnalyticGroup;
import com.belrovik.onetouch.common.model.internal.AnalyticLegend;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class AnalyticSubHeadcountFragment extends AnalyticSubAbstractFragment {

    List<AnalyticGroup> LIST_ANALYTIC_GROUP = new ArrayList();
    /**
     * Legend names in server order. Index i matches legend row i and the chart's selection index
     * i.
     */
    List<String> LIST_CATEGORY = new ArrayList();

    /**
     * Set only by the two-argument newInstance. A non-null drill_down selects drill-down mode for
     * view setup, loading and tap handling.
     */
    public String group;
    public String drill_down;

    public static Fragment newInstance() {
        Fragment fragment = new AnalyticSubHeadcountFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static Fragment newInstance(String group, String category) {
        AnalyticSubHeadcountFragment analyticSubFragment = new AnalyticSubHeadcountFragment();

        analyticSubFragment.group = group;
        analyticSubFragment.drill_down = category;

        analyticSubFragment.setArguments(new Bundle());
        return analyticSubFragment;
    }

    @Override
    public void init_view() {
        // Makes JsBridge's annotated methods callable from the chart page's JavaScript under the
        // name "JsBridge". It is added before any chart is loaded.
        webview_statistics.addJavascriptInterface(new JsBridge(), "JsBridge");

        // In drill-down mode the grouping is fixed, so the spinner is hidden, though init_data
        // still fills it.
        if(drill_down != null)
            spin_option.setVisibility(View.GONE);

        spin_option.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public String getChoiceString(Object objChoice) {
                return ((AnalyticGroup)objChoice).value;
            }

            @Override
            public void onChoiceSelected(int nPosition, Object objChoice) {
                getHRAnalytic(((AnalyticGroup)objChoice).key, null);
            }
        });
    }

    @Override
    public void init_data() {
        init_LIST_ANALYTIC_GROUP();
        spin_option.setContentList(LIST_ANALYTIC_GROUP);

        // Top-level mode preselects "HUB". Drill-down mode skips the spinner and loads directly
        // with the stored group and category.
        if(drill_down == null)
            spin_option.setChoice(0);
        else
            getHRAnalytic(group, drill_down);
    }

    private void init_LIST_ANALYTIC_GROUP() {
        LIST_ANALYTIC_GROUP.clear();
        LIST_ANALYTIC_GROUP.add(new AnalyticGroup("HUB", "By Hub Office"));
        LIST_ANALYTIC_GROUP.add(new AnalyticGroup("OG", "By Operating Group"));
        LIST_ANALYTIC_GROUP.add(new AnalyticGroup("GRG", "By Grade Group"));
    }

    /**
     * The parameters shadow the fields of the same name, so the response handler uses this
     * request's values.
     */
    private void getHRAnalytic(final String group, final String drill_down) {
        // "headcount" is the chart type sent to the server. The stream and country slots are left
        // null on this screen.
        APIService.getHRAnalytic(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String message) {
                final GetHrAnalyticResponse http = (GetHrAnalyticResponse)response;

                if (drill_down == null) {
                    update_static_info(group, false);
                } else {
                    // A drill-down response also carries a name, which becomes the parent screen's
                    // subtitle.
                    update_static_info(group, true);
                    ((AnalyticFragment)getParentFragment()).tv_sub_title.setText(http.name);
                }

                webview_statistics.loadDataWithBaseURL("file:///android_asset/analytic/", AnalyticChartGenerator.getHeadCount(message), null, null, null);

                // The list is cleared before refilling so it holds exactly one name per current
                // legend; leftover names would shift the indices used by taps.
                LIST_CATEGORY.clear();

                for(AnalyticLegend legend : http.legends) {
                    LIST_CATEGORY.add(legend.name);
                }

                init_legends(http.legends);
            }
        }), ((_AbstractMainFragment)getParentFragment()).getToken(), "headcount", group, drill_down, null, null);
    }

    public void select_drill_down(String group, String drill_down) {
        // Opens the popup through the parent's activity, building it in drill-down mode with the
        // same group and the chosen category.
        FragmentHelper.startChildFragment(getParentFragment().getActivity(), AnalyticHeadcountPopupFragment.newInstance(group, drill_down));
    }

    /**
     * The group is matched ignoring case, and any other group stores an empty string. For example,
     * ("OG", true) stores get_headcount_by_og_with_drill_down().
     */
    private void update_static_info(String group, boolean with_drill_donw) {
        String info = "";

        if(group.equalsIgnoreCase("HUB")) {
            info = with_drill_donw ? AnalyticInfoGenerator.get_headcount_by_hub_with_drill_down() :AnalyticInfoGenerator.get_headcount_by_hub();
        } else if(group.equalsIgnoreCase("OG")) {
            info = with_drill_donw ? AnalyticInfoGenerator.get_headcount_by_og_with_drill_down() : AnalyticInfoGenerator.get_headcount_by_og();
        } else if(group.equalsIgnoreCase("GRG")) {
            info = with_drill_donw ? AnalyticInfoGenerator.get_headcount_by_grg_with_drill_down() :AnalyticInfoGenerator.get_headcount_by_grg();
        }

        ((AnalyticFragment)getParentFragment()).static_info = info;
    }

    @Override
    protected void onLegendClick(int i) {
        // Only top-level mode drills down. The key comes from the current spinner choice, so
        // tapping legend 1 under "By Grade Group" opens ("GRG", LIST_CATEGORY.get(1)).
        if(drill_down == null)
            select_drill_down(((AnalyticGroup)spin_option.getChoiceObject()).key, LIST_CATEGORY.get(i));
    }

    /**
     * Called from script in the chart page. The WebView runs these methods on a background thread,
     * not the UI thread.
     */
    class JsBridge {
        @JavascriptInterface
        public void onSelect(int nIndex)
        {
            // This follows the same rule as onLegendClick. nIndex must be below the current legend
            // count, or get throws IndexOutOfBoundsException.
            if(drill_down == null)
                select_drill_down(((AnalyticGroup)spin_option.getChoiceObject()).key, LIST_CATEGORY.get(nIndex));
        }

        @JavascriptInterface
        public void onLoaded()
        {
            // Only logs the web view's height once the page reports it has loaded.
            Log.d("@@@@@@@@@@@@@@@@@@", "height: " + webview_statistics.getHeight());
        }
    }
}
