/*
 * Builds a search form for one event and sends the chosen criteria to the server. On creation it
 * reads the event id from the arguments and requests that event's searchable fields, then shows
 * them in a RecyclerView. Each row shows a field's name and its current value, or "All" when it
 * has none. Tapping a row opens either a free-text screen or an option picker, chosen by the
 * field's has_option flag. Their save callbacks write into the same FieldForSearch objects the
 * adapter holds, and the search button serializes those objects to JSON and opens the results
 * screen with the response.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetScanSearchResultResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.OpenSansButton;
import com.belrovik.onetouch.common.view.OpenSansTextView;
import com.belrovik.onetouch.main._AbstractMainFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchStylesFragment extends _AbstractMainFragment {
    /**
     * Set by init_date only when the "eventId" argument is non-empty; both requests and the option
     * picker read it, so with the no-argument factory it stays null.
     */
    private String event_id;
    private RecyclerView rv_main;
    private SearchAdapter mAdapter;
    private OpenSansButton search_button;


    /**
     * Stores the id under "eventId", the key init_date reads back.
     */
    public static Fragment newInstance(String event_id) {
        Fragment fragment = new SearchStylesFragment();
        Bundle args = new Bundle();
        args.putString("eventId", event_id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without an "eventId" argument, init_date makes no field request, so no adapter is ever
     * installed and the search button does nothing.
     */
    public static Fragment newInstance() {
        SearchStylesFragment fragment = new SearchStylesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The factory always builds the variant without an event id.
     */
    public static FragmentFactory getFragmentFactory() {
        return new FragmentFactory() {

            @Override
            public Fragment getFragment() {
                return newInstance();
            }
        };
    }
    @Override
    protected int getSectionForUpdateUI() {
        return 0;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root_view = (ViewGroup) inflater.inflate(R.layout.search_styles_fragment, null);
        setQREventPage(true);
        setQREventHideBackBtn(false);
        // Views must be bound before init_date starts the field request, because its response
        // handler writes to rv_main.
        init_view(root_view);
        init_date();
        return root_view;
    }

    public void init_view(ViewGroup root_view){
        ImageView back_btn = (ImageView)root_view.findViewById(R.id.navi_back_button);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        rv_main = (RecyclerView)root_view.findViewById(R.id.rv_main);
        search_button = (OpenSansButton)root_view.findViewById(R.id.search_btn);
        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is only installed after the field request returns at least one
                // field, so a tap before that, or after an empty response, returns here.
                SearchAdapter adapter = (SearchAdapter)rv_main.getAdapter();
                if(adapter == null){
                    return;
                }
                List<FieldForSearch> field_list = adapter.fields;
                // Every field is sent, including untouched ones whose value is null. Gson's
                // default settings leave out null members, so fields {A,"x"} and {B,null}
                // serialize as [{"code":"A","value":"x"},{"code":"B"}].
                List<SearchCriteria> search_criteria_list = new ArrayList();
                for(FieldForSearch ffs: field_list){
                    SearchCriteria sc = new SearchCriteria(ffs.code,ffs.value);
                    search_criteria_list.add(sc);
                }
                Gson gson = new Gson();
                String s = gson.toJson(search_criteria_list).toString();
                apiGetScanSearchResult(s);
            }
        });
    }

    /**
     * A null or empty event id skips the request entirely, leaving the list without an adapter.
     */
    public void init_date(){
        String event_id = getArguments().getString("eventId");
        if(!TextUtils.isEmpty(event_id)){
            this.event_id = event_id;
            apiGetScanSearch(event_id);
        }
    }

    /**
     * One element of the JSON criteria list; its two public field names become the JSON keys.
     */
    class SearchCriteria{
        public String code;
        public String value;
        public SearchCriteria(String code,String value){
            this.code = code;
            this.value = value;
        }

    }

    /**
     * Binds each FieldForSearch to a row; the row's view type, and so its click behaviour, comes
     * from the field's has_option flag.
     */
    class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<FieldForSearch> fields;
        /**
         * View type values returned by getItemViewType and compared in onCreateViewHolder.
         */
        public int type_text = 0;
        public int type_search = 1;

        class Text_holder extends RecyclerView.ViewHolder{
            public LinearLayout ll_full_item;
            public OpenSansTextView tv_title;
            public OpenSansTextView tv_show;

            public Text_holder(View v) {
                super(v);
                ll_full_item = (LinearLayout)v.findViewById(R.id.ll_full_item);
                tv_title = (OpenSansTextView)v.findViewById(R.id.tv_title);
                tv_show = (OpenSansTextView)v.findViewById(R.id.tv_showText);
            }
        }
        /**
         * Same layout ids as Text_holder; only the holder class differs, and onBindViewHolder uses
         * it to pick the click behaviour.
         */
        class Search_holder extends RecyclerView.ViewHolder{
            public LinearLayout ll_full_item;
            public OpenSansTextView tv_title;
            public OpenSansTextView tv_show;

            public Search_holder(View v) {
                super(v);
                ll_full_item = (LinearLayout)v.findViewById(R.id.ll_full_item);
                tv_title = (OpenSansTextView)v.findViewById(R.id.tv_title);
                tv_show = (OpenSansTextView)v.findViewById(R.id.tv_showText);
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both branches inflate the same row layout, so the two row kinds look alike and
            // differ only in what a tap opens.
            if(viewType == type_text){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_item, parent, false);
                return new Text_holder(v);
            } else{
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_item, parent, false);
                return new Search_holder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof Text_holder){
                final Text_holder vh = (Text_holder)holder;
                // The FieldForSearch is captured by the click and save listeners below, so later
                // edits change the object in fields itself.
                final FieldForSearch date = fields.get(position);
                vh.tv_title.setText(date.name);
                if(date.value_description!=null && !date.value_description.isEmpty()){
                    vh.tv_show.setText(date.value_description);
                }else{
                    vh.tv_show.setText("All");
                }
                vh.ll_full_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The shown text decides whether the editor opens prefilled. "All" and
                        // "--" count as placeholders, so a row showing "All" opens an empty
                        // editor, while "Red" opens it with "Red".
                        String show = vh.tv_show.getText().toString();
                        FreeTextFragment fragment;
                        if(show != null && !show.isEmpty() && !"--".equalsIgnoreCase(show) && !"All".equalsIgnoreCase(show)){
                            fragment = (FreeTextFragment) FreeTextFragment.newInstance(date,show);
                        }else{
                            fragment = (FreeTextFragment) FreeTextFragment.newInstance(date);
                        }

                        fragment.setOnSaveListener(new FreeTextFragment.OnSaveListener() {
                            @Override
                            public void OnSaveListener(String value) {
                                // An empty text is stored as null, as for an untouched field:
                                // "All", no filter on that field.
                                date.value = value != null && !value.isEmpty() ? value : null;
                                // The description mirrors the value so a rebind of this row shows
                                // the saved text rather than falling back to "All".
                                date.value_description = date.value;
                                if(value != null && !value.isEmpty()){
                                    vh.tv_show.setText(value);
                                }else{
                                    vh.tv_show.setText("All");
                                }
                            }
                        });
                        FragmentHelper.startChildFragment(getActivity(), fragment);
                    }
                });
            }else{
                // Option rows open a picker that gets the event id, the field code and the name,
                // so it can offer that field's choices.
                final Search_holder vh = (Search_holder)holder;
                final FieldForSearch date = fields.get(position);
                vh.tv_title.setText(date.name);
                if(date.value_description!=null && !date.value_description.isEmpty()){
                    vh.tv_show.setText(date.value_description);
                }else{
                    vh.tv_show.setText("All");
                }
                vh.ll_full_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SearchSelectionFragment fragment;
                        fragment = (SearchSelectionFragment) SearchSelectionFragment.newInstance(event_id,date.code,date.name);
                        fragment.setOnSaveListener(new SearchSelectionFragment.OnSaveListener() {
                            @Override
                            public void OnSaveListener(ScanSearchOption option) {
                                // The code is what the search request sends and the name is what
                                // the row shows. A null name shows "All" while the code is still
                                // stored as given.
                                date.value = option.code;
                                date.value_description = option.name;
                                if(option.name==null){
                                    vh.tv_show.setText("All");
                                }else{
                                    vh.tv_show.setText(option.name);
                                }

                            }
                        });
                        FragmentHelper.startChildFragment(getActivity(), fragment);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position){
            FieldForSearch f = fields.get(position);
            // Only "Y", in any case, selects the picker; any other value, including null, gives a
            // free-text row.
            if("Y".equalsIgnoreCase(f.has_option)){
                return type_search;
            }
            else{
                return type_text;
            }

        }

        @Override
        public int getItemCount() {
            return fields.size();
        }

    }


    /**
     * Takes the criteria already serialized as a JSON string and sends it along with the token,
     * user code and event id.
     */
    public void apiGetScanSearchResult(final String search_criteria_list){
        showLoadingDialog();
        APIService.getScanSearchResult(SearchStylesFragment.this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(Object response, String request_tag) {
                closeLoadingDialog();
                GetScanSearchResultResponse searchResult = (GetScanSearchResultResponse)response;
                // The parsed response is handed whole to the results screen, which is opened as a
                // child fragment.
                FragmentHelper.startChildFragment(getActivity(),SearchResultFragment.newInstance(searchResult));
            }

            @Override
            public void onError(String msg, int errorCode) {
                closeLoadingDialog();
                alertError(msg, errorCode);
            }
        },getToken(),getUserCode(),event_id,search_criteria_list);
    }

    public void apiGetScanSearch(String event_id){
        showLoadingDialog();
        APIService.getScanSearch(SearchStylesFragment.this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
                closeLoadingDialog();
            }

            @Override
            public void onResponse(Object response, String request_tag) {
                GetScanSearchResponse searchResponse = (GetScanSearchResponse)response;
                // A null or empty field list leaves rv_main without an adapter, which keeps the
                // search button inert.
                if(searchResponse.fields != null && searchResponse.fields.size() >= 1){
                    mAdapter = new SearchAdapter();
                    mAdapter.fields = searchResponse.fields;
                    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                    rv_main.setLayoutManager(llm);
                    rv_main.setAdapter(mAdapter);
                }
                closeLoadingDialog();
            }

            @Override
            public void onError(String msg, int errorCode) {
                closeLoadingDialog();
                alertError(msg, errorCode);
            }
        },getToken(),getUserCode(),event_id);
    }

    private void alertError(String msg, int errorCode) {
        // The dialog appears only when errorCode is non-zero and there is a message; any other
        // error just closes the loading dialog.
        if (errorCode != 0 && msg != null)
            new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(msg).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create().show();
    }

    /**
     * Returns true when no field has a value, which includes an empty field list. The loop does
     * not stop at the first value, but the result is the same.
     */
    public boolean getAdapterValueIsFullNull(SearchAdapter adapter){
        boolean is_full_null = true;
        for(FieldForSearch f:adapter.fields){
            if(f.value!=null){
                is_full_null = false;
            }
        }
        return is_full_null;
    }

    /**
     * Call only after the adapter is installed, since the check reads its field list. The button
     * turns grey when nothing is chosen and takes the fixed color otherwise.
     */
    public void checkAdapterChangeSearchBtnColor(){
        if(getAdapterValueIsFullNull((SearchAdapter)rv_main.getAdapter())){
            search_button.setBackgroundColor(getResources().getColor(R.color.c_FFC4C4C4));
        }else{
            search_button.setBackgroundColor(Color.parseColor("#2FAFE4"));
        }
    }

}
