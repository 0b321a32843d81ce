/*
 * Lets the user pick one scan search option from a list fetched from the server and narrow it with
 * a search box. The caller supplies event_id, field_code and title through newInstance.
 * onCreateView then looks up the views, wires the callbacks and starts the fetch. Fetched options
 * are kept twice: LIST_FULL as the master copy and list_detail as what DetailAdapter currently
 * shows. filter rebuilds list_detail from LIST_FULL whenever the search text changes. Picking an
 * option, or pressing the all button, hands a ScanSearchOption to the registered OnSaveListener
 * and pops this fragment off the back stack.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchOptionResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a scan search option from a filterable list
 */
public class SearchSelectionFragment extends _AbstractMainFragment  {

    /**
     * Gets the chosen option; it may be left null, and then a choice only closes the page.
     */
    public OnSaveListener listener;
    public void setOnSaveListener(OnSaveListener onSaveListener){
        listener = onSaveListener;
    }
    public static Fragment newInstance() {
        return new SearchSelectionFragment();
    }

    public String event_id;
    public String field_code;
    public String title;

    /**
     * The values are kept in plain fields, not in an arguments Bundle, and are later used for the
     * title, the hint and the fetch request.
     */
    public static Fragment newInstance(String event_id, String field_code,String title) {
        SearchSelectionFragment fragment = new SearchSelectionFragment();
        fragment.event_id = event_id;
        fragment.field_code = field_code;
        fragment.title = title;
        return fragment;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return 0;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }



    //ui
    RelativeLayout noResultLayout;

    SearchView searchview;
    ListView lv_detail;

    DetailAdapter adapter = new DetailAdapter();
    //data
    List<ScanSearchOption> list_detail  = new ArrayList<>();
    List<ScanSearchOption> LIST_FULL = new ArrayList<>();
    OpenSansTextView topBarTitle;
    OpenSansTextView btnAll;

    //constructor
    public SearchSelectionFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	// findViewById must come first, because initView and initData use the views it assigns.
    	ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.search_selection_fragment, null);
        findViewById(rootView);
        initView();
        initData();
        return rootView;
    }

    /**
     * init view
     */
    protected void findViewById(ViewGroup rootView) {
        noResultLayout = rootView.findViewById(R.id.search_listview_noresult_layout);

        searchview = rootView.findViewById(R.id.searchview);
        lv_detail = rootView.findViewById(R.id.lv_detail);
        topBarTitle = rootView.findViewById(R.id.top_bar_title);
        btnAll = rootView.findViewById(R.id.btn_all);
    }

    protected void initView() {
        topBarTitle.setText("Search "+title);
        searchview.setHint(title+" Search");
        searchview.setSearchViewCallback(new SearchView.SearchViewCallback() {
            @Override
            public void onTextChanged(String s) {

                // Text shorter than two characters shows the whole list. For example, "a" lists
                // everything, while "ab" filters.
                if(s.length()<2) {
                    filter("");
                }else {
                    filter(s);
                }
            }

            @Override
            public void onSearchEditorActionPressed(String s) {
                //close the keyboard
                ((MainActivity)getActivity()).hideKeyboard();
            }

        });
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A fresh, empty ScanSearchOption stands for "all", in place of any single option.
                if(listener!=null)
                {
                    listener.OnSaveListener(new ScanSearchOption());
                }
                getFragmentManager().popBackStack();
            }
        });
    }

    protected void initData() {

        getItsList();
    }


    private void getItsList(){

        // The request sends event_id, field_code and an empty final argument.
        APIService.getScanSearchOption(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object result, String methodName) {


                GetScanSearchOptionResponse response = (GetScanSearchOptionResponse) result;

                List<ScanSearchOption> list = response.lookups;

                // Both lists are refilled from the same response, so the filter always starts from
                // the full fetched set.
                list_detail.clear();
                LIST_FULL.clear();
                list_detail.addAll(list);
                LIST_FULL.addAll(list);
                lv_detail.setAdapter(adapter);
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onError(String error, int errorHttpCode) {
                // On failure the lists stay as they were and only the no-result view is shown.
                noResultLayout.setVisibility(View.VISIBLE);
            }
        },getToken(),getUserCode(),event_id,field_code,"");
    }


    /*
     * filter of search result
     */
    private synchronized void filter(String text){

        // Non-empty text over a non-empty master list selects matching items. Every other case
        // copies LIST_FULL whole, and the no-result view then appears only if that copy is empty.
        list_detail.clear();
        if(!text.isEmpty() && LIST_FULL.size()>0){
            initFilterByType(LIST_FULL,text);
        }else if(text.equals("")){
            list_detail.addAll(LIST_FULL);
        }else{
            list_detail.addAll(LIST_FULL);
        }


        //error Layout
        if(list_detail.size()>0)noResultLayout.setVisibility(View.GONE);
        else noResultLayout.setVisibility(View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    private void initFilterByType(List<ScanSearchOption> list,String text){

        // Matching is a case-insensitive substring test on name, so "ban" keeps "Urban". The
        // continue keeps an item from being added more than once.
        for(ScanSearchOption mod : list){
            String product=mod.name;
            if (product.toLowerCase().contains(text.toLowerCase())) {
                list_detail.add(mod);
                continue;
            }
            String term=mod.name;
            if (term.toLowerCase().contains(text.toLowerCase())) {

                list_detail.add(mod);
            }

        }

    }




    /**
     * Renders list_detail directly. getItem and getItemId return fixed placeholders, so row clicks
     * are handled inside getView.
     */
    class DetailAdapter extends BaseAdapter{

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

            // A new row view is inflated on every call, and convertView is never reused.
            final ScanSearchOption item = list_detail.get(position);

            //view
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_selection_item, null);
            TextView tv_city = view.findViewById(R.id.tv_city);
            TextView tv_name = view.findViewById(R.id.tv_name);

            tv_city.setText(item.name);
            tv_name.setVisibility(View.GONE);


            // Each row captures its own item, hands it to the listener and pops this fragment off
            // the back stack.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(listener!=null)
                    {
                        listener.OnSaveListener(item);
                    }
                    getFragmentManager().popBackStack();
                }
            });


            return view;
        }

    }
    /**
     * Callback that delivers the chosen option, or an empty one when the all button is used.
     */
    public interface OnSaveListener {
        void OnSaveListener(ScanSearchOption result);
    }
}
