/*
 * A screen listing the claims filed against one travel application, filtered by a status spinner.
 * LIST_HISTORY_FULL holds every claim, and list_history holds the filtered subset that the adapter
 * and row clicks read. initView builds the spinner's choices from the statuses in the full list,
 * and initData picks the first, unfiltered choice. Tapping a row opens that claim read-only. When
 * the opened claim reports a change, getClaimHistory reloads the trip's claims from the server and
 * reruns initView and initData, so the choices follow the new statuses.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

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
import com.belrovik.onetouch.common.model.apiresponse.getETravelDetailResponse;
import com.belrovik.onetouch.common.model.internal.TravelClaimHistory;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.eapplication.common.ApplicationUtil;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryFragment;

import java.util.ArrayList;
import java.util.List;

public class TravelClaimClaimHistoryListFragment extends _AbstractMainFragment {
    ChoiceSpinner spin_status;
    ListView lv_history;

    /**
     * Fills fields on the instance rather than through a Bundle. The entries are copied into
     * LIST_HISTORY_FULL, so later changes to the caller's list don't reach this screen.
     */
    public static Fragment newInstance(String tvlApp_ID, List<TravelClaimHistory> list_history) {
        TravelClaimClaimHistoryListFragment fragment = new TravelClaimClaimHistoryListFragment();
        fragment.tvlApp_ID = tvlApp_ID;
        fragment.LIST_HISTORY_FULL.addAll(list_history);
        return fragment;
    }

    Adapter adatper = new Adapter();
    /**
     * Application id passed to newInstance and sent with the reload request in getClaimHistory.
     */
    String tvlApp_ID;
    /**
     * Every entry passed to newInstance, replaced by the trip's claims as reloaded after an opened
     * claim reports a change.
     */
    List<TravelClaimHistory> LIST_HISTORY_FULL = new ArrayList<>();
    /**
     * The subset the adapter shows. It is filled only inside the spinner callback, so the list
     * stays empty until a choice is delivered.
     */
    List<TravelClaimHistory> list_history = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.travel_claim_claim_history_list_fragment, null);
        // The views must be bound before initView, because initView sets the spinner contents and
        // the list adapter on them.
        findViewById(viewGroup);

        initView();
        initData();
        return viewGroup;
    }

    protected void findViewById(ViewGroup viewGroup) {
        spin_status = viewGroup.findViewById(R.id.spin_status);
        lv_history = viewGroup.findViewById(R.id.lv_history);
    }

    protected void initView() {
        // Index 0 is the catch-all entry, followed by each distinct status in first-seen order.
        // For example, statuses Approved, Pending, Approved give "All Status", "Approved",
        // "Pending".
        List<String> list_status = new ArrayList<>();
        list_status.add("All Status");

        for (TravelClaimHistory history : LIST_HISTORY_FULL) {
            String status = history.status;
            // Duplicates are skipped by exact match, but the filter below compares ignoring case,
            // so "Approved" and "approved" both appear here and each choice matches both kinds of
            // entry.
            if (list_status.indexOf(status) < 0)
                list_status.add(status);
        }

        spin_status.setContentList(list_status);
        spin_status.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int position, Object object) {
                // Rebuilt from the full list on every selection, so choices never stack. Position
                // 0 copies everything, and any other position keeps the entries whose status
                // equals the chosen text.
                list_history.clear();
                if (position == 0)
                    list_history.addAll(LIST_HISTORY_FULL);
                else {
                    for (TravelClaimHistory history : LIST_HISTORY_FULL) {
                        if (history.status.equalsIgnoreCase((String) object)) {
                            list_history.add(history);
                        }
                    }
                }
                adatper.notifyDataSetChanged();
            }
        });

        lv_history.setAdapter(adatper);

        lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered list_history, the list the adapter draws from, not
                // LIST_HISTORY_FULL.
                TravelClaimHistory history = list_history.get(position);
                FragmentHelper.startChildFragment(getActivity(), TravelClaimHistoryFragment.newInstance("ReadOnly", history.application_id, new TravelClaimClaimFragment.OnItemUpdatedListener() {
                    @Override
                    public void OnUpdated() {
                        // Reloads the trip's claims after the opened claim reports a change, such
                        // as a void.
                        getClaimHistory();
                    }
                }));

            }
        });
    }

    protected void initData() {
        spin_status.setChoice(0);
    }

    private void getClaimHistory() {
        APIService.getETravelDetail(this, new DefaultVolleyCallback<getETravelDetailResponse>((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener<getETravelDetailResponse>() {
            @Override
            public void onResponse(getETravelDetailResponse response, String message) {
                // Replaces the full list with the server's claim_history. readDates runs on the
                // new entries before the spinner and list are rebuilt, and the spinner returns to
                // the unfiltered choice.
                LIST_HISTORY_FULL.clear();
                LIST_HISTORY_FULL.addAll(response.claim_history);
                TravelClaimClaimFragment.readDates(LIST_HISTORY_FULL);
                initView();
                initData();
            }
        }), getToken(), tvlApp_ID);
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list_history.size();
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
            // Each row is inflated fresh, and convertView is not reused. The title field is
            // hidden, and the status goes through ApplicationUtil.getStatus before display.
            TravelClaimHistory history = list_history.get(position);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_history_list_fragment_lv_item, null);
            TextView tv_ref_number = itemView.findViewById(R.id.tv_ref_number);
            TextView tv_title = itemView.findViewById(R.id.tv_title);
            TextView tv_apply_date = itemView.findViewById(R.id.tv_apply_date);
            TextView tv_status = itemView.findViewById(R.id.tv_status);

            tv_ref_number.setText(history.claim_ref);
            tv_title.setVisibility(View.GONE);
            tv_apply_date.setText(history.calendar_claim.get_date_string());
            tv_status.setText(ApplicationUtil.getStatus(history.status));
            return itemView;
        }
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TRAVEL_CLAIM;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    protected boolean isMenuDisplay() {
        return false;
    }


}
