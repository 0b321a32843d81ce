/*
 * Shows a user's team movements as a calendar grid with a grouped list below it. getTeamMovement
 * loads movements and events, fills MAP_DATE_TEAM_FULL and the holiday and SMM day lists, then
 * selects today and moves to today's month. A month or week change rebuilds list_for_gv for the
 * grid and list_for_lv for the list. Both adapters hold these same list objects, so each rebuild
 * clears and refills them in place and then calls notifyDataSetChanged. Swipes on the grid switch
 * between month and week mode and step the period, and tapping a day lists only the movements
 * covering that day.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.team_movement_calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.GetTeamMovementResponse;
import com.belrovik.onetouch.common.model.internal.TeamMovement;
import com.belrovik.onetouch.common.model.internal.TeamMovementEvent;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.DefaultVolleyCallback;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.wrapper.MyGestureDetector;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main._AbstractMainFragment;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TeamMovementCalendarFragment extends _AbstractMainFragment {

    public static final int ETRAVEL_COLOR = Color.rgb(55,113,171);
    public static final int ELEAVE_COLOR = Color.rgb(115,193,73);

    /**
     * Taken once, when the fragment is created, in the device's default time zone. A screen left
     * open past midnight keeps the earlier day as today.
     */
    final DateTime DT_TODAY = DateTime.today(TimeZone.getDefault());

    public static final String ETRAVEL_KEY = "etravel";
    public static final String ELEAVE_KEY = "eleave";
    /**
     * A date4j pattern giving a four-digit year, two-digit month and two-digit day joined by
     * dashes. Every day key in the map and the holiday and SMM lists uses it, so a grid cell
     * matches its entries by plain string equality.
     */
    static final String DATE_FORMAT = "YYYY-MM-DD";

    /**
     * Maps a day key to every movement whose start-to-end range covers that day. A movement
     * lasting three days appears in three lists. The LinkedHashMap keeps insertion order, which
     * later decides the order of the month summary groups.
     */
    Map<String, List<TeamMovement>> MAP_DATE_TEAM_FULL = new LinkedHashMap<>();
    /**
     * Day keys with no duplicates. The grid adapter receives this list and the SMM list below, so
     * both are cleared and refilled in place rather than replaced.
     */
    List<String> LIST_OF_HOLIDAY_FULL = new ArrayList<>();
    List<String> LIST_OF_SMM_FULL = new ArrayList<>();
    /**
     * One entry per grid cell, in whole weeks running Sunday to Saturday, because date4j numbers
     * weekdays from 1 for Sunday to 7 for Saturday.
     */
    List<TeamMovementByDateTime> list_for_gv = new ArrayList<>();
    /**
     * One group per start date. In the month summary it holds movements overlapping the selected
     * month; after a day tap it holds the movements covering that day.
     */
    List<TeamMovementByDateTime> list_for_lv = new ArrayList<>();

    /**
     * Holds a full date, not only a month. In week mode the shown week is the one containing this
     * day.
     */
    DateTime selected_month;
    DateTime selected_date;
    /**
     * True shows the whole month in the grid; false shows only the week containing selected_month.
     */
    boolean isMonthMode = true;
    String userId;

    ImageView iv_category_info;
    ImageView iv_month_left_arrow;
    TextView tv_month;
    ImageView iv_month_right_arrow;
    TextView tv_show_all;
    GridView gv_calendar;

    ImageView iv_mode_bg;
    ImageView iv_mode_img;
    FloatingGroupExpandableListView lv_calendar;

    TeamMovementCalendarGridViewAdapter _GridViewAdapter;
    TeamMovementCalendarListViewAdapter _ListViewAdapter;

    /**
     * userId is set directly on the new fragment and is later sent with the team movement request.
     */
    public static Fragment newInstance(String userId) {
        Fragment mainFragment = new TeamMovementCalendarFragment();
        ((TeamMovementCalendarFragment)mainFragment).userId = userId;
        return mainFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.team_movement_calendar_fragment, null);
        GALogger.logScreenName(getActivity(), "TeamMovement");

        // Order matters: views are found first, then init_view builds the adapters, and only then
        // is data requested, because the response callback uses both adapters.
        findViewById(rootView);
        init_view();
        init_data();

        return rootView;
    }

    protected void findViewById(ViewGroup root) {
        iv_category_info = (ImageView) root.findViewById(R.id.iv_category_info);
        iv_month_left_arrow = (ImageView) root.findViewById(R.id.iv_month_left_arrow);
        tv_month = (TextView) root.findViewById(R.id.tv_month);
        iv_month_right_arrow = (ImageView) root.findViewById(R.id.iv_month_right_arrow);
        tv_show_all = (TextView) root.findViewById(R.id.tv_show_all);
        gv_calendar = (GridView) root.findViewById(R.id.gv_calendar);
        iv_mode_bg = (ImageView) root.findViewById(R.id.iv_mode_bg);
        iv_mode_img = (ImageView) root.findViewById(R.id.iv_mode_img);
        lv_calendar = (FloatingGroupExpandableListView) root.findViewById(R.id.lv_calendar);
    }

    protected void init_view() {
        iv_category_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_category_info_dialog();
            }
        });
        iv_month_left_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month_minus_one();
            }
        });
        iv_month_right_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                month_plus_one();
            }
        });
        tv_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update_list_for_lv();
            }
        });
        iv_mode_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_mode_bg_onclick();
            }
        });
        // The grid adapter gets the fragment's own list objects. Later updates therefore only need
        // notifyDataSetChanged, not a new adapter.
        _GridViewAdapter = new TeamMovementCalendarGridViewAdapter(getActivity(), list_for_gv, LIST_OF_HOLIDAY_FULL, LIST_OF_SMM_FULL);
        gv_calendar.setAdapter(_GridViewAdapter);
        // Swiping up leaves month mode for the week view and swiping down returns to it. Left and
        // right step back or forward by a month or a week, depending on the mode.
        final MyGestureDetector myGestureDetector = new MyGestureDetector(getContext());
        myGestureDetector.setOnGestureChangedListener(new MyGestureDetector.OnGestureChangedListener() {
            @Override
            public void OnUp() {
                if (isMonthMode) {
                    setMonthMode(false);
                }
            }

            @Override
            public void OnDown() {
                if (!isMonthMode) {
                    setMonthMode(true);
                }
            }

            @Override
            public void OnLeft() {
                if (isMonthMode) {
                    month_minus_one();
                } else {
                    week_minus_one();
                }
            }

            @Override
            public void OnRight() {
                if (isMonthMode) {
                    month_plus_one();
                } else {
                    week_plus_one();
                }
            }
        });
        final GestureDetector gestureDetector = new GestureDetector(getContext(), myGestureDetector);
        gv_calendar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gv_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a non-null date from the adapter is treated as a selection.
                DateTime dt = _GridViewAdapter.getItem(position);
                if (dt != null) on_date_selected(dt);
            }
        });

        _ListViewAdapter = new TeamMovementCalendarListViewAdapter(getActivity(), list_for_lv);
        lv_calendar.setAdapter(new WrapperExpandableListAdapter(_ListViewAdapter));
        // Returning true consumes group taps, so groups cannot be collapsed or expanded by the
        // user. Expansion happens only through expandGroup in the month summary.
        lv_calendar.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    private void show_category_info_dialog() {
        new CategoryInfoDialog(getActivity()).show();

    }

    /**
     * A week step moves selected_month by seven days and goes through on_month_changed, which also
     * rebuilds the month list. For example, from the 30th of a 30-day month plus seven days lands
     * on the 7th of the next month.
     */
    protected void week_minus_one() {
        on_month_changed(selected_month.minus(0, 0, 7, 0, 0, 0, 0, DateTime.DayOverflow.FirstDay));
    }

    protected void week_plus_one() {
        on_month_changed(selected_month.plus(0, 0, 7, 0, 0, 0, 0, DateTime.DayOverflow.LastDay));
    }

    /**
     * LastDay clamps an overflowing day to the end of the target month, so the 31st minus one
     * month gives the last day of a 30-day month instead of rolling forward.
     */
    protected void month_minus_one() {
        on_month_changed(selected_month.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay));
    }

    protected void month_plus_one() {
        on_month_changed(selected_month.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay));
    }

    /**
     * The mode image is selected in week mode. Only the grid is rebuilt here; the list below is
     * left as it was.
     */
    public void setMonthMode(boolean monthMode) {
        isMonthMode = monthMode;
        iv_mode_img.setSelected(!isMonthMode);
        update_list_for_gv();
    }

    private void iv_mode_bg_onclick() {
        setMonthMode(!isMonthMode);
    }

    /**
     * Height is the indicator row plus one day row for every full seven cells after the first
     * seven. With 42 cells, l is 35 and five day rows are added. With 7 cells in week mode, none
     * are added.
     */
    private void update_gridview_height() {
        int height = (int) getContext().getResources().getDimension(R.dimen.calendar_indicator_grid_height);

        int l = _GridViewAdapter.getCount() - 7;
        height += l / 7  * ((int) getContext().getResources().getDimension(R.dimen.team_movement_day_grid_height));

        gv_calendar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    protected void init_data() {
        getTeamMovement();
    }

    private void getTeamMovement() {

        // The callback casts the result to GetTeamMovementResponse and does not examine the error
        // argument. The maps are filled before any date is selected, so the views read complete
        // data.
        APIService.getTeamMovement(this, new DefaultVolleyCallback((MainActivity) getActivity(), new DefaultVolleyCallback.OnCallBackListener() {
            @Override
            public void onResponse(Object object, String error) {
                GetTeamMovementResponse r = (GetTeamMovementResponse) object;
                update_MAP_DATE_TEAM_FULL(r.team_movement);
                update_LIST_OF_HOLIDAY_FULL_and_LIST_OF_SMM_FULL(r.event);
                // On first load selected_month is still null, so this only fills the day list.
                // on_month_changed then clears that list and posts the month summary, which is
                // what ends up shown.
                on_date_selected(DT_TODAY);
                on_month_changed(DT_TODAY);
            }
        }), getToken(), userId);
    }

    /**
     * Movements with an unparseable start or end date are skipped and get no event_id. Each day
     * from start to end inclusive gets the movement. If the end is before the start, no day is
     * added.
     */
    private void update_MAP_DATE_TEAM_FULL(List<TeamMovement> list_team_movements) {
        MAP_DATE_TEAM_FULL.clear();

        int event_id = 0;
        for (TeamMovement t: list_team_movements) {
            if (!DateTime.isParseable(t.start_date)) continue;
            if (!DateTime.isParseable(t.end_date)) continue;

            // The ids restart at 0 on every load and are unique within it. The month summary uses
            // them to list a movement once, even though it sits under several day keys.
            t.event_id = event_id ++;

            DateTime dt_start_date = new DateTime(t.start_date);
            DateTime dt_end_date = new DateTime(t.end_date);
            while (dt_start_date.lteq(dt_end_date)) {
                String date = dt_start_date.format(DATE_FORMAT);
                if (!MAP_DATE_TEAM_FULL.containsKey(date)) {
                    MAP_DATE_TEAM_FULL.put(date, new ArrayList<TeamMovement>());
                }
                MAP_DATE_TEAM_FULL.get(date).add(t);
                dt_start_date = dt_start_date.plusDays(1);
            }
        }
    }

    /**
     * Only events whose category equals Holiday or SMM/ Town Hall, ignoring case, are used; all
     * others are ignored. Duplicates are avoided by a linear indexOf search.
     */
    private void update_LIST_OF_HOLIDAY_FULL_and_LIST_OF_SMM_FULL(List<TeamMovementEvent> events) {
        LIST_OF_HOLIDAY_FULL.clear();
        LIST_OF_SMM_FULL.clear();

        for (TeamMovementEvent tme: events) {
            if (tme.event_category.equalsIgnoreCase("Holiday")) {
                DateTime dt_start_date = new DateTime(tme.start_date);
                // end date is exclusive: step back one second so the last day is not counted
                DateTime dt_end_date = new DateTime(tme.end_date).minus(0,0,0,0,0,1,0, DateTime.DayOverflow.FirstDay);
                // With a start on the 10th and an end on the 11th, the end becomes the 10th at
                // 23:59:59, so only the 10th is added.
                while (dt_start_date.lteq(dt_end_date)) {
                    String date = dt_start_date.format(DATE_FORMAT);
                    if (LIST_OF_HOLIDAY_FULL.indexOf(date) < 0) {
                        LIST_OF_HOLIDAY_FULL.add(date);
                    }
                    dt_start_date = dt_start_date.plusDays(1);
                }
            } else if (tme.event_category.equalsIgnoreCase("SMM/ Town Hall")) {
                DateTime dt_start_date = new DateTime(tme.start_date);
                DateTime dt_end_date = new DateTime(tme.end_date).minus(0, 0, 0, 0, 0, 1, 0, DateTime.DayOverflow.FirstDay);
                while (dt_start_date.lteq(dt_end_date)) {
                    String date = dt_start_date.format(DATE_FORMAT);
                    if (LIST_OF_SMM_FULL.indexOf(date) < 0) {
                        LIST_OF_SMM_FULL.add(date);
                    }
                    dt_start_date = dt_start_date.plusDays(1);
                }
            }
        }
    }

    /**
     * Each cell's list is the map entry for its day, which is null when no movement covers that
     * day. cal_is_duration is then run on it.
     */
    private void update_list_for_gv() {
        list_for_gv.clear();

        DateTime _start;
        DateTime _end;

        if (isMonthMode) {
            _start = selected_month.getStartOfMonth();
            // Walks back to Sunday. If the month starts on a Wednesday (weekday 4), the start
            // moves back three days.
            _start = _start.minusDays(_start.getWeekDay() - 1);
            _end = selected_month.getEndOfMonth();
            _end = _end.plusDays(7 - _end.getWeekDay());
        } else {
            // In week mode, selected_month is the anchor, and the grid spans the Sunday to the
            // Saturday around it.
            int selected_date_week_day = selected_month.getWeekDay();
            _start = selected_month.minusDays(selected_date_week_day - 1);
            _end = selected_month.plusDays(7 - selected_date_week_day);
        }
        while (_start.lteq(_end)) {
            String _date = _start.format(DATE_FORMAT);
            TeamMovementByDateTime tbd = new TeamMovementByDateTime();
            tbd.dateTime = _start;
            tbd.list = MAP_DATE_TEAM_FULL.get(_date);
            tbd.cal_is_duration();
            list_for_gv.add(tbd);

            _start = _start.plusDays(1);
        }

        _GridViewAdapter.notifyDataSetChanged();
        // Runs after the notify, so the height is computed from the new cell count.
        update_gridview_height();
    }

    /**
     * Empties the list at once, then builds the month summary in a message posted to the current
     * thread's looper, so it runs after the current call returns. The show-all control also uses
     * this to restore the month view after a day tap.
     */
    private void update_list_for_lv() {
        list_for_lv.clear();
        _ListViewAdapter.notifyDataSetChanged();

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Map<String, List<TeamMovement>> map = new LinkedHashMap<>();
                List<Integer> summarized_id = new ArrayList<>();
                for (String _date : MAP_DATE_TEAM_FULL.keySet()) {
                    List<TeamMovement> list = MAP_DATE_TEAM_FULL.get(_date);
                    for (TeamMovement t : list) {
                        // Skips a movement already added under an earlier day key.
                        if (summarized_id.indexOf(t.event_id) >= 0) continue;

                        DateTime start_date = new DateTime(t.start_date);
                        DateTime end_date = new DateTime(t.end_date);

                        DateTime startDateOfMonth = selected_month.getStartOfMonth();
                        DateTime endDateOfMonth = selected_month.getEndOfMonth();
                        // Includes a movement if it starts in the month, ends in it, or spans it.
                        // The start-of-day and end-of-day comparisons also catch dates that carry
                        // a time part. A movement from the 28th of the previous month to the 3rd
                        // qualifies because its end falls in the month.
                        if (start_date.gteq(startDateOfMonth) && start_date.lteq(endDateOfMonth)
                                || end_date.gteq(startDateOfMonth) && end_date.lteq(endDateOfMonth)

                                || start_date.lteq(startDateOfMonth) && end_date.gteq(endDateOfMonth)
                                || start_date.equals(startDateOfMonth) && end_date.gteq(endDateOfMonth)

                                || start_date.getStartOfDay().gteq(startDateOfMonth) && start_date.getStartOfDay().lteq(endDateOfMonth)
                                || start_date.getStartOfDay().gteq(startDateOfMonth) && end_date.getEndOfDay().lteq(endDateOfMonth)
                                || start_date.getStartOfDay().lteq(startDateOfMonth) && end_date.getEndOfDay().gteq(endDateOfMonth)
                        ) {

                            // The group key is the movement's own start date, so the 28th-to-3rd
                            // example is grouped under the previous month's 28th.
                            String start_date_str = start_date.format(DATE_FORMAT);
                            if (!map.containsKey(start_date_str)) {
                                map.put(start_date_str, new ArrayList<TeamMovement>());
                            }
                            map.get(start_date_str).add(t);

                            summarized_id.add(t.event_id);
                        }
                    }
                }

                for (String _date : map.keySet()) {
                    TeamMovementByDateTime tbd = new TeamMovementByDateTime();
                    tbd.dateTime = new DateTime(_date);
                    tbd.list = map.get(_date);
                    list_for_lv.add(tbd);
                }
                _ListViewAdapter.notifyDataSetChanged();

                // Only when today's month is shown: every group is expanded, and the first group
                // holding a movement that covers today is selected. If no group has one, the group
                // count is passed instead.
                if (isInCurrentMonth()) {
                    int expand_index = -1;
                    for (int _i = 0; _i < list_for_lv.size(); _i++) {
                        lv_calendar.expandGroup(_i);

                        if (expand_index < 0) {
                            TeamMovementByDateTime tmd = list_for_lv.get(_i);
                            for (TeamMovement tm: tmd.list) {
                                DateTime start_date = new DateTime(tm.start_date);
                                DateTime end_date = new DateTime(tm.end_date);
                                if (start_date.lteq(DT_TODAY) && end_date.gteq(DT_TODAY)) {
                                    expand_index = _i;
                                }
                            }
                        }
                    }
                    lv_calendar.setSelectedGroup(expand_index < 0? list_for_lv.size():expand_index);
                }
            }
        });
    }

    /**
     * Builds the list synchronously. It groups the day's movements by their start_date string
     * exactly as received, and leaves the groups unexpanded.
     */
    private void update_list_for_lv(DateTime date) {
        list_for_lv.clear();
        _ListViewAdapter.notifyDataSetChanged();

        Map<String, List<TeamMovement>> map = new LinkedHashMap<>();
        List<TeamMovement> list = MAP_DATE_TEAM_FULL.get(date.format(DATE_FORMAT));
        if (list != null) {
            for (TeamMovement t : list) {
                String start_date = t.start_date;
                if (!map.containsKey(start_date)) {
                    map.put(start_date, new ArrayList<TeamMovement>());
                }
                map.get(start_date).add(t);
            }
        }
        for (String _date: map.keySet()) {
            TeamMovementByDateTime tbd = new TeamMovementByDateTime();
            tbd.dateTime = new DateTime(_date);
            tbd.list = map.get(_date);
            list_for_lv.add(tbd);
        }

        _ListViewAdapter.notifyDataSetChanged();
    }

    protected void on_date_selected(DateTime select_date) {
        selected_date = select_date;
        _GridViewAdapter.update_selected_date(select_date);
        // Compares only the month number with the shown month. A tap in a different month first
        // switches the grid and the month summary to it.
        if (selected_month != null && selected_month.getMonth() != select_date.getMonth()) {
            on_month_changed(select_date);
            // The month summary is rebuilt in a posted message, so the day's list is posted after it.
            final DateTime day = select_date;
            // Posted after the summary's own posted message, so the day's list replaces the
            // summary rather than being wiped by it.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    update_list_for_lv(day);
                }
            });
            return;
        }
        update_list_for_lv(selected_date);
    }

    protected void on_month_changed(DateTime select_date) {
        // Set first, because the grid, the list and the month title all read selected_month.
        selected_month = select_date;
        update_list_for_gv();
        update_list_for_lv();
        _GridViewAdapter.update_selected_month(selected_month);
        // The month name is always English, whatever the device locale.
        tv_month.setText(selected_month.format("MMMM YYYY", Locale.ENGLISH));
    }

    private boolean isInCurrentMonth() {
        // Both month and year must match today, so the same month in another year does not count
        // as current.
        return selected_month.getMonth().equals(DT_TODAY.getMonth()) && selected_month.getYear().equals(DT_TODAY.getYear());
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_TEAM_MOVEMENT_CALENDAR;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

}
