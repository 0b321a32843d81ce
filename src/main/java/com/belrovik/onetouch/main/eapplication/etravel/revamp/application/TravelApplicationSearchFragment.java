/*
 * Runs a full-screen pick-from-list search over one kind of record: Country, ChargeToCountry,
 * ETravelAppChargeToDivision, TravelAppStaff or Company. The caller passes the full list, a
 * fallback title and a listener through newInstance. The type of the first element then decides
 * the header text, which field a search matches and which field each row shows. Typing calls
 * filter, which rebuilds the visible list from the full one and refreshes the adapter. Tapping a
 * row hands that element to the listener and closes the screen.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.ChargeToCountry;
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.ETravelAppChargeToDivision;
import com.belrovik.onetouch.common.model.internal.TravelAppStaff;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class TravelApplicationSearchFragment<T> extends _AbstractMainFragment {

    /**
     * Fields are set directly on the new instance. The caller's list becomes LIST_FULL, which
     * filtering only reads and never changes.
     */
    public static <T> Fragment newInstance(String title, List<T> fullList, OnItemSelectedListener onItemSelectedListener) {
        TravelApplicationSearchFragment travelClaimSearchFragment = new TravelApplicationSearchFragment();
        travelClaimSearchFragment.LIST_FULL = fullList;
        travelClaimSearchFragment.title = title;
        travelClaimSearchFragment.onItemSelectedListener = onItemSelectedListener;
        return travelClaimSearchFragment;
    }

    /**
     * Receives the element that was tapped in the filtered list, just before the screen closes.
     */
    public interface OnItemSelectedListener<T> {
        void OnSelected(T selected);
    }

    protected OnItemSelectedListener onItemSelectedListener;

    TextView tv_search_title;
    SearchView searchview;
    ListView lv_detail;
    Adapter adapter = new Adapter();

    /**
     * LIST_FULL is the source for every search. list holds the rows currently shown, and both the
     * adapter and the item clicks index into it.
     */
    protected List<T> LIST_FULL = new ArrayList<>();
    protected List<T> list = new ArrayList<>();

    String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.travel_claim_claim_company_search_fragment, null);
        findViewById(view);
        initView();
        initData();

        return view;
    }

    protected void findViewById(ViewGroup viewGroup) {
        tv_search_title = (TextView) viewGroup.findViewById(R.id.tv_search_title);
        searchview = (SearchView) viewGroup.findViewById(R.id.searchview);
        lv_detail = (ListView)viewGroup.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        // The header follows the first element's type, so the list is expected to hold a single
        // type. Checks run in order and a later match overwrites an earlier one: a ChargeToCountry
        // first sets the country title, then the location title, which stays.
        if (LIST_FULL.size() > 0) {
            if (LIST_FULL.get(0) instanceof Country || LIST_FULL.get(0) instanceof ChargeToCountry){
                tv_search_title.setText(getString(R.string.travel_application_search_country));
            }
            if (LIST_FULL.get(0) instanceof ETravelAppChargeToDivision){
                tv_search_title.setText(getString(R.string.travel_divisions_item_title));
            }
            if (LIST_FULL.get(0) instanceof ChargeToCountry){
                tv_search_title.setText(getString(R.string.travel_divisions_item_location));
            }
            if (LIST_FULL.get(0) instanceof TravelAppStaff){
                tv_search_title.setText(getString(R.string.application_history_detail_field_travel_cash_staff));
            }
            if (LIST_FULL.get(0) instanceof Company){
                tv_search_title.setText(getString(R.string.application_history_detail_field_travel_cash_company));
            }
        } else {
            // Only an empty list shows the caller's title.
            tv_search_title.setText(title);
        }
        searchview.setHint(getString(R.string.search_contact));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String s) {
                // With an empty source list, typing changes nothing.
                if (LIST_FULL.size() > 0) {
                    // Divisions filter from the first character; other lists need at least two
                    if (!(LIST_FULL.get(0) instanceof ETravelAppChargeToDivision) && s.length() < 2) {
                        filter("");
                        return;
                    }
                    // Example: typing "ma" into a country list keeps every country whose name
                    // contains "ma" in any case, such as Germany. Typing only "m" shows the full
                    // list.
                    filter(s);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String s) {
                hideKeyboard();
            }
        });
        // Focus and the forced keyboard are posted to a later main-thread message, so they run
        // after onCreateView has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                searchview.get_AutoCompleteTextView().requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        lv_detail.setAdapter(adapter);
        lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list, so the element passed is the row shown,
                // not LIST_FULL at that index. The listener must be set, and it is called before
                // the screen closes.
                onItemSelectedListener.OnSelected(list.get(position));
                FragmentHelper.closeTopFragment(getActivity());
            }
        });
        lv_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the list still scroll and take item clicks after the
                // keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Refills the same list object in place, which the adapter keeps reading. An empty search
     * copies every element; any other search keeps only the matches.
     */
    private synchronized void filter(String search) {
        list.clear();
        if (!(search.isEmpty()) && LIST_FULL.size() > 0) {
            initFilterByType(LIST_FULL, search);
        } else {
            list.addAll(LIST_FULL);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Dispatches on the first element's type, and the chosen handler casts every element to that
     * type. If the first element is none of the five types, a non-empty search leaves the list
     * empty.
     */
    private void initFilterByType(List<T> LIST_FULL, String search) {
        if (LIST_FULL.get(0) instanceof Country) {
            handleCountryFilter(search);
        }
        if (LIST_FULL.get(0) instanceof ETravelAppChargeToDivision) {
            handleChargeToDivisionFilter(search);
        }
        if (LIST_FULL.get(0) instanceof ChargeToCountry) {
            handleChargeToCountryFilter(search);
        }
        if (LIST_FULL.get(0) instanceof TravelAppStaff) {
            handleTravelAppStaffFilter(search);
        }
        if (LIST_FULL.get(0) instanceof Company) {
            handleCompanyFilter(search);
        }
    }

    private void handleCountryFilter(String search) {
        for (T element : LIST_FULL) {
            // Both sides are lowercased, so the substring test ignores case. The other handlers
            // below do the same on their own field.
            if (((Country) element).country_name.toLowerCase().contains(search.toLowerCase())) {
                list.add(element);
            }
        }
    }

    private void handleChargeToDivisionFilter(String search) {
        for (T element : LIST_FULL) {
            // Divisions match on their search field, while each row shows org_unit, so a hit can
            // come from text the row does not display.
            if (((ETravelAppChargeToDivision) element).search.toLowerCase().contains(search.toLowerCase())) {
                {
                    list.add(element);
                }
            }
        }
    }

    private void handleChargeToCountryFilter(String search) {
        for (T element : LIST_FULL) {
            if (((ChargeToCountry) element).homebase_name.toLowerCase().contains(search.toLowerCase())) {
                list.add(element);
            }
        }
    }

    private void handleTravelAppStaffFilter(String search) {
        for (T element : LIST_FULL) {
            if (((TravelAppStaff) element).desc.toLowerCase().contains(search.toLowerCase())) {
                list.add(element);
            }
        }
    }

    private void handleCompanyFilter(String search) {
        for (T element : LIST_FULL) {
            if (((Company) element).name.toLowerCase().contains(search.toLowerCase())) {
                list.add(element);
            }
        }
    }

    protected void initData() {
        // Starts with the whole list shown.
        filter("");
    }

    /**
     * This screen counts as a detail page under the travel-claim section, and isMenuDisplay below
     * hides the menu.
     */
    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }

    /**
     * Row count follows list, which filter rebuilds before calling notifyDataSetChanged.
     */
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated each time. Its label is picked by element type; an element
            // of any other type keeps the label as inflated.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_division_search_fragment_lv_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            if (list.get(position) instanceof Country) {
                tv_name.setText(((Country)list.get(position)).country_name);
            }
            if (list.get(position) instanceof ChargeToCountry) {
                tv_name.setText(((ChargeToCountry)list.get(position)).homebase_name);
            }
            if (list.get(position) instanceof ETravelAppChargeToDivision) {
                tv_name.setText(((ETravelAppChargeToDivision)list.get(position)).org_unit);
            }
            if (list.get(position) instanceof TravelAppStaff) {
                tv_name.setText(((TravelAppStaff)list.get(position)).desc);
            }
            if (list.get(position) instanceof Company) {
                tv_name.setText(((Company)list.get(position)).name);
            }
            return view;
        }
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }
}
