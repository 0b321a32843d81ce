/*
 * Detail page that fetches one event type's schedule for a country and shows it as day groups.
 * newInstance hands in the type map, the type, the country, the date and the listener.
 * onCreateView binds the adapter to dailyEventList and starts the fetch. The response callback
 * groups entries into DailyEvent items by start day, sorts them, notifies the adapter and expands
 * every group. A tap on any row closes the page and reports the day.
 */
package com.belrovik.onetouch.main.calendar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetEventScheduleResponse;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.EventSchedule;
import com.belrovik.onetouch.common.model.internal.EventType;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;
import com.belrovik.onetouch.main._AbstractMainFragment;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the events of one type for the chosen country over the year of the given date, grouped by
 * start day. Tapping a day or an event closes this page and hands that day (a DateTime) to the
 * listener.
 */
public class EventCalendarTypeListFragment extends _AbstractMainFragment {

    /**
     * Reuses the calendar's key format, so two start times fall into one group exactly when their
     * formatted day keys match.
     */
    static final String SCHEDULE_MAP_KEY_FORMAT = EventCalendarFragment.SCHEDULE_MAP_KEY_FORMAT;

    IndexedLinkedHashMap<String, EventType> mapType;
    EventType eventType;
    Country country;
    DateTime dateTime;
    OnStatusChangedListener onStatusChangedListener;

    TextView tv_title;
    ExpandableListView lv_event;
    EventCalendarListAdapter adapter;
    /**
     * Shared with the adapter, so it is only cleared and refilled in place.
     */
    List<DailyEvent> dailyEventList = new ArrayList<>();

    /**
     * Inputs are stored straight into fields. onCreateView reads eventType's name, so eventType
     * must not be null, and getEventSchedule reads the rest.
     */
    public static Fragment newInstance(IndexedLinkedHashMap<String, EventType> mapType, EventType eventType, Country country, DateTime dateTime, OnStatusChangedListener listener) {
        EventCalendarTypeListFragment fragment = new EventCalendarTypeListFragment();
        fragment.mapType = mapType;
        fragment.eventType = eventType;
        fragment.country = country;
        fragment.dateTime = dateTime;
        fragment.onStatusChangedListener = listener;
        return fragment;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_EVENT_CALENDAR;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.eventcalendar_type_list_fragment, null);
        GALogger.logScreenName(getActivity(), "EventCalendarType");

        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        lv_event = (ExpandableListView) rootView.findViewById(R.id.lv_event);

        tv_title.setText(eventType.name);

        // Created with icons off, so the icon is removed from each event row's layout.
        adapter = new EventCalendarListAdapter(getActivity(), dailyEventList, mapType, false);
        lv_event.setAdapter(adapter);
        lv_event.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consumed, so groups stay expanded; the tap picks that day.
                selectDay(dailyEventList.get(groupPosition).dt);
                return true;
            }
        });
        lv_event.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Tapping an event reports its day, not the event itself.
                selectDay(dailyEventList.get(groupPosition).dt);
                return true;
            }
        });

        // The fetch runs each time the view is created and refills the shared list.
        getEventSchedule();
        return rootView;
    }

    private void selectDay(DateTime dt) {
        // The page is closed first and then the day is passed on. With a null listener, the tap
        // only closes the page.
        FragmentHelper.closeTopFragment(getActivity());
        if (onStatusChangedListener != null) {
            onStatusChangedListener.OnSuccess(dt);
        }
    }

    private void getEventSchedule() {
        // Nothing can be fetched before a country has been chosen on the calendar.
        if (country == null) {
            return;
        }
        // Sends the country's shortcode, the type's key and the given date, with two null
        // arguments, along with the session token.
        APIService.getEventSchedule(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object respObj, String userMessage) {
                closeLoadingDialog();
                GetEventScheduleResponse response = (GetEventScheduleResponse) respObj;
                // Cleared first so that a repeated response replaces the groups instead of adding
                // to them.
                dailyEventList.clear();
                if (response.list != null) {
                    for (EventSchedule s : response.list) {
                        // Entries whose start cannot be parsed are skipped.
                        if (s.start_date == null || !DateTime.isParseable(s.start_date)) {
                            continue;
                        }
                        // Truncating to the day drops the time. Events starting at 09:00 and at
                        // 17:30 on the same date both become that date at midnight, give the same
                        // key and share one group.
                        DateTime day = new DateTime(s.start_date).truncate(DateTime.Unit.DAY);
                        String key = day.format(SCHEDULE_MAP_KEY_FORMAT);
                        DailyEvent group = null;
                        // The matching group is found by a linear scan. Within a group, events
                        // keep the order of the response.
                        for (DailyEvent de : dailyEventList) {
                            if (key.equals(de.dt.format(SCHEDULE_MAP_KEY_FORMAT))) {
                                group = de;
                                break;
                            }
                        }
                        if (group == null) {
                            group = new DailyEvent();
                            group.dt = day;
                            dailyEventList.add(group);
                        }
                        group.eventList.add(s);
                    }
                }
                // Groups are created in response order, so this sort is what puts the days in
                // ascending order.
                Collections.sort(dailyEventList, new Comparator<DailyEvent>() {
                    @Override
                    public int compare(DailyEvent a, DailyEvent b) {
                        return a.dt.compareTo(b.dt);
                    }
                });
                adapter.notifyDataSetChanged();
                // Groups are expanded only after the adapter is notified, so each index exists in
                // the list. All of them open, and group taps never close them, because those taps
                // are consumed.
                for (int i = 0; i < dailyEventList.size(); i++) {
                    lv_event.expandGroup(i);
                }
            }

            @Override
            public void onError(String userMessage, int errorCode) {
                // Any other error code only closes the dialog and leaves the list as it was.
                closeLoadingDialog();
                // 103: login expired
                if (errorCode == 103) {
                    showLoginExpired();
                }
            }

            @Override
            public void onRequestStart() {
                // The dialog opened here is closed in both onResponse and onError.
                showLoadingDialog(false);
            }
        }, getToken(), country.shortcode, null, null, eventType.key, dateTime);
    }
}
