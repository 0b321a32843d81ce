/*
 * Shows an event calendar: a day grid marked with category dots, above an expandable list of the
 * displayed month's events grouped by day. Loading runs as a chain. onCreateView requests event
 * types, that response requests the country list, and the chosen country (by default the
 * profile's) drives schedule requests for the grid's range. Each schedule response rebuilds
 * scheduleMap and monthEventList in place, redraws the grid and list, and scrolls the list to
 * currentDateTime. The grid calls back into this fragment to build day cells, report date
 * selection and report range changes. The category dialog opens a per-type list whose picked date
 * is selected back in the grid.
 */
package com.belrovik.onetouch.main.calendar;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetCountryResponse;
import com.belrovik.onetouch.common.model.apiresponse.GetEventScheduleResponse;
import com.belrovik.onetouch.common.model.internal.Country;
import com.belrovik.onetouch.common.model.internal.EventSchedule;
import com.belrovik.onetouch.common.model.internal.EventType;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.common.utils.TitleHelper;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.common.wrapper.IndexedLinkedHashMap;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves as the grid's CalendarController: the grid asks it to build each day cell, and reports
 * selected dates and display-range changes back to it.
 */
public class EventCalendarFragment extends _AbstractMainFragment implements CalendarGridView.CalendarController
{
    FloatingGroupExpandableListView mListView;
    GestureCalendarGridView mCalendarGridView;
    ImageView arrowLeft, arrowRight, countryIcon, eventcalendar_showMonth_img, categoryInfoIcon;
    TextView countryCode, monthTV;
    LayoutInflater mInflater;
    ChoiceSpinner choiceSpinner;
    List<Country> countryList;
    EventCalendarListAdapter calendarAdapter;
    /**
     * Day the list scrolls to after each schedule reload; it is seeded with today in onCreateView.
     */
    DateTime currentDateTime;
    RelativeLayout eventcalendar_showMonth;

    /**
     * Event types keyed by their key, in response order; that index order is what the category
     * dialog's row positions are resolved against with getValue. The same object is handed to the
     * list adapter and the type adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    IndexedLinkedHashMap<String, EventType> MAP_TYPE = new IndexedLinkedHashMap<>();
    /**
     * Maps a day key, formatted with SCHEDULE_MAP_KEY_FORMAT, to every schedule covering that day;
     * a schedule spanning three days sits in three lists. getView reads it to decide each cell's
     * dots.
     */
    HashMap<String, List<EventSchedule>> scheduleMap = new HashMap<>();
    /**
     * One DailyEvent per day of the grid's underlying month that has events. The list adapter
     * holds this same list object, so it must only be mutated, never reassigned.
     */
    List<DailyEvent> monthEventList = new ArrayList<>();
    /**
     * Flipped by the show-month button; decides which mode the next tap switches to and which
     * arrow image is shown.
     */
    boolean isMonthMode = false;

    /**
     * date4j pattern giving zero-padded year-month-day strings; used for the request dates, the
     * scheduleMap keys and the day comparisons in selectDay.
     */
    static final String SCHEDULE_MAP_KEY_FORMAT = "YYYY-MM-DD";

    /**
     * Each getFragment call builds a fresh instance through newInstance.
     */
    public static FragmentFactory getFragmentFactory()
    {
        return new FragmentFactory()
        {

            @Override
            public Fragment getFragment()
            {
                return newInstance();
            }
        };
    }

    /**
     * Arguments are an empty Bundle; all state is built in onCreateView.
     */
    public static Fragment newInstance()
    {
        EventCalendarFragment fragment = new EventCalendarFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.eventcalendar_fragment, null);
        GALogger.logScreenName(getActivity(), "EventCalendar");
        checkOfficeUpdate();

        // find childs
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(TitleHelper.getTitle("event_calendar"));
        mCalendarGridView = (GestureCalendarGridView) rootView.findViewById(R.id.eventcalendar_calendar_gridview);
        mListView = (FloatingGroupExpandableListView) rootView.findViewById(R.id.eventcalendar_listview);
        arrowLeft = (ImageView) rootView.findViewById(R.id.calendar_view_left_arrow);
        arrowRight = (ImageView) rootView.findViewById(R.id.calendar_view_right_arrow);
        countryIcon = (ImageView) rootView.findViewById(R.id.calendar_view_country_icon);
        countryCode = (TextView) rootView.findViewById(R.id.calendar_view_country_code);
        monthTV = (TextView) rootView.findViewById(R.id.calendar_view_month);
        categoryInfoIcon = (ImageView) rootView.findViewById(R.id.eventcalendar_calendar_categoryinfo);
        eventcalendar_showMonth = (RelativeLayout) rootView.findViewById(R.id.eventcalendar_showMonth);
        eventcalendar_showMonth_img = (ImageView) rootView.findViewById(R.id.eventcalendar_showMonth_img);




        // initialize variables / objects
        mInflater = LayoutInflater.from(getActivity());
        // The spinner is created in code rather than found in the layout; the country icon
        // forwards its clicks to it.
        choiceSpinner = new ChoiceSpinner(getActivity());
        countryList = new ArrayList<Country>();

        //initialize ui
        mCalendarGridView.setCalendarController(this);

        categoryInfoIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showEventCategoryDialog();
            }
        });

        arrowLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only moves the grid; new schedules are requested in onDisplayRangeChanged, not
                // here.
                mCalendarGridView.displayPrevious();
            }
        });

        arrowRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mCalendarGridView.displayNext();
            }
        });

        countryIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                choiceSpinner.performClick();
            }
        });

        // Both the chosen and the list text show the country name, and nothing chosen shows an
        // empty string.
        choiceSpinner.setChoiceSpinnerController(new ChoiceSpinner.ChoiceSpinnerController()
        {
            @Override
            public String getChosenString(Object object)
            {
                Country c = (Country) object;
                return c.name;
            }

            @Override
            public String getChoiceString(Object object)
            {
                Country c = (Country) object;
                return c.name;
            }

            @Override
            public void onChoiceSelected(int pos, Object object)
            {
                Country countryObj = (Country) object;
                // The flag icon URL is built from the session token and the country's filename.
                UrlImageViewHelper.setUrlDrawable(countryIcon, APIService.getCountryIconUrl(getToken(), countryObj.filename));
                countryCode.setText(countryObj.shortcode);

                DateTime startCal = mCalendarGridView.getUnderlyingCalendarRangeStart();
                DateTime endCal = mCalendarGridView.getUnderlyingCalendarRangeEnd();
                // The end is padded by two days past the grid's last day, the same padding used in
                // onDisplayRangeChanged, so both paths request the same range.
                getEventSchedule(countryObj.shortcode, startCal.format(SCHEDULE_MAP_KEY_FORMAT), endCal.plusDays(2).format(SCHEDULE_MAP_KEY_FORMAT));
            }

            @Override
            public void onNothingSelected()
            {
                // do nothing
            }

            @Override
            public void onEmptyListPressed()
            {
                // do nothing
            }

            @Override
            public String getNothingChosenString()
            {
                return "";
            }
        });

        eventcalendar_showMonth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap switches the grid between week and month layout and swaps the arrow
                // image to match.
                if (isMonthMode)
                {
                    mCalendarGridView.showWeekMode();
                    eventcalendar_showMonth_img.setImageResource(R.drawable.calendar_show_month_btn_down);
                    isMonthMode = false;
                }
                else
                {
                    mCalendarGridView.showMonthMode();
                    eventcalendar_showMonth_img.setImageResource(R.drawable.calendar_show_month_btn_up);
                    isMonthMode = true;
                }
            }
        });

        // get remote data
        getEventType();

        // finalize ui
        calendarAdapter = new EventCalendarListAdapter(getActivity(), monthEventList, MAP_TYPE, true);
        mListView.setAdapter(new WrapperExpandableListAdapter(calendarAdapter));

       // for disable the on group click
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Returning true consumes the click, so a group can't be collapsed by tapping;
                // groups are expanded after each schedule load instead.
                return true;
            }
        });

        DateTime today = DateTime.today(TimeZone.getDefault());
        // Seeds the scroll target with today for the first schedule load; onDateSelect replaces it
        // when a date in another month is selected.
        currentDateTime = today;
        mCalendarGridView.selectDate(today, CalendarGridView.CalendarMode.SHOW_MONTH);
        return rootView;
    }

    @Override
    protected boolean isDetailPage()
    {
        return false;
    }

    public void showEventCategoryDialog()
    {
        final Dialog dialog = new Dialog(getActivity(), R.style.NoMarginDialog);
        // Not cancelable, so only the cancel icon or choosing a type closes it; it is pinned to
        // the top at full width.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.calendar_event_filter_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        ListView userdetails_dialog_listview = (ListView) dialog.findViewById(R.id.userdetails_dialog_listview);
        ImageView iv_cancel = (ImageView) dialog.findViewById(R.id.iv_cancel);
        iv_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        userdetails_dialog_listview.setAdapter(new EventCalendarTypeAdapter(getActivity(), new OnStatusChangedListener()
        {
            @Override
            public void OnSuccess(Object object)
            {
               dialog.dismiss();
               // The type adapter reports the tapped row position as an Integer, which is used as
               // an index into MAP_TYPE's order; the adapter rows must follow that order.
               Integer pos = (Integer) object;
                EventType eventType = MAP_TYPE.getValue(pos);

                // The type list gets the whole type map, the chosen type, the current country and
                // the grid's underlying date; a date picked there comes back through the callback
                // and is selected in the grid.
                Fragment fragment = EventCalendarTypeListFragment.newInstance(MAP_TYPE, eventType, (Country) choiceSpinner.getChoiceObject(), mCalendarGridView.getUnderlyingDateTime(), new OnStatusChangedListener()
                {
                    @Override
                    public void OnSuccess(Object object)
                    {
                        DateTime dt = (DateTime) object;
                        mCalendarGridView.selectDate(dt);
                    }
                });
                FragmentHelper.startChildFragment(getActivity(), fragment);
            }
        }, MAP_TYPE));

        dialog.show();
    }

    /**
     * Inflates a new cell on every call. Text colour follows a fixed priority: the selected day is
     * white with its highlight, days outside the underlying month are grey, Sundays are red and
     * all others are black.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, DateTime dt)
    {
        View view = mInflater.inflate(R.layout.eventcalendar_calendar_item, null);
        ImageView calendar_item_event_dot = (ImageView) view.findViewById(R.id.calendar_item_event_dot);
        ImageView calendar_item_holiday_dot = (ImageView) view.findViewById(R.id.calendar_item_holiday_dot);
        ImageView calendar_item_charity_dot = (ImageView) view.findViewById(R.id.calendar_item_charity_dot);
        ImageView calendar_item_entertainment_dot = (ImageView) view.findViewById(R.id.calendar_item_entertainment_dot);
        ImageView calendar_item_seminar_dot = (ImageView) view.findViewById(R.id.calendar_item_seminar_dot);
        ImageView calendar_item_smm_dot = (ImageView) view.findViewById(R.id.calendar_item_smm_dot);
        ImageView calendar_item_multiple_event = (ImageView) view.findViewById(R.id.calendar_item_multiple_event);
        ImageView calendar_item_unknown_event = (ImageView) view.findViewById(R.id.calendar_item_unknown_event);
        ImageView calendar_item_selected = (ImageView) view.findViewById(R.id.calendar_item_selected);
        TextView calendar_item_date = (TextView) view.findViewById(R.id.calendar_item_date);

        calendar_item_date.setText(dt.getDay() + "");

        // These bounds come from the underlying selected date, not from the visible range, so in
        // week or month view the leading and trailing days of neighbouring months turn grey.
        DateTime currentMonthFirstDate = mCalendarGridView.getUnderlyingDateTime().getStartOfMonth();
        DateTime currentMonthLastDate = mCalendarGridView.getUnderlyingDateTime().getEndOfMonth();

        // Checked first, so the selected day keeps its highlight even when it falls in a
        // neighbouring month.
        if(dt.isSameDayAs(mCalendarGridView.getUnderlyingDateTime()))
        {
            calendar_item_selected.setVisibility(View.VISIBLE);
            calendar_item_date.setTextColor(getResources().getColor(R.color.white));
        }
        else if (dt.lt(currentMonthFirstDate) || dt.gt(currentMonthLastDate))
        {
            calendar_item_date.setTextColor(getResources().getColor(R.color.medium_grey));
            calendar_item_selected.setVisibility(View.INVISIBLE);
        }
        else
        {

            // date4j numbers weekdays from 1 for Sunday to 7 for Saturday.
            if (dt.getWeekDay() == 1)
            {
                calendar_item_date.setTextColor(getResources().getColor(R.color.red));
                calendar_item_selected.setVisibility(View.INVISIBLE);
            }
            else
            {
                calendar_item_date.setTextColor(getResources().getColor(R.color.black));
                calendar_item_selected.setVisibility(View.INVISIBLE);
            }
        }
        boolean isHoliday = false, isLunch = false, isCharity = false, isMultiple = false, isEntertainment = false, isSeminar = false, isSMM = false, isUnknown = false;

        // Days with no schedules have no key, so every flag stays false and all dots are hidden.
        if(scheduleMap.get(dt.format(SCHEDULE_MAP_KEY_FORMAT)) != null)
        {
            // Counts the day's schedules that are not Holiday. Only the first comma-separated part
            // of event_category is compared, so "Seminar / Learning,Other" counts as Seminar. "LF
            // working day" lights the holiday dot but, unlike Holiday, adds to this count.
            int eventNoEngAvailabe = 0;
            for (EventSchedule schedule : scheduleMap.get(dt.format(SCHEDULE_MAP_KEY_FORMAT)))
            {
                if(!schedule.event_category.split(",")[0].equals("Holiday"))
                {
                    if(schedule.event_category.split(",")[0].equals("Annual Event/ Social Event"))
                    {
                        isLunch = true;
                        eventNoEngAvailabe++;
                    }
                    else if(schedule.event_category.split(",")[0].equals("Charity / Community Engagement"))
                    {
                        isCharity = true;
                        eventNoEngAvailabe++;
                    }
                    else if(schedule.event_category.split(",")[0].equals("Entertainment / Sport"))
                    {
                        isEntertainment = true;
                        eventNoEngAvailabe++;

                    }
                    else if(schedule.event_category.split(",")[0].equals("Seminar / Learning"))
                    {
                        isSeminar = true;
                        eventNoEngAvailabe++;
                    }
                    else if(schedule.event_category.split(",")[0].equals("SMM/ Town Hall"))
                    {
                        isSMM = true;
                        eventNoEngAvailabe++;

                    }
                    else if(schedule.event_category.split(",")[0].equals("LF working day"))
                    {
                        // shown with the holiday dot
                        isHoliday = true;
                        eventNoEngAvailabe++;
                    }
                    else
                    {
                        isUnknown = true;
                        eventNoEngAvailabe++;
                    }
                }
                else
                {
                    isHoliday = true;
                }
            }
            // More than one counted schedule shows only the multiple icon and hides every other
            // dot, holiday included. For example, Holiday plus Seminar gives a count of 1 and
            // shows both dots. Seminar plus Charity gives 2 and shows only the multiple icon, and
            // so do two Seminars.
            if(eventNoEngAvailabe>1)
            {
                isMultiple = true;
                isHoliday = false;
                isLunch = false;
                isCharity = false;
                isEntertainment = false;
                isSeminar= false;
                isSMM = false;
                isUnknown = false;
            }
        }

        // GONE rather than INVISIBLE, so hidden dots take no space in the cell.
        calendar_item_event_dot.setVisibility(isLunch ? View.VISIBLE : View.GONE);
        calendar_item_holiday_dot.setVisibility(isHoliday ? View.VISIBLE : View.GONE);
        calendar_item_charity_dot.setVisibility(isCharity ? View.VISIBLE : View.GONE);
        calendar_item_entertainment_dot.setVisibility(isEntertainment ? View.VISIBLE : View.GONE);
        calendar_item_seminar_dot.setVisibility(isSeminar ? View.VISIBLE : View.GONE);
        calendar_item_smm_dot.setVisibility(isSMM ? View.VISIBLE : View.GONE);
        calendar_item_unknown_event.setVisibility(isUnknown? View.VISIBLE : View.GONE);
        calendar_item_multiple_event.setVisibility(isMultiple ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onDateSelect(DateTime dateTime)
    {
        // The month title is always in English, whatever the device locale.
        monthTV.setText(dateTime.format("MMMM YYYY", Locale.ENGLISH));
        // currentDateTime is only replaced when the month or year differs, so within one month it
        // keeps the first day selected there. It is what gets scrolled to after each schedule
        // reload.
        if (currentDateTime == null || currentDateTime.getMonth() != dateTime.getMonth()
            || !currentDateTime.getYear().equals(dateTime.getYear()))
        {
            currentDateTime = dateTime;
        }
        // Scrolls the list to that day's group if it has events; otherwise the list stays where it
        // is.
        selectDay(dateTime);
    }

    @Override
    public void onDisplayRangeChanged(DateTime start, DateTime end)
    {
        // Before the country list has loaded there is no choice, so nothing is fetched. The first
        // schedule request then comes from onChoiceSelected.
        Country c = (Country) choiceSpinner.getChoiceObject();
        if (c != null)
        {
            getEventSchedule(c.shortcode, start.format(SCHEDULE_MAP_KEY_FORMAT), end.plusDays(2).format(SCHEDULE_MAP_KEY_FORMAT));
        }

    }

    /**
     * Compares formatted day keys, so the time of day is ignored. It stops at the first matching
     * group and does nothing when the day has no events.
     */
    private void selectDay(DateTime dateTime)
    {
        for ( int i = 0; i < monthEventList.size(); i++ )
        {
            if (monthEventList.get(i).dt.format(SCHEDULE_MAP_KEY_FORMAT).equals(dateTime.format(SCHEDULE_MAP_KEY_FORMAT)))
            {
                mListView.setSelectedGroup(i);
                break;
            }
        }
    }

    @Override
    protected int getSectionForUpdateUI()
    {
        return Constants.SECTION_EVENT_CALENDAR;
    }

    /**
     * Uses DefaultVolleyCallback, unlike the other requests. The response replaces MAP_TYPE's
     * contents. Icons are fetched in the background and attached as bitmaps when each arrives.
     * Countries are requested only after this response, so a failure here stops the whole chain.
     */
    private void getEventType()
    {
        APIService.getEventType(this,  new DefaultVolleyCallback((MainActivity)getActivity(), new DefaultVolleyCallback.OnCallBackListener()
                                   {
                                       @Override
                                       public void onResponse(Object object, String userMessage)
                                       {
                                           MAP_TYPE.clear();
                                           ArrayList<EventType> types = (ArrayList<EventType>) object;
                                           for (final EventType type : types)
                                           {
                                               MAP_TYPE.put(type.key, type);
                                               UrlImageViewHelper.loadUrlDrawable(getActivity(), type.icon, new UrlImageViewCallback()
                                               {

                                                   @Override
                                                   public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache)
                                                   {
                                                       // Looks up the entry by key when the bitmap arrives
                                                       // and stores the bitmap on it.
                                                       EventType tmp = MAP_TYPE.get(type.key);
                                                       tmp.icon_bitmap = loadedBitmap;
                                                       MAP_TYPE.put(type.key, tmp);
                                                   }
                                               });
                                           }
                                           getCountryList();
                                       }
                                   }
        ), getToken());
    }

    /**
     * Each successful response discards all earlier schedule data and rebuilds both structures
     * from this response alone. Dates are passed as strings in SCHEDULE_MAP_KEY_FORMAT.
     */
    private void getEventSchedule(String country, String startDate, String endDate)
    {
        APIService.getEventSchedule(this, new APIService.VolleyCallback()
        {
            @Override
            public void onResponse(Object respObj, String userMessage)
            {
                GetEventScheduleResponse response = (GetEventScheduleResponse) respObj;
                scheduleMap.clear();
                monthEventList.clear();
                // The grid is redrawn once right after clearing and again after rebuilding.
                mCalendarGridView.refreshCalendar();

                // Captured once per response; monthEventList is limited to this month, while
                // scheduleMap covers the whole fetched range.
                DateTime underlyingDt = mCalendarGridView.getUnderlyingDateTime();
                for (EventSchedule s : response.list)
                {
                    if (DateTime.isParseable(s.start_date) && DateTime.isParseable(s.end_date))
                    {
                        DateTime start = new DateTime(s.start_date);
                        DateTime end = new DateTime(s.end_date);
                        // An end with any non-zero hour, minute or second is pushed to the end of
                        // its day so that day is included; a midnight end is exclusive. For
                        // example, a start on day 10 at midnight and an end on day 12 at midnight
                        // cover days 10 and 11. An end on day 12 at 09:30 also covers day 12.
                        if (end.getMinute() != 0 || end.getHour() != 0 || end.getSecond() != 0)
                        {
                            end = end.getEndOfDay();
                        }

                        // Steps one calendar day at a time from the start, keeping the start's
                        // time of day, while before the end.
                        for (DateTime dt = start; dt.lt(end); dt = dt.plusDays(1))
                        {
                            String keyString = dt.format(SCHEDULE_MAP_KEY_FORMAT);
                            if (!scheduleMap.containsKey(keyString))
                            {
                                scheduleMap.put(keyString, new ArrayList<EventSchedule>());
                            }
                            scheduleMap.get(keyString).add(s);

                            // month event list
                            if ((dt.isSameDayAs(underlyingDt.getStartOfMonth()) || dt.gteq(underlyingDt.getStartOfMonth()))
                                && dt.lt(underlyingDt.getEndOfMonth()))
                            {
                                // Scans all groups for one with the same day key. New days are
                                // appended in the order they are first met, so groups follow the
                                // response order, not necessarily date order.
                                int groupIndex = -1;
                                for (int i = 0; i < monthEventList.size(); i++)
                                {
                                    DailyEvent dailyEvent = monthEventList.get(i);
                                    if (keyString.equals(dailyEvent.dt.format(SCHEDULE_MAP_KEY_FORMAT)))
                                    {
                                        groupIndex = i;
                                    }
                                }

                                if (groupIndex < 0)
                                {
                                    DailyEvent de = new DailyEvent();
                                    de.dt = dt;
                                    de.eventList.add(s);
                                    monthEventList.add(de);
                                }
                                else
                                {
                                    monthEventList.get(groupIndex).eventList.add(s);
                                }
                            }
                        }
                    }
                }

                mCalendarGridView.refreshCalendar();
                closeLoadingDialog();
                // The adapter is notified before expanding, then every group is expanded because
                // taps can't do it.
                calendarAdapter.notifyDataSetChanged();


                for (int i = 0; i < monthEventList.size(); i++)
                {
                    mListView.expandGroup(i);
                }

                // Posted as a later main-thread message, so the scroll runs after this callback
                // returns and the list has taken its new data and expanded groups.
                Handler handler = new Handler();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        selectDay(currentDateTime);
                    }
                });
            }

            @Override
            public void onError(String userMessage, int errorCode)
            {
                // The loading dialog is closed on any error; only this code gets further handling.
                closeLoadingDialog();
                // 103: login expired
                if (errorCode == 103)
                {
                    showLoginExpired();
                }
            }

            @Override
            public void onRequestStart()
            {
                // Shown at request start and closed in both onResponse and onError.
                showLoadingDialog(false);
            }
        }, getToken(), country, startDate, endDate, null, null );
    }

    /**
     * Replaces the list contents and hands them to the spinner. It then selects the country whose
     * shortcode matches the profile's country_code, or position 0 when none matches. An empty
     * response leaves no choice, so onDisplayRangeChanged fetches nothing.
     */
    private void getCountryList()
    {
        APIService.getCountry(this, new APIService.VolleyCallback()
        {
            @Override
            public void onResponse(Object respObj, String userMessage)
            {
                GetCountryResponse response = (GetCountryResponse) respObj;

                countryList.clear();
                countryList.addAll(response.list);

                choiceSpinner.setContentList(countryList);
                if (countryList.size() > 0)
                {
                    int defaultPosition = 0;
                    for (int i = 0; i < countryList.size(); i++)
                    {
                        Country country = countryList.get(i);
                        // The first match wins.
                        if (country.shortcode.equals(getProfileResponse().userDetail.country_code))
                        {
                            Log("country: " + country.name);
                            defaultPosition = i;
                            break;
                        }
                    }

                    choiceSpinner.setChoice(defaultPosition);
                }
            }

            @Override
            public void onError(String userMessage, int errorCode)
            {
                // 103: login expired
                if (errorCode == 103)
                {
                    showLoginExpired();
                }
            }

            // No loading dialog is shown for the country request.
            @Override
            public void onRequestStart()

            {
            }
        }, getToken());

    }
}
