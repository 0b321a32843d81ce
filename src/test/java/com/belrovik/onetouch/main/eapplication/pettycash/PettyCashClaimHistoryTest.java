/*
 * Drives the petty cash History tab through Robolectric as a signed-in claimant. One test checks
 * which claims the history list shows and that a row opens the matching detail. The other
 * transfers an approved claim to a general claim, then reads the shared store through Screens.
 * Each step waits on the shown fragment and a visible text, so the assertions run only after data
 * has been bound to the screen.
 */
package com.belrovik.onetouch.main.eapplication.pettycash;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.generalclaim.GeneralClaimMainFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.history.PettyCashClaimHistoryFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.history.PettyCashClaimHistoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.rowShowing;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Stored rows come back as Object values, which the second test casts to maps and lists of maps,
 * hence the unchecked suppression.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every row of the list
public class PettyCashClaimHistoryTest {

    /** The History tab lists Ben's own petty-cash claims, and a row opens that claim's detail. */
    @Test
    public void historyListsOwnClaimsAndOpensOne() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        final Fragment section = Screens.historyFromDrawer(main, PettyCashClaimMainFragment.class, "Claims", "Petty Cash");
        // The history list lives in the section's child fragment manager under R.id.sub. Waiting
        // on both its type and a reference number ensures the rows were bound, not just the empty
        // list created.
        waitFor(() -> section.getChildFragmentManager().findFragmentById(R.id.sub) instanceof PettyCashClaimHistoryListFragment
                && Screens.visibleTexts(main).contains("PC/2026/8001"));

        List<String> texts = Screens.visibleTexts(main);
        // Each expected text must match exactly, so a reformatted amount or date fails. The
        // message lists everything shown, to help diagnosis.
        for (String shown : new String[]{"PC/2026/8001", "Taxi and supplier lunch", "HKD 460.50", "08/Dec/2026", "Pending",
                "PC/2026/8002", "Sample courier", "Approved", "PC/2026/8003", "Desk stationery", "Rejected"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // The reference and title of a claim that belongs to another user must be absent, which
        // checks that the list is limited to the signed-in user's claims.
        assertFalse("Amy's claim in " + texts, texts.contains("PC/2026/8101") || texts.contains("Team meeting flowers"));

        // The row is found by its reference text rather than by index. performItemClick gets the
        // row's own position and id, so the list's item click listener receives the same arguments
        // as a real tap.
        ListView list = section.getChildFragmentManager().findFragmentById(R.id.sub).getView().findViewById(R.id.lv_claim);
        View row = rowShowing(list, R.id.tv_ref_number, "PC/2026/8001");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));

        // Waiting for the applicant name as well as the fragment type ensures the detail data, not
        // just the layout, has arrived.
        waitFor(() -> current(main) instanceof PettyCashClaimHistoryFragment && Screens.visibleTexts(main).contains("Ben Lau"));
        texts = Screens.visibleTexts(main);
        for (String shown : new String[]{"PC/2026/8001", "Ben Lau", "Merchandiser", "Belrovik Trading Ltd", "08/Dec/2026",
                "Local Transport - Taxi", "HKD 120.00", "Entertainment - Business Meal", "HKD 340.50", "HKD 460.50",
                "Amy Chan", "Submitted"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // Both expense lines above must show, and 120.00 plus 340.50 gives the 460.50 total. An
        // expense line and amount from a different claim must be absent.
        assertFalse("another claim in " + texts, texts.contains("Office Expenses - Courier") || texts.contains("HKD 260.00"));
    }

    /**
     * Ben transfers his approved courier claim to a general claim with a remark: the general
     * claim's Draft tab lists it with that remark, and the petty cash claim shows Transferred.
     */
    @Test
    public void transferApprovedClaimWithRemark() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.historyFromDrawer(main, PettyCashClaimMainFragment.class, "Claims", "Petty Cash");
        // Here the row is opened by clicking its reference text, so this test does not depend on
        // list positions.
        waitFor(() -> Screens.idle(main) && Screens.visibleTexts(main).contains("PC/2026/8002"));
        Screens.clickText(main, "PC/2026/8002");
        waitFor(() -> current(main) instanceof PettyCashClaimHistoryFragment && Screens.idle(main)
                && Screens.visibleTexts(main).contains(main.getString(R.string.screens_transfer)));

        Screens.clickText(main, main.getString(R.string.screens_transfer));
        // The remark dialog is the latest dialog, and the remark typed into it is later checked in
        // both stored records.
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_remarks)).setText("Over the petty cash limit");
        remark.findViewById(R.id.tv_submit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // its Yes
        // The success message must appear before the next latest dialog is the success alert. Its
        // positive button then leaves for the general claim screen.
        waitFor(() -> Screens.idle(main) && Screens.visibleTexts(main).contains(main.getString(R.string.petty_cash_transfer_transfer_success)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> current(main) instanceof GeneralClaimMainFragment && Screens.idle(main) && Screens.visibleTexts(main).contains("HKD 260.00"));
        // The last row in the applications store is taken as the draft that the transfer created.
        Map<String, Object> draft = Screens.rows("applications").get(Screens.rows("applications").size() - 1);
        assertEquals("GeneralClaim", draft.get("wf_name"));
        assertEquals("Over the petty cash limit", ((Map<String, Object>) draft.get("detail")).get("applicant_remark"));
        // The original claim, found by appID PC8002, keeps its row with status Transferred. The
        // remark is also the last entry of its approval history.
        Map<String, Object> claim = Screens.stored("applications", "appID", "PC8002");
        assertEquals("Transferred", claim.get("status"));
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) claim.get("detail")).get("approval_history");
        assertEquals("Over the petty cash limit", history.get(history.size() - 1).get("remark"));
    }
}
