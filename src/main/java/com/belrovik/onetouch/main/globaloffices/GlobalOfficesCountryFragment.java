/*
 * Shows offices grouped by country, with a row of office-type filters and a text search on country
 * names. onCreateView finds the views, builds both adapters, sets the first type as selected and
 * then requests the office list. The response fills LIST_OFFICE and calls update_data, which
 * rebuilds mOfficeGroupList and map_type_count in place; these are the same list and map objects
 * the two adapters hold, so notifyDataSetChanged is enough to show the new contents. Typing a
 * search or picking a type runs update_data again. Tapping a country opens a map fragment with all
 * of that country's offices, whatever the search.
 */
package com.belrovik.onetouch.main.globaloffices;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetOfficeAddressListResponse;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.Office;
import com.belrovik.onetouch.common.model.internal.OfficeGroup;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalOfficesCountryFragment extends _AbstractMainFragment {
    LinearLayout layout_no_result;
    SearchView searchView;
    RecyclerView rv_type;
    TextView tv_total_staff_count;
    ListView countryListView;
    GlobalOfficesCountryAdapter countryAdapter;
    GlobalOfficesOfficeTypeAdapter typeAdapter;
    /**
     * Full, unfiltered response from the last successful request; the search and type filters read
     * from it and never change it.
     */
    List<Office> LIST_OFFICE = new ArrayList<>();
    /**
     * Shared with countryAdapter; update_data clears and refills it rather than replacing it,
     * because a new list would not reach the adapter.
     */
    ArrayList<OfficeGroup> mOfficeGroupList = new ArrayList<>();

    /**
     * Shared with typeAdapter: lower-cased property_type to the number of offices whose country
     * matches the search, plus the GLOBAL_OFFICES_TYPE_ALL key holding their total; the selected
     * type does not affect these counts.
     */
    Map<String, Integer> map_type_count = new HashMap<>();

    /**
     * Lets update_data tell "nothing matches" apart from "nothing loaded yet or the request
     * failed", since only the first shows the no-result layout.
     */
    boolean isGlobalOfficeAPISuccess = false;

    String selected_type;

    public GlobalOfficesCountryFragment() {
        super();
    }

    public static FragmentFactory getFragmentFactory() {

        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return GlobalOfficesCountryFragment.newInstance();
            }
        };
    }

    public static Fragment newInstance() {
        GlobalOfficesCountryFragment f = new GlobalOfficesCountryFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.globaloffices_country_fragment, null);

        Log("onCreateView");
        GALogger.logScreenName(getActivity(), "GlobalOfficesCountry");

        // init_view must run before init_data, because update_type calls both adapters, which
        // exist only once init_view has built them.
        checkOfficeUpdate();
        findViewById(view);
        init_view();
        init_data();

        return view;
    }

    protected void findViewById(ViewGroup view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(TitleHelper.getTitle("office"));
        searchView = view.findViewById(R.id.globaloffices_country_searchview);
        rv_type = view.findViewById(R.id.rv_type);
        tv_total_staff_count = view.findViewById(R.id.tv_total_staff_count);
        countryListView = view.findViewById(R.id.globaloffices_country_listview);
        layout_no_result = view.findViewById(R.id.layout_no_result);
    }


    protected void init_view() {
        searchView.setHint(getString(R.string.globaloffice_country_search));
        searchView.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String text) {
                update_data();
            }

            @Override
            public void onSearchEditorActionPressed(String text) {
                ((MainActivity) getActivity()).hideKeyboard();
            }

        });

        countryAdapter = new GlobalOfficesCountryAdapter(getActivity(), mOfficeGroupList, new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                // The listener passes the tapped row's index into mOfficeGroupList.
                int i = (int) object;
                // If this check fails the tap does nothing.
                if (OneTouchHelper.checkForGooglePlayAvailable(getActivity())) {

                    hideKeyboard();

                    // Only the country code and name of this group are reused, since its
                    // officeList holds only the offices that pass the type filter.
                    OfficeGroup dup = mOfficeGroupList.get(i);

                    // Rebuild the group with every office of the country, regardless of the current search
                    OfficeGroup oldCountry = new OfficeGroup();
                    oldCountry.country = new Country();
                    oldCountry.country.country_code = dup.country.country_code;
                    oldCountry.country.country_name = dup.country.country_name;
                    oldCountry.officeList = new ArrayList<>();
                    for (Office old : LIST_OFFICE) {
                        // Matched by country_desc, ignoring case, which is the same key
                        // update_data uses to group offices.
                        if (old.country_desc.equalsIgnoreCase(oldCountry.country.country_name)) {
                            oldCountry.officeList.add(old);
                        }
                    }

                    ArrayList<OfficeGroup> tempList = new ArrayList<>();
                    tempList.add(oldCountry);

                    // The map gets a one-element list, so the index is always 0; the type comes
                    // from countryAdapter, which update_type keeps in step with selected_type.
                    Fragment f = GlobalOfficesMapFragment.newInstanceForList(tempList, 0, countryAdapter.get_selected_type());
                    FragmentHelper.startChildFragment(getActivity(), f);
                }
            }
        });
        countryListView.setAdapter(countryAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rv_type.setLayoutManager(layoutManager);
        typeAdapter = new GlobalOfficesOfficeTypeAdapter(map_type_count, new OnStatusChangedListener() {
            @Override
            public void OnSuccess(Object object) {
                // The type has to be stored before update_data runs, because update_data reads
                // selected_type to decide which offices go into each group.
                update_type((String) object);
                update_data();
            }
        });
        rv_type.setAdapter(typeAdapter);
    }

    protected void init_data() {

        // The type at index 0 is selected before the request, so selected_type is set by the time
        // any update_data call reads it.
        update_type(Constants.GLOBAL_OFFICES_TYPE_INDEXED_MAP.getKey(0));

        getOfficeList();
    }

    private void getOfficeList() {
        APIService.getOfficeAddressList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object object, String status) {
                GetOfficeAddressListResponse response = (GetOfficeAddressListResponse) object;
                // Replaces the contents rather than the list object, so the list stays the one
                // that update_data and the country tap handler read.
                LIST_OFFICE.clear();
                LIST_OFFICE.addAll(response.list);

                // Videos are stored per country code in a static map in Constants; a repeated code
                // keeps only the last entry.
                for (Country o : response.video) {
                    Constants.GLOBAL_OFFICES_VIDEO.put(o.country_code, o.videos);
                }

                tv_total_staff_count.setText(response.total_headcount);
                // Set before update_data, so an empty result after a successful load shows the
                // no-result layout.
                isGlobalOfficeAPISuccess = true;
                countryAdapter.setShowHeadcount(response.showHeadcount);

                update_data();

                closeLoadingDialog();
            }

            @Override
            public void onError(String error, int statusCode) {

                closeLoadingDialog();
                // A status of 103 also shows the login-expired prompt; any other error only closes
                // the loading dialog.
                isGlobalOfficeAPISuccess = false;
                if (statusCode == 103)
                    showLoginExpired();

            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

        }, getToken());
    }

    private void update_type(String id) {

        selected_type = id;

        typeAdapter.set_selected_type(selected_type);
        typeAdapter.notifyDataSetChanged();
        countryAdapter.set_selected_type(selected_type);
        countryAdapter.notifyDataSetChanged();

    }

    /**
     * Example: Japan has office A of type factory and office B of type warehouse, France has
     * office C of type factory, the search matches both countries and "factory" is selected. This
     * gives counts factory 2, warehouse 1 and ALL 3, and the groups Japan [A] and France [C]. A
     * country with no office of the selected type still gets a group, with an empty officeList.
     */
    private void update_data() {
        mOfficeGroupList.clear();
        map_type_count.clear();

        boolean isExisted;

        int all_count = 0;

        for (Office anOffice : LIST_OFFICE) {
            // The search is checked against the country name only.
            if (!OneTouchHelper.matchString(anOffice.country_desc, searchView.getText()))
                continue;

            Integer count = map_type_count.get(anOffice.property_type.toLowerCase());
            if (count == null) {
                map_type_count.put(anOffice.property_type.toLowerCase(), 1);
            } else
                map_type_count.put(anOffice.property_type.toLowerCase(), ++count);

            all_count++;

            boolean isShow;

            isShow = selected_type.equalsIgnoreCase(Constants.GLOBAL_OFFICES_TYPE_ALL) || anOffice.property_type.equalsIgnoreCase(selected_type);

            isExisted = false;
            // Each office runs a linear scan over the groups built so far, so the cost grows as
            // offices times countries.
            for (OfficeGroup anOfficeGroup : mOfficeGroupList) {

                if (anOfficeGroup.country.country_name.equalsIgnoreCase(anOffice.country_desc)) {
                    if (isShow) {
                        anOfficeGroup.officeList.add(anOffice);
                    }
                    isExisted = true;
                    break;
                }

            }

            if (!isExisted) {
                OfficeGroup officeGroup = new OfficeGroup();
                officeGroup.country = new Country();
                officeGroup.country.country_code = anOffice.country_code;
                officeGroup.country.country_name = anOffice.country_desc;
                // Local date and time come from the first matching office seen for that country.
                officeGroup.local_dt = anOffice.local_dt;
                officeGroup.local_time = anOffice.local_time;
                officeGroup.officeList = new ArrayList<>();

                if (isShow) {
                    officeGroup.officeList.add(anOffice);
                }
                mOfficeGroupList.add(officeGroup);
            }

        }
        map_type_count.put(Constants.GLOBAL_OFFICES_TYPE_ALL, all_count);

        if (mOfficeGroupList.size() > 0) {
            // Sorts in place using OfficeGroup's own ordering.
            Collections.sort(mOfficeGroupList);
            rv_type.setVisibility(View.VISIBLE);
            countryListView.setVisibility(View.VISIBLE);
            layout_no_result.setVisibility(View.GONE);
        } else {
            rv_type.setVisibility(View.GONE);
            countryListView.setVisibility(View.GONE);
            // An empty list before a successful load hides everything, including the no-result
            // message.
            if (isGlobalOfficeAPISuccess)
                layout_no_result.setVisibility(View.VISIBLE);
            else
                layout_no_result.setVisibility(View.GONE);
        }

        countryAdapter.notifyDataSetChanged();
        typeAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_GLOBALOFFICES;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

}
