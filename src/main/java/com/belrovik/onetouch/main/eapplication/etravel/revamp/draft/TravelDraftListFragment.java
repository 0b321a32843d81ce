/*
 * Fetches the user's travel application drafts from the server and shows each one as a row with
 * destination, last-modified date and estimated expense. onCreateView binds the list view,
 * attaches the adapter, and then starts the request. The response callback rebuilds the fragment's
 * `list` field, which the inner adapter reads directly, and then notifies the adapter. Each
 * history item's name/value details are mapped by label into ETravelDraft fields. Tapping a row
 * opens the application editor for that draft. When the editor reports an update or a submit, the
 * list is fetched again and the parent tab host, if present, switches to the Draft or History tab.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.draft;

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
import com.belrovik.onetouch.common.model.internal.ETravelDraft;
import com.belrovik.onetouch.common.model.internal.NameValuePair;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.wrapper.DefaultBaseAdapter;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainSubFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.TravelMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.TravelApplicationFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TravelDraftListFragment extends _AbstractMainSubFragment{

    ListView lv_detail;
    /**
     * Created together with the fragment. Its getList returns the `list` field below, so that list
     * is cleared and refilled in place rather than replaced.
     */
    Adapter adapter = new Adapter();
    List<ETravelDraft> list = new ArrayList<ETravelDraft>();

    public static Fragment newInstance(){
        return new TravelDraftListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the layout params on the layout's root
        // element are not resolved against the container.
        ViewGroup root_view = (ViewGroup) inflater.inflate(R.layout.travel_application_draft_list_fragment, null);
        GALogger.logScreenName(getActivity(), "TravelAPP_Draft");
        // The order matters: initView needs lv_detail bound, and initData's response notifies the
        // adapter that initView attached.
        findViewById(root_view);
        initView();
        initData();
        return root_view;
    }

    protected void findViewById(ViewGroup root){
        lv_detail = (ListView) root.findViewById(R.id.lv_detail);
    }

    protected void initView(){
        lv_detail.setAdapter(adapter);
    }

    protected void initData(){
        getApplicationDraftList();
    }

    private void getApplicationDraftList(){
        // Both the context and the token come from casting getContext() to MainActivity, so the
        // fragment must be hosted by that activity or the cast throws. Only onResponse is
        // overridden here; error handling is whatever DefaultVolleyCallback does.
        APIService.getTravelApplicationDraftList(getContext(), new DefaultVolleyCallback(((MainActivity)getContext()), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object object, String json) {
                GetApplicationHistoryListResponse response = (GetApplicationHistoryListResponse)object;
                // Clearing before addAll keeps repeated refreshes, such as those triggered after
                // an edit, from duplicating rows.
                list.clear();
                list.addAll(historyItemToClaimItem(response.app_history));
                adapter.notifyDataSetChanged();
            }
        }), ((MainActivity)getContext()).getToken());
    }

    private List<ETravelDraft> historyItemToClaimItem(List<ApplicationHistoryListItem> items){
        // The parse pattern is a four-digit year, an English three-letter month abbreviation and a
        // two-digit day, separated by slashes. Locale.ENGLISH keeps month parsing independent of
        // the device language.
        DateFormat formatter = new SimpleDateFormat("yyyy/MMM/dd", Locale.ENGLISH);
        List<ETravelDraft> list = new ArrayList<ETravelDraft>();
        for(ApplicationHistoryListItem item:items){
            ETravelDraft e = new ETravelDraft();
            List<NameValuePair> details = item.item;
            e.travelId = item.travel_id;
            // Labels are compared case-insensitively, and unknown labels are ignored. If a label
            // repeats, its last value wins. If a label is absent, that field keeps whatever
            // ETravelDraft sets on construction.
            for(NameValuePair pair:details){
                if(pair.name.equalsIgnoreCase("Last Modified Date")){
                    // A date that does not match the pattern is only printed. The calendar is left
                    // untouched and the draft is still added.
                    try{
                        Date date = formatter.parse(pair.value);
                        e.calendar_apply.setTime(date);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }else if(pair.name.equalsIgnoreCase("Destination")){
                    // The destination is stored in expense_type because the row layout's title
                    // shows that field.
                    e.expense_type = pair.value;
                }else if(pair.name.equalsIgnoreCase("Est. Expense")){
                    // The raw value is kept as-is; getView adds the currency prefix when the row
                    // is drawn.
                    e.claim_total = pair.value;
                }
            }
            list.add(e);
        }
        return list;
    }

    class Adapter extends DefaultBaseAdapter<ETravelDraft>{

        @Override
        public List<ETravelDraft> getList() {
            return list;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent, final ETravelDraft item) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View result = LayoutInflater.from(getContext()).inflate(R.layout.general_claim_claim_fragment_expense_item, null);
            ImageView img_delete = (ImageView) result.findViewById(R.id.img_delete);
            TextView tv_title = (TextView) result.findViewById(R.id.tv_title);
            TextView tv_date = (TextView) result.findViewById(R.id.tv_date);
            TextView tv_total = (TextView) result.findViewById(R.id.tv_total);
            // The delete icon in this row layout is hidden for draft rows.
            img_delete.setVisibility(View.GONE);
            tv_title.setText(item.expense_type);
            tv_date.setText(item.calendar_apply.get_date_string());
            // The check looks for "USD" anywhere in the text. For example, "1500" is displayed as
            // "USD 1500", while "USD 1500" is displayed unchanged.
            if(item.claim_total.contains("USD")){
                tv_total.setText(item.claim_total);
            }else {
                tv_total.setText("USD " + item.claim_total);
            }
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The editor is opened for this draft's travelId. The listener lets it refresh
                    // this list and pick the tab to return to.
                    Fragment fragment = TravelApplicationFragment.newInstance(true, item.travelId, new TravelApplicationFragment.OnItemUpdatedListener() {
                        @Override
                        public void OnUpdated() {
                            getApplicationDraftList();
                            // getParentFragment returns null when this fragment is not nested. In
                            // that case the list still refreshes but no tab is selected.
                            TravelMainFragment mainFragment = (TravelMainFragment)getParentFragment();
                            if(mainFragment != null){
                                mainFragment.selectTab(TravelMainFragment.TAB.Draft);
                            }
                        }

                        @Override
                        public void OnSubmit() {
                            getApplicationDraftList();
                            TravelMainFragment mainFragment = (TravelMainFragment)getParentFragment();
                            if(mainFragment != null){
                                // After a submit, the History tab is selected, while an update
                                // keeps the Draft tab selected.
                                mainFragment.selectTab(TravelMainFragment.TAB.History);
                            }
                        }
                    });
                    FragmentHelper.startChildFragment(getActivity(), fragment);
                }
            });
            return result;
        }
    }

}
