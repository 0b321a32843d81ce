/*
 * Robolectric test that signs in, opens the General Claim history from the drawer, opens one
 * deferred claim, edits its remarks and resubmits it. It then reads the portal's stored records to
 * check the result. Each step waits on a waitFor predicate before the next one, which fixes the
 * order. The reference must be listed before it is clicked, and the detail must show its expense
 * before the remarks are edited. The stored application and approval maps are read back with
 * unchecked casts, which is why that warning is suppressed.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.history;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.generalclaim.GeneralClaimMainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.idle;
import static com.belrovik.onetouch.Screens.rows;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.sub;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the whole claim
public class GeneralClaimHistoryTest {

    /**
     * Ben opens his deferred taxi claim from the History tab, names the factory in its remarks and
     * resubmits it: it keeps its reference and shows Pending again, and Amy is asked anew.
     */
    @Test
    public void resubmitDeferredClaim() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        final Fragment section = Screens.historyFromDrawer(main, GeneralClaimMainFragment.class, "Claims", "General Claim");
        waitFor(() -> sub(section) instanceof GeneralClaimHistoryListFragment && idle(main) && Screens.visibleTexts(main).contains("GC/2026/8002"));
        // Counted before the resubmit so that the equality check later shows resubmitting updates
        // the existing application instead of adding another row.
        int applications = rows("applications").size();
        Screens.clickText(main, "GC/2026/8002");
        waitFor(() -> current(main) instanceof GeneralClaimHistoryFragment && idle(main) && Screens.visibleTexts(main).contains("Local Transport - Taxi"));

        View detail = current(main).getView();
        ((EditText) detail.findViewById(R.id.et_remarks)).setText("Taxi to the Dongguan knitting factory");
        detail.findViewById(R.id.layout_history_submit).findViewById(R.id.tv_submit).performClick();
        // The success text comes from a string resource, so this wait matches whatever that
        // resource holds rather than a fixed phrase.
        waitFor(() -> idle(main) && Screens.visibleTexts(main).contains(main.getString(R.string.myprofile_photo_submited)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the dialog must bring back the very same section instance, whose list now
        // shows the new remark.
        waitFor(() -> current(main) == section && idle(main) && Screens.visibleTexts(main).contains("Taxi to the Dongguan knitting factory"));

        Map<String, Object> claim = stored("applications", "appID", "GC8002");
        assertEquals(applications, rows("applications").size());
        assertEquals("Pending", claim.get("status"));
        assertEquals("GC/2026/8002", ((Map<String, Object>) claim.get("detail")).get("ref_no"));
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) claim.get("detail")).get("approval_history");
        // Index 1 is the earlier deferral and index 2 the resubmission, so the new action is
        // recorded after the deferral it answers.
        assertEquals("Deferred", history.get(1).get("action"));
        assertEquals("Resubmitted", history.get(2).get("action"));
        // The new approval is looked up by its own id with an R2 suffix, and it must be pending
        // for approver 1001.
        Map<String, Object> approval = stored("approvals", "approvalId", "AGC8002-R2");
        assertEquals("pending", approval.get("status"));
        assertEquals("1001", approval.get("approverId"));
    }
}
