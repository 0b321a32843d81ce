/*
 * Robolectric UI tests for the travel application history. Each test signs in and calls open to
 * reach one trip's detail through the History tab. It then acts on the trip through a remarks
 * dialog and checks the stored application and approval records. Last, it checks the status or
 * screen it returns to. open returns the enclosing TravelMainFragment, and every later check that
 * the section is back compares the current fragment against that one reference. resubmit and
 * status also need that reference, and both expect the history list to be the section's
 * sub-fragment.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.TravelMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination.TravelApplicationDestinationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.sub;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TravelHistoryDetailTest {

    /**
     * Ben's approved Singapore trip allows no claim and nothing else: its detail shows the notice
     * and the No Claim action alone; marking it keeps his remark in the trip's history and the
     * list then shows it as No Claim.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void approvedTripMarkedNoClaim() throws Exception {
        // Every later lookup goes through this MainActivity; the trip references used below are
        // expected to belong to the signed-in account.
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        String noClaim = main.getString(R.string.travel_no_claim);
        // open waits until the detail shows the No Claim label, so the notice checks below run on
        // a loaded detail.
        final TravelMainFragment section = open(main, "TA/2026/8002", noClaim);
        List<String> texts = Screens.visibleTexts(main);
        // Passing texts.toString() as the message prints every visible text when the check fails.
        assertTrue(texts.toString(), texts.contains("If you will not claim any expenses for this trip, tap No claim."));
        // The Void label must be absent: for this trip the No Claim action is the only one
        // offered.
        assertFalse(texts.toString(), texts.contains(main.getString(R.string.travel_void)));

        Screens.clickText(main, noClaim);
        // getLatestDialog is read straight after the click, so it returns the remarks dialog that
        // click opened; the remark and submit lookups below depend on that.
        Dialog remarks = ShadowDialog.getLatestDialog();
        ((EditText) remarks.findViewById(R.id.et_remarks)).setText("The partners paid for the stay");
        remarks.findViewById(R.id.tv_submit).performClick();
        // The store is read only once the confirmation AlertDialog shows the no-claim title, which
        // marks the submit as done; reading earlier could still see the old status.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains(main.getString(R.string.application_history_no_claim_required_title)));
        // Records are keyed by appID, which differs from the shown reference: TA/2026/8002 on
        // screen is TA8002 in the store.
        Map<String, Object> trip = stored("applications", "appID", "TA8002");
        assertEquals("No Claim", trip.get("status"));
        // approval_history sits inside detail; its last entry, at size() - 1, is the newest
        // action, so it holds the remark just typed.
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) trip.get("detail")).get("approval_history");
        assertEquals("No Claim", history.get(history.size() - 1).get("action"));
        assertEquals("The partners paid for the stay", history.get(history.size() - 1).get("remark"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog is dismissed, the row status is read from the reloaded list on screen,
        // not from the store, so the test checks that the list refreshed.
        waitFor(() -> current(main) == section && Screens.idle(main) && "No Claim".equals(status(section, "TA/2026/8002")));
    }

    /** Ben voids his pending Singapore trip from its detail: it shows Voided, with his remark, and leaves Amy's list. */
    @Test
    @SuppressWarnings("unchecked")
    public void pendingTripVoided() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        final TravelMainFragment section = open(main, "TA/2026/8005", main.getString(R.string.travel_void));
        // voidWithRemark gets the detail's root view, so it must run while the trip detail is the
        // current fragment.
        Screens.voidWithRemark(current(main).getView(), "The buyers postponed");
        // This is the same gate as in the no-claim test, keyed here on the voided title, before
        // the store is read.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains(main.getString(R.string.application_history_voided_title)));
        Map<String, Object> trip = stored("applications", "appID", "TA8005");
        assertEquals("Voided", trip.get("status"));
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) trip.get("detail")).get("approval_history");
        assertEquals("The buyers postponed", history.get(history.size() - 1).get("remark"));
        // The approval has its own record, keyed by approvalId ATA8005, so the void must update
        // both the application and its approval.
        assertEquals("voided", stored("approvals", "approvalId", "ATA8005").get("status"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(main) == section && Screens.idle(main) && "Voided".equals(status(section, "TA/2026/8005")));
    }

    /**
     * Ben revises his approved Tokyo trip, a day longer, and his deferred Osaka audit, naming the
     * mill: each goes back to Amy, pending, with the change.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void approvedAndDeferredTripsRevisedAndResubmitted() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        final TravelMainFragment section = open(main, "TA/2026/8006", main.getString(R.string.travel_resubmit));
        // The detail instance is kept so the test can tell when saving the destination returns to
        // this same detail.
        final Fragment detail = current(main);
        Screens.clickText(main, "Tokyo, Japan");
        waitFor(() -> current(main) instanceof TravelApplicationDestinationFragment && Screens.idle(main));
        View stay = current(main).getView();
        Screens.pickDate(stay.findViewById(R.id.tv_date_end), 2027, 1, 4);
        // Moving the end date recalculates the total, and the save is tapped only after the new
        // total, USD 1400.00, is displayed.
        waitFor(() -> "USD 1400.00".equals(((TextView) stay.findViewById(R.id.tv_total_expense)).getText().toString()));
        stay.findViewById(R.id.tv_top_save).performClick();
        waitFor(() -> current(main) == detail && Screens.visibleTexts(main).contains("04/Feb/2027"));
        resubmit(main, section, "One more day with the buyers");
        Map<String, Object> tokyo = (Map<String, Object>) stored("applications", "appID", "TA8006").get("detail");
        // Two fields are joined into one string, so a single assertEquals checks both and reports
        // both on failure.
        assertEquals("04/02/2027 1400.00", tokyo.get("trip_end_date") + " " + tokyo.get("total_estimated_expense"));
        assertEquals("pending", stored("approvals", "applicationId", "TA8006").get("status"));

        // resubmit returns to the section, so the list must show the second trip before it can be
        // tapped.
        waitFor(() -> Screens.visibleTexts(main).contains("TA/2026/8007"));
        Screens.clickText(main, "TA/2026/8007");
        // The test waits for the current purpose text so that setText replaces loaded content and
        // is not overwritten by a later load.
        waitFor(() -> current(main) instanceof TravelHistoryDetailFragment && Screens.idle(main) && Screens.visibleTexts(main).contains("Audit a mill"));
        ((EditText) current(main).getView().findViewById(R.id.et_expenses_detail)).setText("Audit the Osaka knitting mill");
        resubmit(main, section, "Mill named");
        assertEquals("Audit the Osaka knitting mill", ((Map<String, Object>) stored("applications", "appID", "TA8007").get("detail")).get("trip_purpose_detail"));
        assertEquals("pending", stored("approvals", "approvalId", "ATA8007-R2").get("status"));
    }

    /** Opens the History tab, then the trip with that reference, and waits for its detail to offer the action. */
    private static TravelMainFragment open(MainActivity main, String ref, String action) throws Exception {
        // historyFromDrawer follows the drawer path Applications then Travel and returns the
        // TravelMainFragment; the list is its sub-fragment.
        final TravelMainFragment section = (TravelMainFragment) Screens.historyFromDrawer(main, TravelMainFragment.class, "Applications", "Travel");
        // The test waits for both the list sub-fragment and the reference row, because clickText
        // can only tap text that is visible.
        waitFor(() -> sub(section) instanceof TravelHistoryListFragment && Screens.visibleTexts(main).contains(ref));
        Screens.clickText(main, ref);
        // The caller's action label doubles as the readiness check, so each test waits for the
        // button it is about to use.
        waitFor(() -> current(main) instanceof TravelHistoryDetailFragment && Screens.idle(main) && Screens.visibleTexts(main).contains(action));
        return section;
    }

    /** Taps Resubmit with the remark, and once the portal has taken it, goes back to the history list. */
    private static void resubmit(MainActivity main, TravelMainFragment section, String remark) throws Exception {
        // tv_resubmit is looked up on the current fragment, so resubmit must be called while a
        // trip detail is current.
        current(main).getView().findViewById(R.id.tv_resubmit).performClick();
        Dialog remarks = ShadowDialog.getLatestDialog();
        ((EditText) remarks.findViewById(R.id.et_remarks)).setText(remark);
        remarks.findViewById(R.id.tv_submit).performClick();
        // The submitted subtitle inside the AlertDialog marks the portal's acceptance; only then
        // is the positive button tapped.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains(main.getString(R.string.travel_resubmitted_sub_title)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // resubmit returns only once the section is current and idle, so the caller can read the
        // store or tap the next row straight away.
        waitFor(() -> current(main) == section && Screens.idle(main));
    }

    /** The status the history list shows on the trip's row. */
    private static String status(TravelMainFragment section, String ref) {
        // lv_claim is found in the sub-fragment's view, so sub(section) must be the history list
        // when status is called.
        ListView list = sub(section).getView().findViewById(R.id.lv_claim);
        // rowShowing finds the row whose tv_ref_number shows ref, and tv_status is read from that
        // same row view.
        return ((TextView) Screens.rowShowing(list, R.id.tv_ref_number, ref).findViewById(R.id.tv_status)).getText().toString();
    }
}
