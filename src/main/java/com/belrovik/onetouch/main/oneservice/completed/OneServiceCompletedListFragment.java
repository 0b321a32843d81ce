/*
 * Shows the user's completed OneService tickets as a sortable list and opens a ticket's detail
 * page when a row is tapped. Loading happens in two steps: initData asks the API for the user's
 * OneService code, and only that response stores user_code and starts the list request. The list
 * request sends the token, that code, the status from getStatus and a sort key chosen by the
 * spinner index. The response is turned into Item objects in list_history, holding display-ready
 * strings, colours and drawables, which the inner Adapter draws row by row. The chosen sort
 * position is saved through SPManager, and each new choice reloads the list.
 */
package com.belrovik.onetouch.main.oneservice.completed;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetTicketListResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetUserCodeResponse;
import com.belrovik.onetouch.common.model.internal.OneServiceListItem;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.view.DefaultChoiceSpinnerController;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainSubFragment;
import com.belrovik.onetouch.main.oneservice.detail.TicketHistoryDetailFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OneServiceCompletedListFragment extends _AbstractMainSubFragment {

    protected List<String> list_status = new ArrayList<>();
    protected List<Item> list_history = new ArrayList<>();

    /**
     * Sort keys indexed by spinner position; for example, position 3 sends "category". The order
     * must match R.array.one_service_sort, because the spinner shows those strings and its index
     * selects from this array.
     */
    final String status[] = {"create", "title", "number", "category", "priority", "state"};

    ListView lv_application;

    ChoiceSpinner spin_status;

    /**
     * A single adapter reads list_history directly, so every change to that list must be followed
     * by notifyDataSetChanged.
     */
    Adapter adapter = new Adapter();

    SimpleDateFormat api_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");

    public Calendar calendar_start;

    private String user_code;

    public static Fragment newInstance() {
        return new OneServiceCompletedListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.one_service_open_list_fragment, container, false);

        findViewById(view);
        initView();
        initData();

        return view;
    }

    protected void findViewById(ViewGroup view) {
        spin_status = view.findViewById(R.id.spin_status);
        lv_application = view.findViewById(R.id.lv_claim);
    }

    protected void initView() {
        list_status = Arrays.asList(getResources().getStringArray(R.array.one_service_sort));
        spin_status.setContentList(list_status);
        // Restores the saved sort position before the controller is attached, so the restore
        // cannot reach onChoiceSelected and trigger a reload.
        spin_status.setChoice(SPManager.getOneServiceCompletedSorting(getActivity()), false);
        spin_status.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int position, Object selectedItem) {
                // Saves the new position so the next visit restores it, then reloads the list with
                // the new sort key.
                SPManager.saveOneServiceCompletedSorting(getActivity(), position);
                getApplicationHistoryList();
            }
        });

        lv_application.setAdapter(adapter);
        lv_application.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list_history directly, which works because the adapter
                // counts and draws that same list in the same order. The item's type and ticket_id
                // identify the detail page to open.
                Item item = list_history.get(position);
                FragmentHelper.startChildFragment(getActivity(), TicketHistoryDetailFragment.newInstance(item.type, item.ticket_id));

            }
        });

        Calendar today = Calendar.getInstance();
        calendar_start = Calendar.getInstance();
        // Copies today's date, hour and minute; seconds and milliseconds keep the current values
        // from getInstance.
        calendar_start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.HOUR_OF_DAY), today.get(Calendar.MINUTE));

    }

    protected void initData() {
        getUserCode();
    }

    /**
     * user_code is only known once this response arrives, which is why the list request is started
     * from inside it.
     */
    private void getUserCode() {
        APIService.getOneServiceUserCode(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response_object, String message) {
                GetUserCodeResponse response = (GetUserCodeResponse) response_object;
                OneServiceCompletedListFragment.this.user_code = response.user_code;
                getApplicationHistoryList();
            }
        }), getToken());
    }

    private void getApplicationHistoryList() {
        // Uses the English locale so parsing create_date does not depend on the device locale.
        final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // The index is captured when the request is sent, so the sort key and the fallback below
        // refer to the same choice even if the spinner changes before the response arrives.
        final int int_status = spin_status.getChoiceIndex();

        APIService.getOneServiceList(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response_object, String message) {
                GetTicketListResponse response = (GetTicketListResponse) response_object;

                // A negative index means nothing was chosen: the request is sent with a null sort
                // key, and the spinner is then moved to the first entry.
                if (int_status < 0)
                    spin_status.setChoice(0, false);

                // Clears the list so a reload replaces the old rows rather than appending to them.
                list_history.clear();

                for (OneServiceListItem obj : response.ticket_list) {
                    // Entries without a ticket_id are skipped, since opening the detail page needs
                    // that id.
                    if (obj.ticket_id != null) {
                        Item item = new Item();
                        item.ticket_id = obj.ticket_id;
                        item.ticket_number = obj.ticket_number;
                        item.short_description = obj.short_description;
                        item.sub_category = obj.sub_category;
                        item.type = obj.type;
                        // Urgency "1", "2" and "3" map to their priority labels and text colours.
                        // Any other value leaves urgency null and priorityColor 0.
                        switch (obj.urgency) {
                            case "1":
                                item.urgency = getString(R.string.one_service_p1);
                                item.priorityColor = getResources().getColor(R.color.c_f04628);
                                break;
                            case "2":
                                item.priorityColor = getResources().getColor(R.color.c_f1ad4d);
                                item.urgency = getString(R.string.one_service_p2);
                                break;
                            case "3":
                                item.priorityColor = getResources().getColor(R.color.black);
                                item.urgency = getString(R.string.one_service_p3);
                                break;
                        }

                        // States 1 and 2 share one drawable, and states 6, 7 and 8 share the dark
                        // grey one. A code not listed here sets neither status nor statusColor.
                        switch (obj.state) {
                            case "1":
                                item.status = getString(R.string.one_service_status_new);
                                item.statusColor = getResources().getDrawable(R.drawable.common_rounded_c_4fb431_bg);
                                break;
                            case "2":
                                item.statusColor = getResources().getDrawable(R.drawable.common_rounded_c_4fb431_bg);
                                item.status = getString(R.string.one_service_status_in_progress);
                                break;
                            case "3":
                                item.statusColor = getResources().getDrawable(R.drawable.common_rounded_c_c4c4c4_bg);
                                item.status = getString(R.string.one_service_status_on_hold);
                                break;
                            case "6":
                                item.statusColor = getResources().getDrawable(R.drawable.common_rounded_dark_grey_bg);
                                item.status = getString(R.string.one_service_status_resolved);
                                break;
                            case "7":
                                item.statusColor = getResources().getDrawable(R.drawable.common_rounded_dark_grey_bg);
                                item.status = getString(R.string.one_service_status_on_closed);
                                break;
                            case "8":
                                item.statusColor = getResources().getDrawable(R.drawable.common_rounded_dark_grey_bg);
                                item.status = getString(R.string.one_service_status_on_canceled);
                                break;
                        }

                        // Any type other than "incident", ignoring case, is shown as a request.
                        if (obj.type.equalsIgnoreCase("incident")) {
                            item.displayType = getString(R.string.one_service_incident);
                        } else {
                            item.displayType = getString(R.string.one_service_request);
                        }

                        // A create_date that does not follow "yyyy-MM-dd HH:mm:ss" throws
                        // ParseException. The exception is only logged, and calendar_apply keeps
                        // the value it had when the Item was constructed.
                        try {
                            Date retDate = formatter.parse(obj.create_date);
                            item.calendar_apply.setTime(retDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        list_history.add(item);
                    }
                }

                // The empty alert checks the raw response list, so a response whose entries all
                // lack ticket_id shows an empty list with no alert.
                adapter.notifyDataSetChanged();
                if (response.ticket_list.isEmpty())
                    getMainFragment().alert(getString(R.string.application_history_list_empty));
            }
        }) {
            @Override
            public void onError(String error_string, int code) {
                // Clears the rows so a failed reload does not leave the previous sort's results on
                // screen.
                super.onError(error_string, code);
                list_history.clear();
                adapter.notifyDataSetChanged();
            }
        }, getToken(), user_code, getStatus(), int_status < 0 ? null : status[int_status]);
    }

    /**
     * The status filter sent with every list request; a subclass that overrides this changes the
     * filter without touching the request code.
     */
    protected String getStatus() {
        return "completed";
    }

    class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list_history.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0; the click handler reads list_history by position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Item item = list_history.get(position);

            // Inflates a new row on every call, ignoring the recycled view, so no state carries
            // over between rows.
            view = LayoutInflater.from(getContext()).inflate(R.layout.one_service_list_fragment_lv_item, null);

            TextView tv_status = view.findViewById(R.id.tv_status);
            // This default background is replaced a few lines below by the item's own drawable.
            tv_status.setBackgroundResource(R.drawable.common_rounded_dark_grey_bg);

            TextView tv_ref_number = view.findViewById(R.id.tv_ref_number);
            TextView tv_apply_date = view.findViewById(R.id.tv_apply_date);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_subcategory = view.findViewById(R.id.tv_subcategory);
            TextView tv_priority = view.findViewById(R.id.tv_priority);


            tv_status.setText(item.status.toUpperCase());
            tv_status.setBackground(item.statusColor);
            // A null or empty sub_category is shown as "- -".
            if(TextUtils.isEmpty(item.sub_category))
                tv_subcategory.setText("- -");
            else
                tv_subcategory.setText(item.sub_category);
            // Joins the ticket number and display type; for example, ticket_number "42" gives "42
            // / " followed by the request or incident label.
            tv_ref_number.setText(item.ticket_number + " / " + item.displayType);
            tv_apply_date.setText(item.calendar_apply.get_date_string());
            tv_title.setText(item.short_description);
            tv_priority.setText(item.urgency);
            tv_priority.setTextColor(item.priorityColor);

            return view;
        }
    }

    /**
     * Holds one row's values, already converted for display. Items are built only in the list
     * response handler.
     */
    class Item {
        public String ticket_number;
        public String short_description;
        public String ticket_id;
        public String type;
        public Drawable statusColor;
        public String displayType;
        public TravelClaimCalendar calendar_apply = new TravelClaimCalendar();
        public String status;
        public String sub_category;
        public String urgency;
        public int priorityColor;
    }

}
