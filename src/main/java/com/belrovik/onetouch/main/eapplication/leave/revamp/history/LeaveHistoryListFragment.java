/*
 * Lists the user's leave applications, filtered by a status spinner and a type spinner. Both the
 * first load and each spinner choice call getApplicationHistoryList, which sends the current
 * choices. The response refills the option lists and the history rows in place, and the adapter
 * redraws. Tapping a row opens the detail fragment with a listener that reloads this list after a
 * void, and a pending LeaveHistoryDetailFragment.application_id opens that detail straight away.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainSubFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;

public class LeaveHistoryListFragment extends _AbstractMainSubFragment {



    /**
     * The adapter reads list_history through getList, so the list is refreshed by changing
     * list_history and calling notifyDataSetChanged.
     */
    Adapter adapter = new Adapter();
    ListView lv_leave;
    ChoiceSpinner spin_status,spin_type;
    public static Fragment newInstance(){
        LeaveHistoryListFragment search =new LeaveHistoryListFragment();
        return search;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.leave_history_list_fragment,null);
        GALogger.logScreenName(getActivity(), "LeaveApplication_History");
        findViewById(root);
        initView();
        initData();
        return root;
    }

    protected void findViewById(ViewGroup root) {
        spin_status = (ChoiceSpinner)root.findViewById(R.id.spin_status);
        spin_type = (ChoiceSpinner)root.findViewById(R.id.spin_type);
        lv_leave = (ListView) root.findViewById(R.id.lv_leave);



    }

    protected void initView() {

        // The spinners are given the fragment's own lists, so they gain their options only when a
        // response refills those lists in place.
        spin_type.setContentList(list_filter);

        spin_type.setChoiceSpinnerController(new DefaultChoiceSpinnerController(){
            @Override
            public void onChoiceSelected(int position, Object content) {
                getApplicationHistoryList();
            }
        });
        spin_status.setContentList(list_status);

        spin_status.setChoiceSpinnerController(new DefaultChoiceSpinnerController(){
            @Override
            public void onChoiceSelected(int position, Object content) {
                getApplicationHistoryList();
            }
        });

        lv_leave.setAdapter(adapter);
        lv_leave.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list_history, the same list the adapter draws from.
                Item item = list_history.get(position);
                leavHistory(item.appID);
            }
        });


    }








    protected void initData() {
        getApplicationHistoryList();
        // A pending id opens its detail at once, without waiting for the list; the detail clears
        // the id after it has loaded.
        if(LeaveHistoryDetailFragment.application_id !=null){
            leavHistory(LeaveHistoryDetailFragment.application_id);
        }

    }
    private void leavHistory(String appID){
        FragmentHelper.startChildFragment(getActivity(), LeaveHistoryDetailFragment.newInstance(getWfName(),getFormType(),appID,new LeaveHistoryDetailFragment.OnItemUpdatedListener() {
            @Override
            public void OnUpdated() {
                getApplicationHistoryList();
            }
        }));
    }


    class Adapter extends DefaultBaseAdapter<Item> {
        public List<Item> getList(){
            return list_history;
        }
        @Override
        public View getView(int position, View itemView, ViewGroup parent, final  Item appHistoryListItem){
            // Inflates a new row on every call without reusing itemView, and shows the mapped
            // status text.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.leave_history_list_fragment_lv_item,null);
            TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
            TextView tv_duration = (TextView)view.findViewById(R.id.tv_duration);
            TextView tv_date = (TextView)view.findViewById(R.id.tv_date);

            TextView tv_status = (TextView)view.findViewById(R.id.tv_status);
            tv_title.setText(appHistoryListItem.title);
            tv_duration.setText(appHistoryListItem.duration);
            tv_date.setText(appHistoryListItem.date);
            tv_status.setText(ApplicationUtil.getStatus(appHistoryListItem.status));
            return view;
        }

    }

    private void getApplicationHistoryList(){
        // The choice indices are read before the request is sent; a negative index means nothing
        // is chosen yet.
        final int int_status = spin_status.getChoiceIndex();
        final int int_type = spin_type.getChoiceIndex();
        APIService.getApplicationHistoryList(this,new DefaultVolleyCallback((MainActivity) getActivity(),new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response,String type) {
                GetApplicationHistoryListResponse getApplicationHistoryListResponse =(GetApplicationHistoryListResponse) response;

                list_filter.clear();
                list_filter.addAll(getApplicationHistoryListResponse.filter_list);
                        // After the first load, a spinner with no choice is set to option 0 so
                        // later requests have an index.
                        if(int_type<0)spin_type.setChoice(0,false);
                list_status.clear();
                list_status.addAll(getApplicationHistoryListResponse.status_list);
                if(int_status<0)spin_status.setChoice(0,false);
                list_history.clear();
                // Each response item becomes an Item, with Date, From, To and Duration taken from
                // its name/value pairs by case-insensitive name.
                for(ApplicationHistoryListItem applicationHistoryListItem :getApplicationHistoryListResponse.app_history){
                    Item item = new Item();
                    item.appID = applicationHistoryListItem.appID;
                    item.title = applicationHistoryListItem.title;
                    item.status = applicationHistoryListItem.status;
                    for(NameValuePair nameValuePair : applicationHistoryListItem.item){
                        if(nameValuePair.name.equalsIgnoreCase("Date")){
                            item.date = nameValuePair.value;
                        }
                        else if(nameValuePair.name.equalsIgnoreCase("From")){
                            item.from = nameValuePair.value;
                        }
                        else if(nameValuePair.name.equalsIgnoreCase("To")){
                            item.to = nameValuePair.value;
                        }
                        else if(nameValuePair.name.equalsIgnoreCase("Duration")){
                            item.duration = nameValuePair.value;
                        }
                        else if(nameValuePair.name.equalsIgnoreCase("Status")){
                            item.status = applicationHistoryListItem.status;
                        }

                    }
                    list_history.add(item);
                }
                adapter.notifyDataSetChanged();
                // An empty history shows an alert in addition to the empty list.
                if(getApplicationHistoryListResponse.app_history.isEmpty()){
                    getMainFragment().alert(getString(R.string.application_history_list_empty));

                }

            }
        }){
            @Override
            public void onError(String responseString,int statusCode){
                super.onError(responseString,statusCode);
                list_history.clear();
                adapter.notifyDataSetChanged();

            }
        },getToken(),getWfName(),getFormType(),int_status<=0?null:list_status.get(int_status),int_type<=0?null:list_filter.get(int_type));
    }
    protected List<String> list_status = new ArrayList<String>();
    protected List<String> list_filter =  new ArrayList<String>();
    protected List<Item> list_history = new ArrayList<>();

    /**
     * Fixed form type and workflow name, sent with the list request and passed to each detail
     * fragment.
     */
    protected String getFormType(){
        return "MyAppDetail";
    }
    protected String getWfName(){
        return "eLeave";
    }

    /**
     * Holds one row; getView shows only title, duration, date and status.
     */
    class Item{
        public String appID,ref_no,title,from,to,status,duration,date;

    }




}
