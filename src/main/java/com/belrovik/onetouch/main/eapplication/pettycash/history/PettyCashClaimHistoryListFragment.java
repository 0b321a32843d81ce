/*
 * Fetches the user's petty cash claim history from the application history API and shows it as a
 * list, filtered by the status chosen in the spinner. getApplicationHistoryList is the one loader:
 * it refills list_status, which feeds the spinner, and list_history, which feeds the adapter, then
 * refreshes the list. It runs on first display, on every status choice and after a detail screen
 * reports an update. onCreateView must call findViewById, initView and initData in that order,
 * because the loader reads the spinner's current choice.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.history;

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
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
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
import com.belrovik.onetouch.main.eapplication.pettycash.claim.PettyCashClaimFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the user's petty cash claim applications, filtered by the status spinner. Tapping a row opens
 * its detail, and an update there reloads this list.
 */
public class PettyCashClaimHistoryListFragment extends _AbstractMainSubFragment {

    public static Fragment newInstance()
    {
        return new PettyCashClaimHistoryListFragment();
    }

    ChoiceSpinner spin_status;
    ListView lv_claim;

    /**
     * Reads its rows straight from list_history through getList, so the list only needs
     * notifyDataSetChanged after list_history changes.
     */
    Adapter adapter = new Adapter();
    /**
     * The spinner's choices, replaced from each response's status_list. Index 0 sends no status
     * filter.
     */
    protected List<String> list_status = new ArrayList<>();
    protected List<Item> list_history = new ArrayList<>();

    /**
     * One list row built from an API history item; country holds the item's title, not a country
     * field.
     */
    class Item
    {
        public String ref_no;
        public TravelClaimCalendar calendar_apply = new TravelClaimCalendar();
        public TravelClaimCalendar calendar_start = new TravelClaimCalendar();
        public TravelClaimCalendar calendar_end = new TravelClaimCalendar();
        public String country;
        public String status;
        public String claim_total;
        public String appID;
    }

    class Adapter extends DefaultBaseAdapter<Item> {

        @Override
        public List<Item> getList() {
            return list_history;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent, Item item) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_history_list_fragment_lv_item,null);

            TextView tv_ref_number = (TextView)v.findViewById(R.id.tv_ref_number);
            TextView tv_title = (TextView)v.findViewById(R.id.tv_title);
            TextView tv_total = (TextView)v.findViewById(R.id.tv_total);
            TextView tv_apply_date = (TextView)v.findViewById(R.id.tv_apply_date);
            TextView tv_status = (TextView)v.findViewById(R.id.tv_status);

            tv_ref_number.setText(item.ref_no);
            tv_title.setText(item.country);
            tv_total.setText(item.claim_total);
            tv_apply_date.setText(item.calendar_apply.get_date_string());

            // The raw status value is turned into display text by ApplicationUtil.getStatus.
            tv_status.setText(ApplicationUtil.getStatus(item.status));

            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        GALogger.logScreenName(getActivity(),"PettyCashClaim_History");

        // The layout must contain spin_status and lv_claim, which findViewById looks up.
        ViewGroup v = (ViewGroup)inflater.inflate(R.layout.travel_claim_history_list_fragment,null);
        findViewById(v);
        initView();
        initData();
        return v;
    }

    protected void findViewById(ViewGroup v)
    {
        spin_status = (ChoiceSpinner)v.findViewById(R.id.spin_status);
        lv_claim = (ListView)v.findViewById(R.id.lv_claim);
    }

    protected void initView()
    {
        // The spinner is handed list_status, which each response clears and refills.
        spin_status.setContentList(list_status);
        spin_status.setChoiceSpinnerController(new DefaultChoiceSpinnerController(){
            @Override
            public void onChoiceSelected(int position, Object item) {
                getApplicationHistoryList();
            }
        });
        lv_claim.setAdapter(adapter);
        lv_claim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's appID and this screen's form type open the detail. The listener
                // reloads the list after an update there.
                Item item = list_history.get(position);
                FragmentHelper.startChildFragment(getActivity(),
                        PettyCashClaimHistoryFragment.newInstance(getFormType(),item.appID,
                                new PettyCashClaimFragment.OnItemUpdatedListener(){
                                    @Override
                                    public void OnUpdated() {
                                        getApplicationHistoryList();
                                    }
                                }));
            }
        });
    }

    protected void initData()
    {
        getApplicationHistoryList();
    }

    /**
     * Sent to the history API and to the detail fragment, together with getWfName in the request.
     */
    protected String getFormType()
    {
        return "MyAppDetail";
    }

    protected String getWfName()
    {
        return "PettyCashClaim";
    }

    private void getApplicationHistoryList()
    {
        // Apply Date values are parsed with English month abbreviations whatever the device
        // locale, so a device in another language still reads them.
        final DateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);

        // Captured before the request, this index picks the filter and, in the response, decides
        // whether the spinner needs a first choice. An index of -1 (nothing chosen yet) or 0 sends
        // a null status; an index of 2 sends list_status.get(2).
        final int choiceIndex = spin_status.getChoiceIndex();

        APIService.getApplicationHistoryList(this, new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object r, String log) {

                GetApplicationHistoryListResponse response = (GetApplicationHistoryListResponse)r;

                list_status.clear();
                list_status.addAll(response.status_list);
                // With nothing chosen yet, the spinner is set to the first status once the choices
                // arrive.
                if(choiceIndex < 0)
                    spin_status.setChoice(0,false);


                // Each response replaces all rows, so switching status never mixes results.
                list_history.clear();

                for(ApplicationHistoryListItem item1 : response.app_history)
                {
                    Item item = new Item();
                    item.appID = item1.appID;
                    item.country = item1.title;
                    item.status = item1.status;
                    for(NameValuePair pair : item1.item)
                    {
                        // Labels are matched ignoring case, names not listed here are skipped, and
                        // a repeated label keeps its last value.
                        if(pair.name.equalsIgnoreCase("REF. No."))
                            item.ref_no = pair.value;
                        else if(pair.name.equalsIgnoreCase("Apply Date"))
                        {
                            try {
                                Date d = sdf.parse(pair.value);
                                item.calendar_apply.setTime(d);

                            } catch (ParseException e) {
                                // A date that cannot be parsed leaves calendar_apply as
                                // constructed, and the row is still added.
                                e.printStackTrace();
                            }
                        }
                        else if(pair.name.equalsIgnoreCase("Claim Total"))
                            item.claim_total = pair.value;
                    }

                    list_history.add(item);
                }

                adapter.notifyDataSetChanged();

                // An empty history still clears the list before the alert is shown.
                if(response.app_history.isEmpty())
                    getMainFragment().alert(getString(R.string.application_history_list_empty));
            }
        }){
            @Override
            public void onError(String error, int responsecode) {
                super.onError(error, responsecode);
                // On failure the rows are emptied, so results from the previous status do not stay
                // on screen.
                list_history.clear();
                adapter.notifyDataSetChanged();
            }
        },getToken(), getWfName(),getFormType(),choiceIndex<=0?null:list_status.get(choiceIndex),null);
    }
}
