/*
 * Fetches the user's travel claim drafts from the server and shows them as a tappable list.
 * onCreateView binds the ListView and starts the request. The asynchronous response replaces the
 * shared list field, which the inner Adapter reads by position. Each history item is converted
 * into a TravelClaim by matching its name/value labels. Tapping a row opens
 * TravelClaimClaimFragment for that draft, and its update callback fetches the list again.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.draft;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.model.internal.TravelClaim;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainSubFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.claim.TravelClaimClaimFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TravelClaimDraftListFragment extends _AbstractMainSubFragment {

    /**
     * The adapter reads the list field directly, so any change to the list must be followed by
     * notifyDataSetChanged before the ListView redraws.
     */
    Adapter adapter = new Adapter();
    List<TravelClaim> list = new ArrayList<>();

    public static Fragment newInstance() {
        TravelClaimDraftListFragment travelClaimClaimFragment = new TravelClaimDraftListFragment();
        return travelClaimClaimFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.travel_claim_draft_list_fragment, null);
        GALogger.logScreenName(getActivity(), "TravelClaim_Draft");

        // The order matters: initView needs lv_detail bound by findViewById, and initData starts
        // the request whose response fills the list that initView's adapter shows.
        findViewById(v);
        initView();
        initData();

        return v;
    }

    ListView lv_detail;

    protected void findViewById(ViewGroup v) {
        lv_detail = (ListView) v.findViewById(R.id.lv_detail);
    }

    protected void initView() {
        lv_detail.setAdapter(adapter);
    }

    protected void initData() {
        getApplicationDraftList();
    }

    private void getApplicationDraftList() {
        // The host context is cast to MainActivity for both the callback and the token, so this
        // fragment must be attached to a MainActivity. The list stays empty until the response
        // arrives.
        APIService.getTravelClaimDraftList(getContext(),
                new DefaultVolleyCallback((MainActivity) getContext(),
                        new DefaultVolleyCallback.OnCallBackListener() {
                            @Override
                            public void onResponse(Object response, String messages) {
                                GetApplicationHistoryListResponse getApplicationHistoryListResponse = (GetApplicationHistoryListResponse)response;

                                // The list is cleared before adding, so a refetch after an edit
                                // replaces the rows instead of appending duplicates.
                                list.clear();
                                list.addAll(historyItemToClaimItem(getApplicationHistoryListResponse.app_history));
                                adapter.notifyDataSetChanged();

                            }
                        }), ((MainActivity)getContext()).getToken());
    }

    /**
     * The parameter shadows the field of the same name. Labels are matched case-insensitively and
     * unknown labels are ignored. A date that fails to parse is printed and leaves that calendar
     * unchanged, while the other fields are still filled.
     */
    private List<TravelClaim> historyItemToClaimItem(List<ApplicationHistoryListItem> list) {
        // The pattern is year/month-abbreviation/day. MMM uses month names from the default
        // locale, so server text in another language fails to parse.
        DateFormat formatter = new SimpleDateFormat("yyyy/MMM/dd");
        List<TravelClaim> result = new ArrayList<>();
        for (ApplicationHistoryListItem historyItem : list) {
            TravelClaim claimItem = new TravelClaim();

            claimItem.tvlApp_ID = historyItem.travel_app_id;
            claimItem.claim_id = historyItem.claim_id;


            for (NameValuePair nameValuePair : historyItem.item) {
                if (nameValuePair.name.equalsIgnoreCase("REF. No.")) {
                    claimItem.ref_no = nameValuePair.value;
                } else if (nameValuePair.name.equalsIgnoreCase("Last Modified Date")) {
                    try {
                        Date date = formatter.parse(nameValuePair.value);
                        claimItem.calendar_apply.setTime(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (nameValuePair.name.equalsIgnoreCase("Destination")) {
                    claimItem.summary = nameValuePair.value;
                } else if (nameValuePair.name.equalsIgnoreCase("Duration")) {
                    // The text is split on every hyphen, and only the first two pieces are used,
                    // trimmed, as start and end. If there is no hyphen, dates[1] throws after the
                    // start date is already set, and the catch below keeps that start date.
                    String dates[] = nameValuePair.value.split("-");
                    try {
                        Date startDate = formatter.parse(dates[0].trim());
                        claimItem.calendar_start.setTime(startDate);
                        Date endDate = formatter.parse(dates[1].trim());
                        claimItem.calendar_end.setTime(endDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            result.add(claimItem);
        }
        return result;
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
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
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final TravelClaim travelClaim = list.get(position);

            // A fresh row is inflated on each call and convertView is not reused.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.travel_claim_claim_list_fragment_lv_item, null);

            TextView tv_ref_number = (TextView) v.findViewById(R.id.tv_ref_number);
            TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
            TextView tv_start_date = (TextView) v.findViewById(R.id.tv_start_date);
            TextView tv_end_date = (TextView) v.findViewById(R.id.tv_end_date);
            TextView tv_claiemd_no = (TextView) v.findViewById(R.id.tv_claimd_no);

            tv_ref_number.setText(travelClaim.ref_no);
            tv_title.setText(travelClaim.summary);
            tv_start_date.setText(travelClaim.calendar_start.get_date_string());
            tv_end_date.setText(travelClaim.calendar_end.get_date_string());
            // The claimed-number field is hidden on every row of this list.
            tv_claiemd_no.setVisibility(View.GONE);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked draft is passed with the flag true. OnUpdated refetches the
                    // drafts so the list reflects any change made in that screen.
                    Fragment fragment = TravelClaimClaimFragment.newInstance(travelClaim, true,
                            new TravelClaimClaimFragment.OnItemUpdatedListener() {
                                @Override
                                public void OnUpdated() {
                                    getApplicationDraftList();
                                }
                            });
                    FragmentHelper.startChildFragment(getActivity(), fragment);
                }
            });

            return v;
        }
    }

}
