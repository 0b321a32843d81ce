/*
 * Robolectric tests of reporting a return from leave, for a user whose sign-in raises a welcome
 * prompt. One test declines the prompt and reaches the return form from the leave's detail, then
 * checks the dates shown and stored. The other accepts the prompt and checks that the form opens
 * for that leave. prompt picks the dialog out by its message, and waitFor polls it until it
 * appears.
 */
package com.belrovik.onetouch.main.eapplication.leave.revamp.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.leave.revamp.LeaveMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.pickDate;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the whole detail
public class LeaveReturnTest {
    /**
     * Compared as exact text, so any change to the prompt's wording means prompt() never finds it.
     */
    private static final String WELCOME = "Welcome back. Please confirm your return from Annual Leave.";

    /**
     * Carmen, back from her annual leave, puts the prompt off, then reports her return from the
     * leave's detail (Return): her last day away and first day back show there and in the portal.
     */
    @Test
    public void returnFromTheLeaveDetail() throws Exception {
        MainActivity main = Screens.signInToMain("carmen.ortiz@belrovik.example", "Carmen#2026");
        waitFor(() -> prompt() != null);
        // The negative button puts the prompt off, so the return is then reached through the
        // history instead.
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Fragment section = Screens.historyFromDrawer(main, LeaveMainFragment.class, "Applications", "Leave");
        waitFor(() -> Screens.sub(section) instanceof LeaveHistoryListFragment && visibleTexts(main).contains("30/Nov/2026 AM - 04/Dec/2026 PM"));
        clickText(main, "30/Nov/2026 AM - 04/Dec/2026 PM");
        waitFor(() -> current(main) instanceof LeaveHistoryDetailFragment && visibleTexts(main).contains("Trip to Lisbon"));

        ((LeaveHistoryDetailFragment) current(main)).layout_leave_submit.findViewById(R.id.tv_return).performClick();
        waitFor(() -> current(main) instanceof LeaveApplicationReturnFragment);
        View form = current(main).getView();
        // Months are zero-based here, so 11 is the twelfth month, which matches the Dec in the
        // texts checked below.
        pickDate(form.findViewById(R.id.leaveapplication_last_day_absence), 2026, 11, 3);
        pickDate(form.findViewById(R.id.leaveapplication_fd_back_at_work), 2026, 11, 4);
        ((EditText) form.findViewById(R.id.et_remarks)).setText("Back a day early");
        form.findViewById(R.id.tv_confirm).performClick();

        // Confirming returns to the leave's detail; the wait ends once the first day back shows,
        // and the last day away is checked right after.
        waitFor(() -> current(main) instanceof LeaveHistoryDetailFragment && visibleTexts(main).contains("04/Dec/2026"));
        assertTrue(visibleTexts(main).contains("03/Dec/2026"));
        Map<String, Object> leave = stored("applications", "appID", "L7100");
        // The portal flags the leave as returned and stores both days in the same dd/MMM/yyyy form
        // the screen uses.
        assertEquals(true, leave.get("returned"));
        Map<String, Object> returned = (Map<String, Object>) ((Map<String, Object>) leave.get("detail")).get("return_from_leave");
        assertEquals("03/Dec/2026", returned.get("actual_last_day_of_absence"));
        assertEquals("04/Dec/2026", returned.get("first_day_back_at_work"));
        assertEquals("Back a day early", returned.get("remarks"));
    }

    /** The return prompt after sign-in, accepted, opens the return form of that leave. */
    @Test
    public void promptAfterSignInOpensTheReturnForm() throws Exception {
        MainActivity main = Screens.signInToMain("carmen.ortiz@belrovik.example", "Carmen#2026");
        waitFor(() -> prompt() != null);
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting opens the return form directly, already filled with the leave's period and its
        // five-day length.
        waitFor(() -> current(main) instanceof LeaveApplicationReturnFragment
                && visibleTexts(main).contains("30/Nov/2026 AM - 04/Dec/2026 PM") && visibleTexts(main).contains("5 day(s)"));
        assertTrue(visibleTexts(main).contains("Annual Leave"));
    }

    /** The return prompt, shown behind the sign-in's loading dialogs. */
    private static AlertDialog prompt() {
        // Checks every dialog shown so far, because the latest one may be a loading dialog. The
        // first AlertDialog still showing with the welcome message is returned, and null means it
        // has not appeared yet.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && WELCOME.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
