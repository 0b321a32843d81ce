/*
 * Lists the user's travel applications, filtered by a status spinner, and opens a detail screen
 * when a row is tapped. onCreateView binds the spinner and the list, wires their listeners and
 * adapter, and then requests the history. Each response refills both the status options and the
 * row data; the inner adapter reads rows from list_history. The spinner's index is read when a
 * request starts and sent as the chosen status text, or as no status when nothing or the first
 * entry is selected. The workflow name and form type come from two protected, overridable methods.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainSubFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TravelHistoryListFragment extends _AbstractMainSubFragment {

    ChoiceSpinner spin_status;
    ListView lv_application;

    /**
     * Handed to the spinner once in initView, then cleared and refilled in place on each response
     * rather than replaced.
     */
    protected List<String> list_status = new ArrayList<String>();
    /**
     * Row data for the list. The adapter and the item click handler both index it by position.
     */
    protected List<Item> list_history = new ArrayList<Item>();
    Adapter adapter = new Adapter();

    public static Fragment newInstance(){
        return new TravelHistoryListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with the container and attachToRoot false uses the container's layout params
        // without attaching the view; the returned view is attached by the fragment machinery.
        ViewGroup root_view = (ViewGroup)inflater.inflate(R.layout.travel_claim_history_list_fragment, container, false);
        GALogger.logScreenName(getActivity(), "TravelAPP_History");
        findViewById(root_view);
        initView();
        initData();
        return root_view;
    }

    protected void findViewById(ViewGroup root){
        spin_status = (ChoiceSpinner) root.findViewById(R.id.spin_status);
        lv_application = (ListView) root.findViewById(R.id.lv_claim);
    }

    protected void initView(){
        spin_status.setContentList(list_status);
        // Choosing a status runs the request again, and the newly selected index is read inside
        // getApplicationHistoryList.
        spin_status.setChoiceSpinnerController(new DefaultChoiceSpinnerController(){
            @Override
            public void onChoiceSelected(int which, Object item) {
                getApplicationHistoryList();
            }
        });
        lv_application.setAdapter(adapter);
        lv_application.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes list_history directly. This works because the adapter's
                // count is list_history.size() and the adapter's getItem returns null.
                final Item item = list_history.get(i);
                // The detail screen receives the raw status and appID. Its update callback
                // re-fetches this list with the current filter.
                FragmentHelper.startChildFragment(getActivity(),
                        TravelHistoryDetailFragment.newInstance(getWfName(),
                                getFormType(),
                                item.status,
                                item.appID,
                                new TravelHistoryDetailFragment.OnItemUpdatedListener() {
                                    @Override
                                    public void OnUpdated() {
                                        getApplicationHistoryList();
                                    }
                                }));
            }
        });
    }

    protected void initData(){
        getApplicationHistoryList();
    }

    private void getApplicationHistoryList(){
        // Apply dates are parsed as a two-digit day, an English month abbreviation and a
        // four-digit year, for example day/Mon/year. Locale.ENGLISH makes month names parse the
        // same on every device language.
        final DateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        // The index is captured before the request is sent, so the check in the response uses the
        // same value that chose the filter. A negative index is treated as no selection.
        final int int_status = spin_status.getChoiceIndex();
        APIService.getApplicationHistoryList(this, new DefaultVolleyCallback(((MainActivity)getActivity()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object object, String json) {
                GetApplicationHistoryListResponse response = (GetApplicationHistoryListResponse)object;
                // The status options are replaced with the server's list on every response.
                list_status.clear();
                list_status.addAll(response.status_list);
                // When nothing was selected before the request, the first option is chosen after
                // the list is filled.
                if(int_status < 0){
                    spin_status.setChoice(0, false);
                }
                list_history.clear();
                // Each row copies its id, title and status directly. The remaining fields come
                // from name/value details matched by label, case-insensitively. Unknown labels are
                // ignored, and a repeated label keeps its last value.
                for(ApplicationHistoryListItem item : response.app_history){
                    Item temp = new Item();
                    temp.appID = item.appID;
                    temp.country = item.title;
                    temp.status = item.status;
                    for(NameValuePair pair : item.item){
                        if(pair.name.equalsIgnoreCase("REF. No.")){
                            temp.ref_no = pair.value;
                        }else if(pair.name.equalsIgnoreCase("Apply Date")){
                            // An unparseable apply date is only printed. calendar_apply keeps its
                            // constructed state and the row is still added.
                            try {
                                Date date = formatter.parse(pair.value);
                                temp.calendar_apply.setTime(date);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }else if(pair.name.equalsIgnoreCase("Claim No.")){
                            temp.claim_no = pair.value;
                        }else if(pair.name.equalsIgnoreCase("Est. Expenses")){
                            temp.est_expenses = pair.value;
                        }
                    }
                    list_history.add(temp);
                }
                adapter.notifyDataSetChanged();
                // The rows are already cleared and the adapter notified before this alert, so an
                // empty result also empties the list.
                if(response.app_history.isEmpty()){
                    getMainFragment().alert(getString(R.string.application_history_list_empty));
                }
            }
        }) {
            @Override
            public void onError(final String MESSAGECODE, final int RETURN_CODE) {
                super.onError(MESSAGECODE, RETURN_CODE);
                list_history.clear();
                adapter.notifyDataSetChanged();
            }
        }, getToken(), getWfName(), getFormType(), int_status <= 0 ? null : list_status.get(int_status), null);
    }

    /**
     * Sent with the request and passed to the detail screen. Overriding it changes both.
     */
    protected String getFormType(){
        return "MyAppDetail";
    }

    /**
     * Workflow name, sent with the request and passed to the detail screen alongside the form
     * type.
     */
    protected String getWfName(){
        return "eTravelApp";
    }

    class Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list_history.size();
        }

        /**
         * No item object or id is exposed, so row data must be read from list_history by position.
         */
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
            Item item = list_history.get(position);
            // A new row view is inflated on every call, and convertView is not reused.
            View result = LayoutInflater.from(getContext()).inflate(R.layout.revamp_travel_application_history_list_fragment_lv_item, null);

            TextView tv_ref_number = (TextView) result.findViewById(R.id.tv_ref_number);
            TextView tv_apply_date = (TextView) result.findViewById(R.id.tv_apply_date);
            TextView tv_title = (TextView) result.findViewById(R.id.tv_title);
            TextView tv_est_expenses = (TextView) result.findViewById(R.id.tv_est_expenses);
            TextView tv_status = (TextView) result.findViewById(R.id.tv_status);

            tv_ref_number.setText(item.ref_no);
            tv_apply_date.setText(item.calendar_apply.get_date_string());
            tv_title.setText(item.country);
            tv_est_expenses.setText(item.est_expenses);
            // The status is converted by ApplicationUtil.getStatus for display only. The raw value
            // is what the detail screen receives.
            tv_status.setText(ApplicationUtil.getStatus(item.status));

            return result;
        }
    }

    class Item {
        /**
         * Set from the "Apply Date" detail and shown through get_date_string in each row.
         */
        public TravelClaimCalendar calendar_apply = new TravelClaimCalendar();
        public TravelClaimCalendar calendar_start = new TravelClaimCalendar();
        public TravelClaimCalendar calendar_end = new TravelClaimCalendar();

        public String ref_no;
        public String status;
        public String country;
        public String claim_no;
        public String est_expenses;

        /**
         * Identifies the application when its detail screen is opened.
         */
        public String appID;
    }
}
