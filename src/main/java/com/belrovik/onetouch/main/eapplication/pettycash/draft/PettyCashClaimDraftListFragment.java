/*
 * Shows the user's saved petty cash claim drafts as a list. When the view is created it binds the
 * list view to the adapter and then requests the draft list from the server. Each returned history
 * item is a set of name/value pairs, and these are mapped into draft objects. The drafts go into
 * the list field, which the adapter reads directly. Tapping a row opens the claim fragment for
 * that draft's claim id, with a callback that reloads the list when the draft is updated.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.draft;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetApplicationHistoryListResponse;
import com.belrovik.onetouch.common.model.internal.ApplicationHistoryListItem;
import com.belrovik.onetouch.common.model.internal.GeneralClaimDraft;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainSubFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.claim.PettyCashClaimFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PettyCashClaimDraftListFragment extends _AbstractMainSubFragment {
    ListView lv_detail;

    /**
     * The adapter's getList returns this same list object, so the list must be changed in place
     * (clear/addAll) rather than replaced, or the adapter would keep showing the old one.
     */
    Adapter adapter = new Adapter();
    List<GeneralClaimDraft> list = new ArrayList<>();

    public static Fragment newInstance() {
        return new PettyCashClaimDraftListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.travel_claim_draft_list_fragment, null);
        GALogger.logScreenName(getActivity(), "PettyCashClaim_Draft");
        // Views must be looked up before initView attaches the adapter to lv_detail. initData runs
        // last, so the adapter is already attached when the response arrives.
        findViewById(layout);
        initView();
        initData();
        return layout;
    }

    protected void findViewById(ViewGroup layout) {
        lv_detail = layout.findViewById(R.id.lv_detail);
    }
    protected void initView() {
        lv_detail.setAdapter(adapter);
    }
    protected void initData() {
        getApplicationDraftList();
    }

    private void getApplicationDraftList() {
        // The host context is cast to MainActivity, both for the callback and to read the session
        // token, so this fragment must be shown inside MainActivity.
        APIService.getPettyCashClaimDraftList(getContext(), new DefaultVolleyCallback((MainActivity) this.getContext(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object result, String id) {
                GetApplicationHistoryListResponse response = (GetApplicationHistoryListResponse) result;
                // Clearing before adding means a repeated load, such as the one from the row
                // callback, replaces the rows instead of appending duplicates.
                list.clear();
                list.addAll(historyItemToClaimItem(response.app_history));
                adapter.notifyDataSetChanged();
            }
        }), ((MainActivity)getContext()).getToken());
    }
    private List<GeneralClaimDraft> historyItemToClaimItem(List<ApplicationHistoryListItem> list) {
        // Dates are parsed as year, English month abbreviation and day, separated by slashes.
        // Locale.ENGLISH lets the month names parse whatever the device language is.
        DateFormat dateformatInProvided = new SimpleDateFormat("yyyy/MMM/dd", Locale.ENGLISH);
        List<GeneralClaimDraft> result = new ArrayList<>();
        // One draft is produced for every history item, even if none of its pairs match. Fields
        // with no matching pair keep their GeneralClaimDraft defaults.
        for (ApplicationHistoryListItem i : list) {
            GeneralClaimDraft item = new GeneralClaimDraft();
            for (NameValuePair nameValuePair : i.item) {
                // Names are matched case-insensitively and unknown names are ignored. If a name
                // repeats, the later value overwrites the earlier one.
                if (nameValuePair.name.equalsIgnoreCase("ClaimID")) {
                    item.claimId = nameValuePair.value;
                } else if (nameValuePair.name.equalsIgnoreCase("Last Modified Date")) {
                    // A date that fails to parse is only logged, and calendar_apply is left
                    // unchanged for that draft.
                    try {
                        Date date = dateformatInProvided.parse(nameValuePair.value);
                        item.calendar_apply.setTime(date);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (nameValuePair.name.equalsIgnoreCase("Expense Type")) {
                    item.expense_type = nameValuePair.value;
                }
                else if (nameValuePair.name.equalsIgnoreCase("Claim Total")) {
                    item.claim_total = nameValuePair.value;
                }
            }
            result.add(item);
        }
        return result;
    }

    class Adapter extends DefaultBaseAdapter<GeneralClaimDraft> {

        @Override
        public List<GeneralClaimDraft> getList() {
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, final GeneralClaimDraft item) {
            // A new row view is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_claim_fragment_expense_item, null);

            ImageView img_delete;
            TextView tv_1;
            TextView tv_date;
            TextView tv_total;
            img_delete = view.findViewById(R.id.img_delete);
            tv_1 = view.findViewById(R.id.tv_title);
            tv_date = view.findViewById(R.id.tv_date);
            tv_total = view.findViewById(R.id.tv_total);

            // Rows in this list offer no delete action, so the delete icon is hidden.
            img_delete.setVisibility(View.GONE);

            tv_1.setText(item.expense_type);
            tv_date.setText(item.calendar_apply.get_date_string());
            tv_total.setText(item.claim_total);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment fragment =
                            PettyCashClaimFragment.newInstance(item.claimId, true, new PettyCashClaimFragment.OnItemUpdatedListener() {
                                @Override
                                public void OnUpdated() {
                                    getApplicationDraftList();
                                }
                            });
                    FragmentHelper.startChildFragment(getActivity(), fragment);

                }
            });
            return view;
        }
    }


}
