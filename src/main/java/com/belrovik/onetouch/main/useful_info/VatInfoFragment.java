/*
 * Shows a searchable list of VAT entries that is fetched once from the server and then filtered on
 * the device. onCreateView binds the views, hooks up the search box and the adapter, and then
 * requests the list. The response fills both LIST_FULL, the master copy, and list_detail, the rows
 * on screen. Each search edit rebuilds list_detail from LIST_FULL and refreshes the adapter, and
 * tapping a row opens the detail fragment for that entry's id.
 */
package com.belrovik.onetouch.main.useful_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.Vat;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class VatInfoFragment extends _AbstractMainFragment {
    /**
     * Reads list_detail directly, so it must be notified after every change to that list.
     */
    DetailAdapter adapter = new DetailAdapter();

    RelativeLayout noResultLayout;
    SearchView searchview;
    ListView lv_detail;

    /**
     * Rows currently displayed; filter rebuilds this list only from entries of LIST_FULL.
     */
    List<Vat> list_detail = new ArrayList<>();
    /**
     * Unfiltered copy of the last server response, kept so that filtering never needs another
     * request.
     */
    List<Vat> LIST_FULL = new ArrayList<>();

    public static Fragment newInstance() {
        return new VatInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GALogger.logScreenName(getActivity(), "VatInfo");

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.vat_info_fragment, null);

        findViewById(view);

        initView();

        initData();

        return view;
    }

    protected void findViewById(ViewGroup view) {
        noResultLayout = (RelativeLayout) view.findViewById(R.id.search_listview_noresult_layout);
        searchview = (SearchView) view.findViewById(R.id.searchview);
        lv_detail = (ListView) view.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        searchview.setSearchBarInputType(InputType.TYPE_CLASS_TEXT);
        searchview.setHint(getString(R.string.search_vat_hint));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String searchText) {
                // Texts shorter than two characters reset the list: typing "a" shows every entry,
                // while "ab" filters by that text.
                if (searchText.length() < 2) {
                    filter("");
                } else {
                    filter(searchText);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String input) {
                ((MainActivity) getActivity()).hideKeyboard();
            }
        });

        lv_detail.setAdapter(adapter);
    }

    protected void initData() {
        // Passes a null keyword, so the whole list is requested and all narrowing happens
        // afterwards in filter.
        getItsList(null);
    }

    private void getItsList(String keyword) {
        APIService.getVatList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object responseObject, String message) {
                // Clearing before adding replaces earlier results instead of appending to them;
                // the loaded list is shown unfiltered until the next search edit.
                list_detail.clear();
                list_detail.addAll((List<Vat>)responseObject);

                LIST_FULL.clear();
                LIST_FULL.addAll(list_detail);

                adapter.notifyDataSetChanged();
            }
        }), getToken(), keyword);
    }


    /**
     * An empty constraint or an empty master list leaves list_detail equal to LIST_FULL; otherwise
     * only matching entries are copied.
     */
    private synchronized void filter(String constraint){
        list_detail.clear();
        if(!constraint.isEmpty() && LIST_FULL.size() > 0)
        {
            initFilterByType(LIST_FULL, constraint);
        }
        else
        {
            if(constraint.equals("")){
                list_detail.addAll(LIST_FULL);
            }
            else {
                list_detail.addAll(LIST_FULL);
            }

        }
        // The no-result panel is shown exactly when nothing remains, which also covers an empty
        // master list.
        if(list_detail.size() > 0){
            noResultLayout.setVisibility(View.GONE);
        }else{
            noResultLayout.setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    private void initFilterByType(List<Vat> list, String constraint){
        for(Vat vat : list){
             // Matching is a case-insensitive substring test on city first, then company name; the
             // else-if adds an entry once even when both match, so "riga" matches a city "RIGA" or
             // a name containing "Riga".
             if(vat.city.toLowerCase().contains(constraint.toLowerCase())){
                list_detail.add(vat);
            }else if(vat.company_name.toLowerCase().contains(constraint.toLowerCase())) {
                list_detail.add(vat);
            }
        }
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_HELPDESK;
    }

    /**
     * Maps list_detail to rows; getView inflates a fresh row on each call and fills it with city
     * and company name.
     */
    class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list_detail.size();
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
            final Vat item = list_detail.get(position);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.vat_lv_item, null);

            TextView tv_city = (TextView) view.findViewById(R.id.tv_city);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

            tv_city.setText(item.city);
            tv_name.setText(item.company_name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured item's id is handed to the detail fragment that is opened for
                    // this row.
                    Fragment fragment = VatInfoDetailFragment.newInstance(item.id);
                    FragmentHelper.startChildFragment((FragmentActivity) getContext(), fragment);
                }
            });

            // Even positions get light grey and odd ones white, so rows 0, 2 and 4 are grey.
            if (position % 2 == 0) view.setBackgroundColor(getResources().getColor(R.color.light_grey));
            else view.setBackgroundColor(getResources().getColor(R.color.white));

            return view;
        }
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
