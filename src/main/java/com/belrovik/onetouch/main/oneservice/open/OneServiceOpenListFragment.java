/*
 * Shows a sortable list of the current user's service tickets for one fixed status. onCreateView
 * binds the views, fills the sort spinner and starts a two-step request chain. getUserCode fetches
 * the user code into user_code, then getApplicationHistoryList sends the token, that code,
 * getStatus() and the chosen sort key, and maps each returned ticket into an Item with display
 * text, colours and a parsed creation date. list_history is shared by the Adapter and the row
 * click handler and is only rebuilt inside the response and error callbacks. Changing the sort
 * choice saves it and reruns only the list request, reusing user_code.
 */
package com.belrovik.onetouch.main.oneservice.open;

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
import com.belrovik.onetouch.common.model.internal.OneServiceCalendar;
import com.belrovik.onetouch.common.model.internal.OneServiceListItem;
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

public class OneServiceOpenListFragment extends _AbstractMainSubFragment {
    /**
     * Sort labels from the one_service_sort array. Their positions line up with the keys in
     * status, so the array must keep the same order and at most as many entries as that field.
     */
    protected List<String> list_status = new ArrayList<>();
    protected List<Item> list_history = new ArrayList<>();
    /**
     * API sort keys indexed by the spinner's choice index. For example, choice 3 sends "category",
     * and a negative index sends null instead.
     */
    final String[] status = new String[]{"create", "title", "number", "category", "priority", "state"};
    ListView lv_application;
    ChoiceSpinner spin_status;
    /**
     * The single adapter reads list_history directly, so a refresh is always clear, then add, then
     * notifyDataSetChanged.
     */
    Adapter adapter = new Adapter();
    private String user_code;
    SimpleDateFormat api_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
    public Calendar calendar_start;

    public static Fragment newInstance() {
        Fragment fragment = new OneServiceOpenListFragment();
        return fragment;
    }

    /**
     * Order matters: views must be bound before initView configures them, and the spinner must be
     * set up before initData, because the request chain reads the spinner's choice index.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup fragmentView = (ViewGroup) inflater.inflate(R.layout.one_service_open_list_fragment, container, false);
        findViewById(fragmentView);
        initView();
        initData();

        return fragmentView;
    }

    protected void findViewById(ViewGroup rootView) {
        spin_status = (ChoiceSpinner) rootView.findViewById(R.id.spin_status);
        lv_application = (ListView) rootView.findViewById(R.id.lv_claim);
    }

    protected void initView() {
        List<String> status = Arrays.asList(getResources().getStringArray(R.array.one_service_sort));
        list_status = status;
        spin_status.setContentList(list_status);
        // Restores the sort index saved by the listener below, so the list opens with the last
        // sort order chosen.
        spin_status.setChoice(SPManager.getOneServiceOpenSorting(getActivity()), false);
        spin_status.setChoiceSpinnerController(new DefaultChoiceSpinnerController() {
            @Override
            public void onChoiceSelected(int choice_index, Object item) {
                // The choice is persisted before the refetch, and the request then reads it back
                // through getChoiceIndex.
                SPManager.saveOneServiceOpenSorting(getActivity(), choice_index);
                getApplicationHistoryList();
            }
        });

        lv_application.setAdapter(adapter);
        lv_application.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position can index list_history directly because the Adapter draws its rows from
                // the same list in the same order.
                Item item = list_history.get(position);
                FragmentHelper.startChildFragment(getActivity(), TicketHistoryDetailFragment.newInstance(item.type, item.ticket_id));
            }
        });

        Calendar calendar = Calendar.getInstance();
        calendar_start = Calendar.getInstance();
        calendar_start.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    protected void initData() {
        getUserCode();
    }


    /**
     * First step of the load chain. The list request needs user_code, so it is only started from
     * this success callback.
     */
    private void getUserCode() {
        APIService.getOneServiceUserCode(getContext(), new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response_CLass, String raw_json) {
                GetUserCodeResponse response = (GetUserCodeResponse) response_CLass;
                user_code = response.user_code;
                getApplicationHistoryList();
            }
        }), getToken());
    }

    private void getApplicationHistoryList() {
        // Locale.ENGLISH keeps parsing of create_date independent of the device locale; the
        // pattern expects a year-month-day hour:minute:second form.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        // Captured as final so the callback sees the index the request was built with, even if the
        // spinner changes before the response arrives.
        final int int_status = spin_status.getChoiceIndex();
        APIService.getOneServiceList(OneServiceOpenListFragment.this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object response_CLass, String raw_json) {
                GetTicketListResponse response = (GetTicketListResponse) response_CLass;
                // A negative index means nothing was chosen. The request then went out with a null
                // sort key, and the spinner is set to its first entry afterwards.
                if (int_status < 0) {
                    spin_status.setChoice(0, false);
                }
                // Cleared only on success, so earlier rows stay visible until new data arrives.
                list_history.clear();

                for (OneServiceListItem object : response.ticket_list) {
                    // Tickets without an id are dropped, because the row click needs ticket_id to
                    // open the detail screen.
                    if (object.ticket_id == null) continue;
                    Item item = new Item();
                    item.ticket_id = object.ticket_id;
                    item.ticket_number = object.ticket_number;
                    item.short_description = object.short_description;
                    item.sub_category = object.sub_category;
                    item.type = object.type;
                    item.status = object.state;
                    //priority
                    int priority = -1;
                    // Urgency codes "1" to "3" become priority 0 to 2. Any other code leaves
                    // priority at -1, so no branch below runs, and urgency stays null with color
                    // 0. Example: "2" gives 1, which selects the P2 label and the c_f1ad4d colour.
                    switch (object.urgency){
                        case "1":
                            priority = 0;
                            break;
                        case "2":
                            priority = 1;
                            break;
                        case "3":
                            priority = 2;
                            break;
                    }
                    switch (priority){
                        case 0:
                            item.urgency = getString(R.string.one_service_p1);
                            item.color = getResources().getColor(R.color.c_f04628);
                            break;
                        case 1:
                            item.color = getResources().getColor(R.color.c_f1ad4d);
                            item.urgency = getString(R.string.one_service_p2);
                            break;
                        case 2:
                            item.color = getResources().getColor(R.color.black);
                            item.urgency =getString(R.string.one_service_p3);
                            break;
                    }
                    //status
                    int status = -1;
                    // State codes 1, 2, 3, 6, 7 and 8 map to indices 0 to 5. Other codes leave
                    // status at -1, so item.status keeps the raw state assigned above and
                    // statusColor stays null. Example: "6" gives 3, which shows the resolved label
                    // on the dark grey rounded background.
                    switch (object.state){
                        case "1":
                            status = 0;
                            break;
                        case "2":
                            status = 1;
                            break;
                        case "3":
                            status = 2;
                            break;
                        case "6":
                            status = 3;
                            break;
                        case "7":
                            status = 4;
                            break;
                        case "8":
                            status = 5;
                            break;
                    }
                    switch (status){
                        case 0:
                            item.status = getString(R.string.one_service_status_new);
                            item.statusColor = getResources().getDrawable(R.drawable.common_rounded_c_4fb431_bg);
                            break;
                        case 1:item.statusColor = getResources().getDrawable(R.drawable.common_rounded_c_4fb431_bg);
                            item.status = getString(R.string.one_service_status_in_progress);
                            break;
                        case 2:
                            item.statusColor = getResources().getDrawable(R.drawable.common_rounded_c_c4c4c4_bg);
                            item.status = getString(R.string.one_service_status_on_hold);
                            break;
                        case 3:
                            item.statusColor = getResources().getDrawable(R.drawable.common_rounded_dark_grey_bg);
                            item.status = getString(R.string.one_service_status_resolved);
                            break;
                        case 4:
                            item.statusColor = getResources().getDrawable(R.drawable.common_rounded_dark_grey_bg);
                            item.status = getString(R.string.one_service_status_on_closed);
                            break;
                        case 5:
                            item.statusColor = getResources().getDrawable(R.drawable.common_rounded_dark_grey_bg);
                            item.status = getString(R.string.one_service_status_on_canceled);
                            break;
                    }
                    // Only "incident", in any letter case, is labelled as an incident; every other
                    // type gets the request label.
                    if (object.type.equalsIgnoreCase("incident"))
                        item.displayType = getString(R.string.one_service_incident);
                    else
                        item.displayType = getString(R.string.one_service_request);

                    // On a parse failure the stack trace is printed and calendar_apply keeps the
                    // value it was constructed with, so the row is still added.
                    try {
                        Date date = dateFormat.parse(object.create_date);
                        item.calendar_apply.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    list_history.add(item);
                }
                adapter.notifyDataSetChanged();
                // The check uses the raw response, not list_history. A response whose tickets all
                // lack ids therefore shows an empty list without the alert.
                if (response.ticket_list.isEmpty())
                    getMainFragment().alert(getString(R.string.application_history_list_empty));
            }
        }) {
            // On failure the default handling runs first, then the list is emptied so rows from an
            // earlier load or sort are not left on screen.
            @Override
            public void onError(String message, int code) {
                super.onError(message, code);
                list_history.clear();
                adapter.notifyDataSetChanged();
            }
        }, getToken(), user_code, getStatus(), int_status < 0 ? null : status[int_status]);
    }

    protected String getFormType() {
        return "incident";
    }

    /**
     * Status filter sent with every list request. Subclasses can override it to list tickets of
     * another status.
     */
    protected String getStatus() {
        return "in_progress";
    }


    /**
     * Row adapter over list_history. getItem and getItemId return placeholders, so callers read
     * list_history by position instead.
     */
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
            Item item = list_history.get(position);
            // A new row is inflated on every call, without using convertView, so each row is built
            // only from its own Item.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.one_service_list_fragment_lv_item, null);
            TextView tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            TextView tv_ref_number = (TextView) itemView.findViewById(R.id.tv_ref_number);
            TextView tv_apply_date = (TextView) itemView.findViewById(R.id.tv_apply_date);
            TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            TextView tv_subcategory = (TextView) itemView.findViewById(R.id.tv_subcategory);
            TextView tv_priority = (TextView) itemView.findViewById(R.id.tv_priority);

            // Holds the translated label, or the raw state code when that code was not mapped.
            tv_status.setText(item.status.toUpperCase());
            tv_status.setBackground(item.statusColor);
            // An empty or null sub-category is shown as "- -".
            if (TextUtils.isEmpty(item.sub_category))
                tv_subcategory.setText("- -");
            else tv_subcategory.setText(item.sub_category);
            // Shows the ticket number, a slash, then the incident or request label chosen in the
            // response callback.
            tv_ref_number.setText(item.ticket_number + " / " + item.displayType);
            tv_apply_date.setText(item.calendar_apply.get_date_string());
            tv_title.setText(item.short_description);
            tv_priority.setText(item.urgency);
            tv_priority.setTextColor(item.color);
            return itemView;
        }
    }

    /**
     * Display model for one row, filled only in the list response callback.
     */
    class Item {
        public String ticket_id;
        public String ticket_number;
        public String status;
        public String short_description;
        public String urgency;
        /**
         * Text colour for the priority label, resolved from resources. It is 0 when the urgency
         * code was not mapped.
         */
        public int color;
        public String sub_category;
        public OneServiceCalendar calendar_apply = new OneServiceCalendar();
        public String displayType;
        public String type;
        /**
         * Background drawable for the status badge. It is null when the state code was not mapped.
         */
        public Drawable statusColor;
    }


}
