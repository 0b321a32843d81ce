/*
 * Loads the general claim drafts from the server, turns each returned history item into a
 * GeneralClaimDraft, and lists them in a ListView. onCreateView runs findViewById, initView and
 * initData in that order, so the adapter is attached before the request is sent. The inner Adapter
 * reads the fragment's own list field, so each response clears and refills that list and then
 * notifies the adapter. Tapping a row opens GeneralClaimClaimFragment for that claim id, with a
 * callback that fetches the whole list again when the draft is updated.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.draft;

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
import com.belrovik.onetouch.main.eapplication.generalclaim.claim.GeneralClaimClaimFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GeneralClaimDraftListFragment extends _AbstractMainSubFragment {

    public static Fragment newInstance() {

        return new GeneralClaimDraftListFragment();
    }

    /**
     * Assigned in findViewById, which must run before initView sets the adapter on it.
     */
    ListView lv_detail;

    /**
     * The adapter has no copy of the data; getList returns the fragment's list, so changes to list
     * become visible after notifyDataSetChanged.
     */
    Adapter adapter = new Adapter();

    /**
     * Backing data for the adapter; it is replaced in full on every successful fetch.
     */
    List<GeneralClaimDraft> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.travel_claim_draft_list_fragment, null);

        GALogger.logScreenName(getActivity(), "GeneralClaim_Draft");

        findViewById(parentView);
        initView();
        initData();

        return parentView;
    }

    protected void findViewById(ViewGroup parentView) {

        lv_detail = (ListView) parentView.findViewById(R.id.lv_detail);
    }

    protected void initView() {

        lv_detail.setAdapter(adapter);
    }

    protected void initData() {

        getApplicationDraftList();
    }

    private void getApplicationDraftList()   {

        // The context is cast to MainActivity both for the callback and for the token, so this
        // fragment only works when hosted by MainActivity.
        APIService.getGeneralClaimDraftList(getContext(), new DefaultVolleyCallback((MainActivity) getContext(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response, String dev_message) {

                GetApplicationHistoryListResponse obj = (GetApplicationHistoryListResponse) response;
                // Clearing first stops a repeat fetch, such as the one after an update, from
                // adding every row twice.
                list.clear();
                list.addAll(historyItemToClaimItem(obj.app_history));
                adapter.notifyDataSetChanged();
            }
        }), ((MainActivity)getContext()).getToken());
    }

    /**
     * Attributes are matched by case-insensitive name, and names not listed here are skipped. For
     * example, an item with ClaimID "123" and Expense Type "Meal" becomes a draft with claimId
     * "123" and expense_type "Meal". Any attribute that is absent leaves that field as the new
     * draft set it.
     */
    private List<GeneralClaimDraft> historyItemToClaimItem(List<ApplicationHistoryListItem> historyList) {

        // MMM with Locale.ENGLISH expects a three-letter English month such as "Mar" between the
        // slashes, whatever the device language.
        DateFormat sdf = new SimpleDateFormat("yyyy/MMM/dd", Locale.ENGLISH);

        List<GeneralClaimDraft> list = new ArrayList<>();

        for (ApplicationHistoryListItem itemObj : historyList) {

            GeneralClaimDraft claimItem = new GeneralClaimDraft();

            for (NameValuePair attr : itemObj.item) {

                if (attr.name.equalsIgnoreCase("ClaimID"))
                    claimItem.claimId = attr.value;

                else if (attr.name.equalsIgnoreCase("Last Modified Date")) {

                    // If the value does not parse, the trace is printed and calendar_apply keeps
                    // its value, while the other attributes of the item are still read.
                    try {

                        Date date = sdf.parse(attr.value);
                        claimItem.calendar_apply.setTime(date);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else if (attr.name.equalsIgnoreCase("Expense Type"))
                    claimItem.expense_type = attr.value;

                else if (attr.name.equalsIgnoreCase("Claim Total"))
                    claimItem.claim_total = attr.value;
            }

            // Every history item yields one draft, even when none of the four names matched.
            list.add(claimItem);
        }

        return list;
    }

    /**
     * The class is not static, so getList and the click handler can reach the fragment's list,
     * context and getApplicationDraftList.
     */
    class Adapter extends DefaultBaseAdapter<GeneralClaimDraft> {

        @Override
        public List<GeneralClaimDraft> getList() {

            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, final GeneralClaimDraft item) {

            // A new row is inflated on every call and convertView is not reused. The row layout
            // comes from the claim screen's expense item, and its delete icon is hidden below.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_claim_fragment_expense_item, null);

            ImageView img_delete = (ImageView) view.findViewById(R.id.img_delete);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
            TextView tv_total = (TextView) view.findViewById(R.id.tv_total);

            img_delete.setVisibility(View.GONE);

            tv_title.setText(item.expense_type);
            tv_date.setText(item.calendar_apply.get_date_string());
            tv_total.setText(item.claim_total);

            // item is final, so each row's listener keeps its own draft's claimId.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Fragment fragment = GeneralClaimClaimFragment.newInstance(item.claimId, new GeneralClaimClaimFragment.OnItemUpdatedListener() {
                        @Override
                        public void OnUpdated() {

                            // Called back by the opened claim fragment after an update, so this
                            // list shows the server's current drafts.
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
