/*
 * Opens the team movement calendar from the profile summary and steps month by month to the month
 * that holds a colleague's leave. It taps a day before the leave, which must not list him, and a
 * day inside it, which must show his leave row and a leave line in the grid cell. Cells are found
 * among the grid's visible children through the calendar adapter and tapped as item clicks.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.team_movement_calendar;

import android.view.View;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.TimeZone;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TeamMovementCalendarFragmentTest {

    /** Amy's team calendar: a day of Ben's year-end leave lists him, a day before it lists no one. */
    @Test
    public void aDayOfBensLeaveListsHim() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        clickText(main, "Profile");
        waitFor(() -> main.findViewById(R.id.view_summary) != null && main.findViewById(R.id.view_summary).isShown());
        main.findViewById(R.id.view_summary).performClick();
        waitFor(() -> visibleTexts(main).contains("Team Movement"));
        clickText(main, "Team Movement");
        // Waiting on selected_month keeps the loop below from reading the month label before the
        // calendar has set it.
        waitFor(() -> current(main) instanceof TeamMovementCalendarFragment && ((TeamMovementCalendarFragment) current(main)).selected_month != null);
        final TeamMovementCalendarFragment calendar = (TeamMovementCalendarFragment) current(main);
        // Ben's leave is from 28 to 31 December 2026
        while (!"December 2026".equals(calendar.tv_month.getText().toString())) {
            // The direction depends on today: when the run date is past the target month's last
            // day the calendar steps back, otherwise forward, so the loop ends from either side.
            boolean later = DateTime.today(TimeZone.getDefault()).gt(new DateTime("2026-12-31"));
            (later ? calendar.iv_month_left_arrow : calendar.iv_month_right_arrow).performClick();
            // An always-true waitFor serves as a pause so each click settles before the label is
            // read again.
            waitFor(() -> true);
        }

        tapDay(calendar, "2026-12-17");
        waitFor(() -> true);
        assertFalse(visibleTexts(main).toString(), bensRowShown(main));

        tapDay(calendar, "2026-12-29");
        waitFor(() -> bensRowShown(main));
        List<String> texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Ben Lau\nAnnual Leave: 28 Dec 2026 - 31 Dec 2026") && texts.contains("Monday"));
        View leaveLine = dayCell(calendar, "2026-12-29").findViewById(R.id.view_leave_line);
        assertTrue(leaveLine.getVisibility() == View.VISIBLE);
    }

    private static boolean bensRowShown(MainActivity main) {
        for (String text : visibleTexts(main)) {
            if (text.startsWith("Ben Lau")) {
                return true;
            }
        }
        return false;
    }

    private static View dayCell(TeamMovementCalendarFragment calendar, String date) {
        for (int i = 0; i < calendar.gv_calendar.getChildCount(); i++) {
            // Child index i counts from the first visible cell, so the adapter position is that
            // offset plus i. Only on-screen cells are searched, so the whole month must fit on
            // screen.
            int position = calendar.gv_calendar.getFirstVisiblePosition() + i;
            DateTime day = calendar._GridViewAdapter.getItem(position);
            // Blank padding cells give a null item and are skipped; date4j's YYYY-MM-DD pattern
            // yields the same form as the date argument.
            if (day != null && date.equals(day.format("YYYY-MM-DD"))) {
                return calendar.gv_calendar.getChildAt(i);
            }
        }
        throw new AssertionError("no day " + date);
    }

    /** Taps the day's cell as a finger does. */
    private static void tapDay(TeamMovementCalendarFragment calendar, String date) {
        View cell = dayCell(calendar, date);
        int position = calendar.gv_calendar.getPositionForView(cell);
        // performItemClick with the cell's position and id goes through the grid's item click
        // listener, which a plain click on the cell would not reach.
        calendar.gv_calendar.performItemClick(cell, position, calendar.gv_calendar.getItemIdAtPosition(position));
    }
}
