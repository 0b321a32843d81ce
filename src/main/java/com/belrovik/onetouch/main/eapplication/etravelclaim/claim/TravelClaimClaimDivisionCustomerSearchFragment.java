/*
 * A search screen over a list of customers handed in through newInstance. Typing two or more
 * characters shows the customers whose value contains the text, ignoring case, while shorter input
 * shows an empty list. Tapping a row passes that customer to the OnItemSelectedListener. The
 * adapter, the filter and the click handler all share the filtered list field.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.E1_customer;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class TravelClaimClaimDivisionCustomerSearchFragment extends _AbstractMainFragment {
    TextView tv_title;
    SearchView searchview;
    ListView lv_detail;

    protected OnItemSelectedListener onItemSelectedListener;
    /**
     * LIST_FULL is the caller's list as assigned by newInstance, not a copy. list holds the
     * current matches that the adapter shows and that click positions index into.
     */
    Adapter adapter = new Adapter();
    protected List<E1_customer> LIST_FULL = new ArrayList<>();
    List<E1_customer> list = new ArrayList<>();

    /**
     * Both values are set on the new fragment's fields before it is returned.
     */
    public static Fragment newInstance(List<E1_customer> list, OnItemSelectedListener onItemSelectedListener) {
        TravelClaimClaimDivisionCustomerSearchFragment fragment = new TravelClaimClaimDivisionCustomerSearchFragment();
        fragment.LIST_FULL = list;
        fragment.onItemSelectedListener = onItemSelectedListener;
        return fragment;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.application_division_search_fragment, null);
        this.findViewById(rootView);
        this.initView();
        this.initData();
        return rootView;
    }

    protected void findViewById(ViewGroup rootView) {
        this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        this.searchview = (SearchView) rootView.findViewById(R.id.searchview);
        this.lv_detail = (ListView) rootView.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        this.tv_title.setText(getString(R.string.travel_divisions_item_customer));
        this.searchview.setHint(getString(R.string.search_hint));
        this.searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String text) {
                // Input under two characters clears the results. For example, "a" shows nothing,
                // while "ab" shows every customer whose value contains "ab" in any case.
                if (text.length() < 2) {
                    filter("");
                } else {
                    filter(text);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String text) {
            }
        });
        this.lv_detail.setAdapter(this.adapter);
        this.lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list, which is the same list the adapter draws
                // from.
                E1_customer o = list.get(position);
                onItemSelectedListener.OnSelected(o);
            }
        });
    }

    /**
     * Starts with an empty result list until the user types.
     */
    protected void initData() {
        this.filter("");
    }

    /**
     * Matching uses item.value, but rows display item.toString(). An empty input leaves the list
     * cleared, and the adapter is refreshed in every case.
     */
    private synchronized void filter(String input) {
        list.clear();
        if (!input.isEmpty()) {
            for (E1_customer item : LIST_FULL) {
                if (item.value.toLowerCase().contains(input.toLowerCase())) {
                    list.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from list by position, so getItem and getItemId are not used
            // by this screen.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            E1_customer item = list.get(position);

            // A new row view is inflated for each position.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.application_division_search_fragment_lv_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(item.toString());
            return view;
        }
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    public interface OnItemSelectedListener {
        void OnSelected(E1_customer division);
    }
}
