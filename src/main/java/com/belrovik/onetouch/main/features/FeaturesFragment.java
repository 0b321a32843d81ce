/*
 * Shows the list of feature announcements with a search box, and marks the newest unread one as
 * read. The view is built in a fixed order: views are found, then the list, adapter and listeners
 * are set up, then the first full load starts. A full load and a keyword search both use the same
 * feature-announcement call and share one request counter, so only the most recently sent request
 * may refill the shared list. A successful read call then calls back into the host MainActivity.
 */
package com.belrovik.onetouch.main.features;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetFeatureAnnouncementResponse;
import com.belrovik.onetouch.common.model.internal.Feature;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class FeaturesFragment extends _AbstractMainFragment {

    int section = Constants.SECTION_FEATURES;

    /**
     * The factory always builds the non-setting variant, so pages it creates report the features
     * section and are not detail pages.
     */
    public static FragmentFactory getFragmentFactory(){
        return new FragmentFactory() {
            public Fragment getFragment() {
                return newInstance(false);
            }
        };
    }

    /**
     * The flag is kept in the arguments Bundle rather than a field, so the two methods below can
     * read it back after the fragment is recreated.
     */
    public static Fragment newInstance(Boolean setting){
        FeaturesFragment f = new FeaturesFragment();
        Bundle b = new Bundle();
        b.putBoolean("setting", setting);
        f.setArguments(b);
        return f;
    }

    @Override
    protected int getSectionForUpdateUI() {
        // Reads the flag stored by newInstance: true gives the setting section, false or missing
        // gives the features section.
        boolean isSettingPage = getArguments().getBoolean("setting");
        if (isSettingPage){
            return Constants.SECTION_SETTING;
        }
        return Constants.SECTION_FEATURES;
    }

    @Override
    protected boolean isDetailPage() {
        return getArguments().getBoolean("setting");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: findViewById fills listView and searchview, which init_view
        // uses, and init_view creates featureList and featureAdapter, which the response handler
        // in init_data fills.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.re_features_fragment, null);
        GALogger.logScreenName(getActivity(), "Features");

        checkOfficeUpdate();

        findViewById(view);
        init_view();
        init_data();
        return view;
    }

    protected FloatingGroupExpandableListView listView;
    SearchView searchview;

    protected void findViewById(ViewGroup view){
        listView = (FloatingGroupExpandableListView) view.findViewById(R.id.features_listview);
        searchview = (SearchView) view.findViewById(R.id.searchview);
    }

    FeaturesAdapter featureAdapter;
    List<Feature> featureList;
    /**
     * Counts requests sent by getFeatures and getFeaturesForSearch; each request keeps its own
     * number so a late response can tell it has been superseded.
     */
    private int latestRequest;

    protected void init_view() {
        featureList = new ArrayList<Feature>();
        // Responses never replace this list object; they clear and refill it and then notify the
        // adapter.
        featureAdapter = new FeaturesAdapter(getActivity(), getToken(), featureList);

        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(featureAdapter);
        listView.setAdapter(wrapperAdapter);

        // Returning true marks the click as handled, so a tap on a group header does not collapse
        // or expand it and every group stays as the response handler expanded it.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });

        searchview.setHint(getString(R.string.search_contact));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(final String s) {
                // Two or more characters run a keyword search. Anything shorter, including empty
                // text, reloads the full list. Each change posts its own task 2000 ms later and
                // earlier tasks are not removed, so every change sends a request, and only the
                // response to the latest request fills the list.
                char[] keyword = s.toCharArray();

                if (keyword.length >=2){
                    searchview.postDelayed(new Runnable() {
                        public void run() {
                            getFeaturesForSearch(s);
                        }
                    }, 2000);

                }else{
                    searchview.postDelayed(new Runnable() {
                        public void run() {
                            getFeatures();
                        }
                    }, 2000);

                }
            }

            @Override
            public void onSearchEditorActionPressed(String s) {
                hideKeyboard();
            }
        });
    }

    protected void init_data() {
        getFeatures();
    }

    private void getFeatures() {
        // Example: the first load is request 1. Typing one character later schedules a full load
        // as request 2, and a second character schedules a search as request 3. If the response to
        // request 2 arrives after request 3 was sent, it is dropped.
        final int request = ++latestRequest;
        APIService.getFeatureAnnouncement(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {}

            @Override
            public void onResponse(Object result, String result_code) {
                if (request != latestRequest) {
                    return;
                }
                GetFeatureAnnouncementResponse res = (GetFeatureAnnouncementResponse) result;
                featureList.clear();
                featureList.addAll(res.list);
                featureAdapter.notifyDataSetChanged();

                if (featureList.size() > 0){
                    // Starting from -1 and sending only when the result is above 0 means nothing
                    // is sent when every feature is read or the only unread id is 0. For ids 5
                    // (read), 7 (unread) and 3 (unread), only "7" is sent.
                    int maxId = -1;
                    for (Feature f:featureList){
                        if(!f.read && f.id > maxId ){
                            maxId = f.id;
                        }
                    }
                    if (maxId > 0){
                        readFeature(maxId + "");
                    }
                }

                // Expands every group after each refill, because the group click listener stops
                // users from expanding groups themselves.
                for (int i = 0; i < featureAdapter.getGroupCount(); i++)
                {
                    listView.expandGroup(i);
                }
            }

            @Override
            public void onError(String status, int code) {
                switch (code) {
                    // Code 103 shows the login-expired prompt; every other error is ignored and
                    // leaves the current list as it is.
                    case 103:
                        showLoginExpired();
                        break;
                    default:
                        break;
                }
            }
        }, getToken());
    }

    private void getFeaturesForSearch(final String keyword) {
        // Shares latestRequest with getFeatures, so a search response and a full-list response
        // cannot overwrite each other out of order. The response is handled in the same way as a
        // full load.
        final int request = ++latestRequest;
        APIService.getFeatureAnnouncement(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {}

            @Override
            public void onResponse(Object result, String result_code) {
                if (request != latestRequest) {
                    return;
                }
                GetFeatureAnnouncementResponse res = (GetFeatureAnnouncementResponse) result;
                featureList.clear();
                featureList.addAll(res.list);
                featureAdapter.notifyDataSetChanged();

                if (featureList.size() > 0){
                    int maxId = -1;
                    for (Feature f:featureList){
                        if(!f.read && f.id > maxId ){
                            maxId = f.id;
                        }
                    }
                    if (maxId > 0){
                        readFeature(maxId + "");
                    }
                }

                for (int i = 0; i < featureAdapter.getGroupCount(); i++)
                {
                    listView.expandGroup(i);
                }
            }

            @Override
            public void onError(String status, int code) {
                switch (code) {
                    case 103:
                        showLoginExpired();
                        break;
                    default:
                        break;
                }
            }
        }, getToken(), keyword);
    }

    /**
     * After a successful read, calls getFeaturesNumAPI(false) on the host activity. The cast means
     * this fragment must be hosted by a MainActivity.
     */
    public void readFeature(String featureId){
        APIService.readFeatureAnnouncement(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {}

            @Override
            public void onResponse(Object result, String result_code) {
                ((MainActivity)getActivity()).getFeaturesNumAPI(false);
            }

            @Override
            public void onError(String status, int code) {
                switch (code) {
                    case 103:
                        showLoginExpired();
                        break;
                    default:
                        break;
                }

            }
        }, getToken(), featureId);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
