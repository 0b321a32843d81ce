/*
 * Provides a full-screen company picker that keeps the full list given to newInstance and a
 * filtered list the adapter reads. Typing in the SearchView refilters by a case-insensitive
 * substring match on company name, and under two characters it shows everything. Tapping a row
 * passes the filtered company at that position to OnItemSelectedListener. onCreateView binds
 * views, wires callbacks, then initData fills the list with all companies. The keyboard is raised
 * after onCreateView returns and is hidden on a list touch or the search action.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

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
import com.belrovik.onetouch.common.model.internal.Company;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class TravelClaimClaimCompanySearchFragment extends _AbstractMainFragment {

    SearchView searchview;
    ListView lv_detail;
    TextView tv_search_title;

    /**
     * The adapter reads the list field directly, so filter's changes appear once
     * notifyDataSetChanged is called.
     */
    Adapter adapter = new Adapter();

    /////////////////////////////////////
    /* P1 : MEMBER VARIABLES */
    /////////////////////////////////////

    protected List<Company> LIST_FULL = new ArrayList<>();

    /**
     * Holds the filtered subset, and ListView positions index into this list, not LIST_FULL.
     */
    List<Company> list = new ArrayList<>();

    /////////////////////////////////////
    /* P3 : PROTOTYPE */
    /////////////////////////////////////

    public static Fragment newInstance(List<Company> LIST_COMPANY, OnItemSelectedListener onItemSelectedListener){

        // Both fields are assigned directly, so LIST_FULL is the caller's list object, not a copy.
        Fragment fragment = new TravelClaimClaimCompanySearchFragment();
        ( (TravelClaimClaimCompanySearchFragment) fragment).LIST_FULL = LIST_COMPANY;
        ( (TravelClaimClaimCompanySearchFragment) fragment).onItemSelectedListener = onItemSelectedListener;

        return fragment;

    }

    /////////////////////////////////////
    /* P4 : INTERFACE */
    /////////////////////////////////////

    protected OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener {

        public void OnSelected(Company company);

    }

    /////////////////////////////////////
    /* P5 : FRAGMENT LIFECYCLE */
    /////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.travel_claim_claim_company_search_fragment,null);

        findViewById(layout);

        initView();

        initData();

        return layout;
    }

    /////////////////////////////////////
    /* P6 : INIT */
    /////////////////////////////////////

    protected void findViewById(ViewGroup layout) {

        searchview = (SearchView) layout.findViewById(R.id.searchview);
        lv_detail = (ListView) layout.findViewById(R.id.lv_detail);
        tv_search_title = (TextView) layout.findViewById(R.id.tv_search_title);

        tv_search_title.setText(getString(R.string.travel_application_company_title_tv_company));


    }

    protected void initView() {

        searchview.setHint(getString(R.string.search_contact));

        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String text) {

                // One character counts as no filter. For example, "n" shows every company, while
                // "no" filters.
                if (text.length()<2){
                    filter("");
                } else {
                    filter(text);
                }

            }

            @Override
            public void onSearchEditorActionPressed(String text) {

                hideKeyboard();

            }
        });

        // Posted to a Handler so the focus request and the keyboard call run after onCreateView
        // has returned the layout.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                searchview.get_AutoCompleteTextView().requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard even though the user has not tapped the field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        lv_detail.setAdapter(adapter);

        lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads from the filtered list, so the position matches what the row showed.
                onItemSelectedListener.OnSelected(list.get(position));

            }
        });

        lv_detail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                hideKeyboard();

                // Returns false so the ListView still receives the touch for scrolling and item
                // clicks.
                return false;
            }
        });

    }

    protected void initData() {

        // An empty keyword copies every company into the displayed list.
        filter("");

    }

    /////////////////////////////////////
    /* P7 : OVERRIDE */
    /////////////////////////////////////

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /////////////////////////////////////
    /* P8 : UI CONTROL */
    /////////////////////////////////////

    private synchronized void filter(String keyword){

        // Rebuilds the list from scratch on every call, so results never build up across
        // keystrokes.
        list.clear();

        if (!keyword.isEmpty()){

            for (Company company:LIST_FULL){

                // Both sides are lowercased for each comparison. For example, the keyword "TRAD"
                // matches a company named "North Trading".
                if (company.name.toLowerCase().contains(keyword.toLowerCase())){
                    list.add(company);
                }

            }

        } else {

            list.addAll(LIST_FULL);

        }

        adapter.notifyDataSetChanged();

    }

    /////////////////////////////////////
    /* P9 : ADAPTER */
    /////////////////////////////////////

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null here and 0 from getItemId. The item click handler does not use either,
            // because it reads list directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Company data = list.get(position);

            // A new row view is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_division_search_fragment_lv_item,null);

            TextView tv_name = view.findViewById(R.id.tv_name);

            // The row shows data.toString(), while filtering matches on company.name, so the
            // displayed text depends on Company.toString.
            tv_name.setText(data.toString());

            return view;

        }
    }

    /////////////////////////////////////
    /* P10 : W4 : INTERFACE */
    /////////////////////////////////////

    @Override
    protected int getSectionForUpdateUI() {

        return Constants.SECTION_TRAVEL_CLAIM;

    }


}
