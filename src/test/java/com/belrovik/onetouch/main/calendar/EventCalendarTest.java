/*
 * Drives the event calendar. The test pages to the month of the seeded events and taps a day so
 * that its events scroll to the top of the list. It then switches country through a dialog and
 * checks the day dots and markers. Next it opens a category from the info dialog and taps one of
 * that category's events, which leads back to the calendar on the event's day. dayCell finds a
 * day's grid cell by its label, tapDay and tapRow turn a found view into an item click with
 * matching position and id, and groupRow converts a group index into a flat list position for
 * scroll checks.
 */
package com.belrovik.onetouch.main.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TimeZone;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.rowShowing;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class EventCalendarTest {

    /**
     * Ben's country (Hong Kong) in December 2026: a tapped day's events come to the top of the
     * list. Then Spain's month, and Spain's seminars of the year, one of which picks its day.
     */
    @Test
    public void monthOfACountryAndItsEvents() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Calendar");
        waitFor(() -> current(main) instanceof EventCalendarFragment && current(main).getView() != null);
        final EventCalendarFragment calendar = (EventCalendarFragment) current(main);
        // The country code comes from the user's profile and is only set once it has loaded.
        waitFor(() -> "HK".equals(calendar.countryCode.getText().toString()));
        // the seeded events are in December 2026
        while (!"December 2026".equals(calendar.monthTV.getText().toString())) {
            // The direction is chosen once per step. If today is after the last day of the target
            // month the test pages back, otherwise it pages forward, until the label matches.
            boolean later = DateTime.today(TimeZone.getDefault()).gt(new DateTime("2026-12-31"));
            (later ? calendar.arrowLeft : calendar.arrowRight).performClick();
        }
        // The seeded month holds four events.
        waitFor(() -> calendar.monthEventList.size() == 4);

        tapDay(calendar.mCalendarGridView, "19");
        // Tapping the day scrolls the list so that the day's group is the first one visible. Here
        // that is group 1, the second group.
        waitFor(() -> calendar.mListView.getFirstVisiblePosition() == groupRow(calendar.mListView, 1));
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Christmas Charity Run") && texts.contains("Victoria Park"));
        assertFalse(texts.toString(), texts.contains("Year-end Town Hall"));
        // Day 22 holds more than one event in this country, so its multiple-event marker shows.
        assertEquals(View.VISIBLE, dayCell(calendar.mCalendarGridView, "22").findViewById(R.id.calendar_item_multiple_event).getVisibility());

        calendar.countryIcon.performClick();
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list may not have laid out its rows yet, so tapRow builds them through the
        // adapter.
        tapRow(countries.getListView(), R.id.globaloffices_item_type, "Spain");
        // Spain's month has as many events as Hong Kong's: wait for its dots, not for the count
        waitFor(() -> "ES".equals(calendar.countryCode.getText().toString()) && calendar.monthEventList.size() == 4
                && dayCell(calendar.mCalendarGridView, "18").findViewById(R.id.calendar_item_event_dot).getVisibility() == View.VISIBLE);
        // Day 25 in Spain is marked as a holiday.
        assertEquals(View.VISIBLE, dayCell(calendar.mCalendarGridView, "25").findViewById(R.id.calendar_item_holiday_dot).getVisibility());
        // Spain's day 22 does not hold several events, so the marker that showed for the first
        // country is hidden.
        assertEquals(View.GONE, dayCell(calendar.mCalendarGridView, "22").findViewById(R.id.calendar_item_multiple_event).getVisibility());
        tapDay(calendar.mCalendarGridView, "18");
        waitFor(() -> calendar.mListView.getFirstVisiblePosition() == groupRow(calendar.mListView, 2));
        texts = Screens.visibleTexts(main);
        // The time range text uses a lowercase month and 12-hour times.
        assertTrue(texts.toString(), texts.contains("Cena de Navidad") && texts.contains("18 dec 2026 08:00 pm - 18 dec 2026 11:30 pm"));

        calendar.categoryInfoIcon.performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView typeList = types.findViewById(R.id.userdetails_dialog_listview);
        // The info dialog lists six categories.
        waitFor(() -> typeList.getChildCount() == 6);
        rowShowing(typeList, R.id.calendar_info_item_name, "Seminar / Learning").performClick();
        waitFor(() -> current(main) instanceof EventCalendarTypeListFragment
                && ((EventCalendarTypeListFragment) current(main)).dailyEventList.size() > 0);
        texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Seminar / Learning") && texts.contains("Quality Day and Padel"));
        // Events from other categories, and a seminar of the first country, must be absent from
        // Spain's seminar list.
        assertFalse(texts.toString(), texts.contains("Cena de Navidad") || texts.contains("Sourcing Compliance Seminar"));
        ExpandableListView yearList = current(main).getView().findViewById(R.id.lv_event);
        // The row at flat position 1 is tapped, and its event picks the calendar's day.
        yearList.performItemClick(yearList.getChildAt(1), 1, yearList.getItemIdAtPosition(1));
        waitFor(() -> current(main) == calendar);
        // The calendar has moved to that event's date.
        assertEquals("2026-12-10", calendar.mCalendarGridView.getUnderlyingDateTime().format("YYYY-MM-DD"));
    }

    /**
     * Each earlier group that is expanded adds its children to the flat position. For example,
     * group 1 with three rows shown under group 0 sits at flat position 4.
     */
    private static int groupRow(ExpandableListView list, int group) {
        return list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
    }

    /**
     * Matching starts at child 7, so the first seven cells are never considered. The first later
     * cell with the label wins, so a label repeated further down is never reached.
     */
    private static View dayCell(GridView grid, String day) {
        for (int i = 7; i < grid.getChildCount(); i++) {
            if (day.equals(((TextView) grid.getChildAt(i).findViewById(R.id.calendar_item_date)).getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no day " + day);
    }

    /** Taps the day's cell as a finger does. */
    private static void tapDay(GridView grid, String day) {
        View cell = dayCell(grid, day);
        // The position is taken from the cell itself, so the click reports the same position and
        // id that a real touch would.
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }

    /** Taps the row of the list that shows the text, as a finger taps a choice. */
    private static void tapRow(ListView list, int id, String shown) {
        // getView with a null convertView builds a fresh row for every index, so the search also
        // reaches rows that are not on screen. That fresh row is the view passed to the click.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shown.equals(((TextView) row.findViewById(id)).getText().toString())) {
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no row " + shown);
    }
}
