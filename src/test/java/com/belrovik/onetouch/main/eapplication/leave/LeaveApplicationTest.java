/*
 * Robolectric tests that fill in the leave form, confirm its summary, and then check what the app
 * shows and what the portal stores. One test applies for three working days of annual leave,
 * follows the leave into the History tab and narrows that list with the type filter. The other
 * applies by the hour and checks that the hours are turned into a fraction of a day. openForm and
 * the local sub helper find the form as the current section's child fragment. Every step waits on
 * a predicate, so each click meets the screen it expects.
 */
package com.belrovik.onetouch.main.eapplication.leave;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.leave.revamp.LeaveMainFragment;
import com.belrovik.onetouch.main.eapplication.leave.revamp.history.LeaveHistoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.belrovik.onetouch.Screens.choose;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.pickDate;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.tab;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the whole form
public class LeaveApplicationTest {

    /**
     * Ben applies for three days of annual leave; it shows in his leave history as pending, and
     * the portal holds it with a pending approval for Amy. The history's type filter then shows
     * his sick leave only.
     */
    @Test
    public void submittedLeaveShowsInHistoryAndWaitsForTheManager() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        View form = openForm(main);
        // Monday to Wednesday, three weeks or more ahead: three working days whatever today is
        LocalDate from = LocalDate.now().plusWeeks(3).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        LocalDate to = from.plusDays(2);
        DateTimeFormatter dayFormat = DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.ENGLISH);

        form.findViewById(R.id.spinner_leave_type).performClick();
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first entry of the type list is taken, and the summary check below expects that
        // entry to be Annual Leave.
        types.performItemClick(types.getChildAt(0), 0, types.getItemIdAtPosition(0));
        // The month goes in zero-based, hence the minus one; the return test shows the same rule
        // when month 11 appears as Dec.
        pickDate(form.findViewById(R.id.leaveapplication_from), from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        pickDate(form.findViewById(R.id.leaveapplication_to), to.getYear(), to.getMonthValue() - 1, to.getDayOfMonth());
        ((EditText) form.findViewById(R.id.et_remarks)).setText("Family visit in Penang");
        form.findViewById(R.id.leaveapplication_submit).performClick();

        waitFor(() -> visibleTexts(main).contains("3 day(s)") && current(main) instanceof LeaveApplicationSummaryFragment);
        List<String> summary = visibleTexts(main);
        // The summary puts two spaces before AM and PM while the history row waited for below has
        // one, so each string is built to match its own screen.
        for (String shown : new String[]{"Annual Leave", from.format(dayFormat) + "  AM - " + to.format(dayFormat) + "  PM", "Family visit in Penang"}) {
            assertTrue(shown + " in " + summary, summary.contains(shown));
        }
        current(main).getView().findViewById(R.id.tv_confirm).performClick();
        // This wait only ends if the portal hands out that exact reference and names that approver
        // in the message.
        waitFor(() -> visibleTexts(main).contains("Your Annual Leave application L7103 (3 day(s)) has been sent to Amy Chan for approval."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Accepting the dialog returns to the leave section with the form as its child again; only
        // then can its History tab be found.
        waitFor(() -> current(main) instanceof LeaveMainFragment && sub(main) instanceof LeaveApplicationFragment);
        tab(current(main), main.getString(R.string.travel_claim_main_tab_history)).performClick();
        waitFor(() -> sub(main) instanceof LeaveHistoryListFragment && visibleTexts(main).contains(from.format(dayFormat) + " AM - " + to.format(dayFormat) + " PM"));
        List<String> history = visibleTexts(main);
        // Besides the new entry, the list must already hold other leaves, including a sick leave
        // that the filter step below relies on.
        for (String shown : new String[]{"Annual Leave", "3 day(s)", "Pending", "28/Dec/2026 AM - 31/Dec/2026 PM", "Sick Leave"}) {
            assertTrue(shown + " in " + history, history.contains(shown));
        }

        Map<String, Object> app = stored("applications", "appID", "L7103");
        assertNotNull(app);
        assertEquals("1002", app.get("userId"));
        assertEquals("eLeave", app.get("wf_name"));
        assertEquals("Pending", app.get("status"));
        Map<String, Object> approval = stored("approvals", "applicationId", "L7103");
        assertNotNull(approval);
        assertEquals("1001", approval.get("approverId"));
        assertEquals("1002", approval.get("applicantId"));
        assertEquals("pending", approval.get("status"));
        // LocalDate.toString gives ISO yyyy-MM-dd, so the stored period is in that form, unlike
        // the dd/MMM/yyyy text on screen.
        assertEquals(from + " - " + to, approval.get("period"));

        // Filtering to Sick Leave must drop every annual leave row; the wait ends once the sick
        // leave row shows and no Annual Leave text is left.
        sub(main).getView().findViewById(R.id.spin_type).performClick();
        choose("Sick Leave");
        waitFor(() -> visibleTexts(main).contains("16/Nov/2026 AM - 16/Nov/2026 PM") && !visibleTexts(main).contains("Annual Leave"));
    }

    /**
     * Ben takes two and a half hours of time off in lieu on one day, by the hour (a time he cancels
     * is not kept): the summary and the portal count the hours, a part of his balance in days.
     */
    @Test
    public void leaveByTheHourCountsTheHours() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        View form = openForm(main);
        // Same start rule as the other test: a Monday 22 to 28 days ahead.
        LocalDate day = LocalDate.now().plusWeeks(3).with(TemporalAdjusters.next(DayOfWeek.MONDAY));

        form.findViewById(R.id.spinner_leave_type).performClick();
        choose("Time Off in Lieu");
        form.findViewById(R.id.spinner_leave_by).performClick();
        choose("Hour");
        pickDate(form.findViewById(R.id.spinner_leave_by_time_date), day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        TextView from = form.findViewById(R.id.spinner_leave_by_time_from);
        String unset = from.getText().toString();
        from.performClick();
        TimePickerDialog cancelled = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // As with the second picker, the dialog must be attached before its time is set; the time
        // set here, 5 and 1, is then thrown away by Cancel.
        waitFor(() -> cancelled.getWindow().getDecorView().isAttachedToWindow());
        cancelled.updateTime(5, 1);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Waiting until the dialog has closed lets the cancel's handling finish before the label
        // is read.
        waitFor(() -> !cancelled.isShowing());
        assertEquals(unset, from.getText().toString()); // Cancel keeps the time as it was
        from.performClick();
        TimePickerDialog hours = (TimePickerDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> hours.getWindow().getDecorView().isAttachedToWindow()); // it finds its picker once shown
        hours.updateTime(2, 2); // the minutes turn in quarters: the third is 30
        hours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.findViewById(R.id.leaveapplication_submit).performClick();

        waitFor(() -> current(main) instanceof LeaveApplicationSummaryFragment && visibleTexts(main).contains("2 hour(s) 30 minute(s)"));
        current(main).getView().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> visibleTexts(main).contains("Your Time Off in Lieu application L7103 (2 hour(s) 30 minute(s)) has been sent to Amy Chan for approval."));
        Map<String, Object> app = stored("applications", "appID", "L7103");
        assertEquals(day.toString(), app.get("leave_from"));
        assertEquals(day.toString(), app.get("leave_to"));
        // Hours become days at eight per day, so 2.5 / 8 = 0.3125 day, compared with a tiny
        // tolerance for floating point.
        assertEquals(2.5 / 8, ((Number) app.get("days")).doubleValue(), 1e-9);
        // The approval keeps the readable hours text, while the application stores the day
        // fraction.
        assertEquals("2 hour(s) 30 minute(s)", stored("approvals", "applicationId", "L7103").get("total"));
    }

    /** The leave form, once it shows Ben's balance. */
    private static View openForm(MainActivity main) throws Exception {
        // Waits for the balance line, not just the fragments, so the form's data has loaded before
        // any field is touched.
        Screens.fromDrawer(main, "Applications", "Leave");
        waitFor(() -> current(main) instanceof LeaveMainFragment && sub(main) instanceof LeaveApplicationFragment
                && visibleTexts(main).contains("Balance: Annual Leave 10 day(s), Sick Leave 11 day(s), Time Off in Lieu 2 day(s)"));
        return sub(main).getView();
    }

    /**
     * Looks up the child fragment in the section's R.id.sub container. It returns null while there
     * is no section or no view, so waitFor predicates can poll it without throwing.
     */
    private static Fragment sub(MainActivity main) {
        Fragment section = current(main);
        return section == null || section.getView() == null ? null : section.getChildFragmentManager().findFragmentById(R.id.sub);
    }
}
