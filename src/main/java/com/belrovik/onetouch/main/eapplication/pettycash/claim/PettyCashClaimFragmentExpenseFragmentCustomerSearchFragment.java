/*
 * Lets the user pick one GeneralClaimE1Destination from a list by typing a search term. Nothing is
 * listed until the term has at least two characters; then every entry whose toString contains the
 * term, ignoring case, is shown, and tapping one hands it to onItemSelectedListener. onCreateView
 * finds the views, then sets up the search and list handlers, then runs an empty filter, in that
 * order.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.internal.GeneralClaimE1Destination;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class PettyCashClaimFragmentExpenseFragmentCustomerSearchFragment extends _AbstractMainFragment {
    String title;
    /* VIEWS */
    TextView tv_title;
    SearchView searchview;
    ListView lv_detail;
    /* LISTENER */
    protected OnItemSelectedListener onItemSelectedListener;
    /* DATA */
    protected List<GeneralClaimE1Destination> LIST_FULL = new ArrayList<>();
    Adapter adapter = new Adapter();
    /**
     * Filtered entries shown by the adapter and indexed by taps; rebuilt on every filter call.
     */
    List<GeneralClaimE1Destination> list = new ArrayList<>();

    /**
     * Keeps the given list itself as LIST_FULL without copying it.
     */
    public static Fragment newInstance(List<GeneralClaimE1Destination> list, String title, OnItemSelectedListener onItemSelectedListener) {
        Fragment fragment = new PettyCashClaimFragmentExpenseFragmentCustomerSearchFragment();
        ((PettyCashClaimFragmentExpenseFragmentCustomerSearchFragment)fragment).LIST_FULL = list;
        ((PettyCashClaimFragmentExpenseFragmentCustomerSearchFragment)fragment).title = title;
        ((PettyCashClaimFragmentExpenseFragmentCustomerSearchFragment)fragment).onItemSelectedListener = onItemSelectedListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.application_division_search_fragment, null);
        findViewById(view);
        // initView must follow findViewById, since it uses the views found there.
        initView();
        initData();
        return view;
    }

    protected void findViewById(ViewGroup view){
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        searchview = (SearchView) view.findViewById(R.id.searchview);
        lv_detail = (ListView) view.findViewById(R.id.lv_detail);
    }

    protected void initView(){
        tv_title.setText(title);
        searchview.setHint(getString(R.string.search_contact));
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String val) {
                // Terms shorter than two characters clear the results: typing "a" shows nothing,
                // while "ab" runs the match.
                if(val.length()<2){
                    filter("");
                }
                else {
                    filter(val);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String val) {
            }
        });
        lv_detail.setAdapter(adapter);
        lv_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list, so it matches what is on screen;
                // onItemSelectedListener must be non-null or the tap throws.
                onItemSelectedListener.OnSelected(list.get(position));
            }

        });
    }

    protected void initData(){
        // An empty term leaves the list empty, so the screen opens with no rows.
        filter("");
    }

    /**
     * Empties list first, then adds matching LIST_FULL entries in their original order, and
     * refreshes the adapter even when nothing matched. Example: "CME" matches an entry whose
     * toString is "Acme Corp" because both sides are lowercased.
     */
    synchronized private void filter(String text){
        list.clear();
        if(!text.isEmpty()) {
            for(GeneralClaimE1Destination item : LIST_FULL) {
                if(item.toString().toLowerCase().contains(text.toLowerCase())) {
                    list.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_GENERAL_CLAIM;
    }

    class Adapter extends DefaultBaseAdapter<GeneralClaimE1Destination> {
        @Override
        public List<GeneralClaimE1Destination> getList() {
            return list;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent, final GeneralClaimE1Destination item) {
            // A new row view is inflated on every call, and the passed-in view is not reused.
            view = LayoutInflater.from(getContext()).inflate(R.layout.application_division_search_fragment_lv_item, null);
            ((TextView)view.findViewById(R.id.tv_name)).setText(item.toString());
            return view;
        }
    }

    public interface OnItemSelectedListener{
        public void OnSelected(GeneralClaimE1Destination item);
    }
}
