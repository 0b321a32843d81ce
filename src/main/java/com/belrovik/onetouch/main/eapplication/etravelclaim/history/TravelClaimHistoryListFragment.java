/*
 * Lists the user's travel-claim applications, filtered by a status spinner, and opens the detail
 * screen when a row is tapped. getApplicationHistoryList sends the chosen status and refills
 * list_status from the response. It then rebuilds list_history by picking the reference number,
 * apply date and claim number out of each item's name/value pairs. The adapter reads list_history
 * directly. The list reloads when the screen opens, on each status choice, and after a successful
 * void in the detail screen. The form type and workflow name come from overridable methods.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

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
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TravelClaimHistoryListFragment extends _AbstractMainSubFragment {

    public static Fragment newInstance() {
        return new TravelClaimHistoryListFragment();
    }

    /**
     * Logs the screen name, then binds views, wires them and loads data in that order, since each
     * step uses what the previous one set up.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GALogger.logScreenName(getActivity(), "TravelClaim_History");
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.travel_claim_history_list_fragment, null);
        findViewById(rootView);
        initView();
        initData();

        return rootView;
    }

    ChoiceSpinner spin_status;
    ListView lv_claim;

    protected void findViewById(ViewGroup root) {
        spin_status = (ChoiceSpinner) root.findViewById(R.id.spin_status);
        lv_claim = (ListView) root.findViewById(R.id.lv_claim);
    }

    /**
     * Created with the fragment; it reads list_history at display time, so refreshing only needs
     * notifyDataSetChanged.
     */
    Adapter adapter = new Adapter();
    protected void initView() {
        // The spinner is given the list_status list itself, which each response refills, so the
        // status choices come from the server.
        spin_status.setContentList(list_status);
        spin_status.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int index, Object content) {
                getApplicationHistoryList();
            }
        });

        lv_claim.setAdapter(adapter);
        // The tapped position indexes list_history directly. The detail screen receives
        // getFormType() and the item's app id, and its update callback reloads this list.
        lv_claim.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Item item = list_history.get(i);
                FragmentHelper.startChildFragment(
                        getActivity(),
                        TravelClaimHistoryFragment.newInstance(getFormType(),item.appID, new TravelClaimClaimFragment.OnItemUpdatedListener() {
                            @Override
                            public void OnUpdated() {
                                getApplicationHistoryList();
                            }
                        })
                );
            }
        });
    }

    protected void initData() {
        getApplicationHistoryList();
    }

    /**
     * list_status is both the spinner content and the lookup used to turn the chosen index into
     * the status sent with the request.
     */
    protected List<String> list_status = new ArrayList<>();
    protected List<Item> list_history = new ArrayList<>();
    private void getApplicationHistoryList() {
        // An English locale makes month abbreviations in apply dates parse on devices set to other
        // languages.
        final DateFormat formatter= new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH);
        // Captured when the request is sent. A negative index means nothing is chosen yet, so the
        // first response selects entry 0. Index 0 or below sends a null status, meaning no filter;
        // any other index sends the text at that position of list_status.
        final int int_status = spin_status.getChoiceIndex();
        APIService.getApplicationHistoryList(
                this,
                new DefaultVolleyCallback<GetApplicationHistoryListResponse>(((MainActivity) getActivity()), new DefaultVolleyCallback.OnCallBackListener<GetApplicationHistoryListResponse>() {
                    @Override
                    public void onResponse(GetApplicationHistoryListResponse response, String message) {
                        // The status list is replaced on every response, not merged.
                        list_status.clear();
                        list_status.addAll(response.status_list);
                        if (int_status < 0) {
                            spin_status.setChoice(0, false);
                        }

                        list_history.clear();
                        for (ApplicationHistoryListItem item : response.app_history) {
                            Item history = new Item();
                            history.appID = item.appID;
                            history.country = item.title;
                            history.status = item.status;
                            // Pair names are matched case-insensitively, and unknown names are
                            // ignored. An apply date that fails to parse is logged, and
                            // calendar_apply keeps its default.
                            for (NameValuePair pair : item.item) {
                                if (pair.name.equalsIgnoreCase("REF. No.")) {
                                    history.ref_no = pair.value;
                                } else if (pair.name.equalsIgnoreCase("Apply Date")) {
                                    try {
                                        Date date=formatter.parse(pair.value);
                                        history.calendar_apply.setTime(date);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else if (pair.name.equalsIgnoreCase("Claim No.")) {
                                    history.claim_no = pair.value;
                                }
                            }
                            list_history.add(history);
                        }
                        adapter.notifyDataSetChanged();
                        // The empty alert shows after the cleared list is redrawn, so no rows
                        // remain.
                        if (response.app_history.isEmpty()) {
                            getMainFragment().alert(getString(R.string.application_history_list_empty));
                        }
                    }
                }) {
                    // On error the inherited handling runs, then the list is cleared so no stale
                    // rows remain.
                    @Override
                    public void onError(String error, int resultCode) {
                        super.onError(error, resultCode);

                        list_history.clear();
                        adapter.notifyDataSetChanged();
                    }
                },
                getToken(),
                getWfName(),
                getFormType(),
                int_status <= 0 ? null : list_status.get(int_status),
                null
        );
    }

    /**
     * Detail form type used for both the list request and the detail screen; subclasses can
     * override it.
     */
    protected String getFormType() {
        return "MyAppDetail";
    }

    /**
     * Workflow name sent with the list request.
     */
    protected String getWfName() {
        return "eTravelClaim";
    }

    /**
     * getItem and getItemId return placeholders, and getView inflates a new row on every call
     * instead of reusing convertView.
     */
    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list_history.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Item item = list_history.get(i);
            View view_item = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_history_list_fragment_lv_item, null);
            TextView tv_ref_number = (TextView) view_item.findViewById(R.id.tv_ref_number);
            TextView tv_title = (TextView) view_item.findViewById(R.id.tv_title);
            TextView tv_apply_date = (TextView) view_item.findViewById(R.id.tv_apply_date);
            TextView tv_status = (TextView) view_item.findViewById(R.id.tv_status);
            // Reference and claim number share one line, for example "A1" and "C2" show as
            // "A1(C2)".
            tv_ref_number.setText(item.ref_no + "("+item.claim_no+")");
            tv_title.setText(item.country);
            tv_apply_date.setText(item.calendar_apply.get_date_string());
            tv_status.setText(ApplicationUtil.getStatus(item.status));
            return view_item;
        }
    }

    /**
     * One row of the list, filled from a history response item; the calendars start as new
     * TravelClaimCalendar instances.
     */
    class Item {
        public String appID;
        public String ref_no;
        public String country;
        public TravelClaimCalendar calendar_apply = new TravelClaimCalendar();
        public TravelClaimCalendar calendar_start = new TravelClaimCalendar();
        public TravelClaimCalendar calendar_end = new TravelClaimCalendar();
        public String claim_no;
        public String status;
    }
}
