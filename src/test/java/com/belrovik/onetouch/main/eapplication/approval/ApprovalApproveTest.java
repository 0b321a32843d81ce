package com.belrovik.onetouch.main.eapplication.approval;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.choose;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every pending approval
public class ApprovalApproveTest {

    /**
     * Amy ticks Ben's pending general claim GC9001 (HKD 680.00) in My Approvals and approves it:
     * it leaves her list, the others stay, and the portal's approval and claim are approved.
     */
    @Test
    public void tickAndApproveLeavesTheList() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        main.gotofragment(Constants.SECTION_MYAPPROVALS);
        waitFor(() -> current(main) instanceof ApprovalFragment && current(main).getView() != null
                && Screens.visibleTexts(main).contains("Ben Lau"));
        final View screen = current(main).getView();
        // Only the general claims, so other tests' approvals can't push the row off the screen.
        screen.findViewById(R.id.approval_type_layout).performClick();
        choose("general_claim");
        waitFor(() -> Screens.visibleTexts(main).contains("HKD 680.00") && Screens.visibleTexts(main).contains("HKD 860.00"));
        assertFalse(Screens.visibleTexts(main).contains("4 days"));
        assertFalse(screen.findViewById(R.id.approval_approve_layout).isShown());

        row(screen, "HKD 680.00").findViewById(R.id.approval_item_tick).performClick();
        waitFor(() -> screen.findViewById(R.id.approval_approve_layout).isShown());
        screen.findViewById(R.id.approval_approve).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains("1 approved"));
        Map<String, Object> approval = stored("approvals", "approvalId", "AGC9001");
        assertEquals("approved", approval.get("status"));
        Map<String, Object> claim = stored("applications", "appID", "GC9001");
        assertEquals("Approved", claim.get("status"));
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) claim.get("detail")).get("approval_history");
        assertEquals("Amy Chan", history.get(history.size() - 1).get("staff_name"));
        assertEquals("Approved", history.get(history.size() - 1).get("action"));
        assertEquals("pending", stored("approvals", "approvalId", "A5003").get("status"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !Screens.visibleTexts(main).contains("HKD 680.00") && Screens.visibleTexts(main).contains("HKD 860.00"));
        assertFalse(screen.findViewById(R.id.approval_approve_layout).isShown());
    }

    /** The list row showing that total, as the eye finds it. */
    private static View row(View screen, String total) {
        ViewGroup list = screen.findViewById(R.id.approval_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.approval_item_total);
            if (shown != null && total.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + total);
    }
}
