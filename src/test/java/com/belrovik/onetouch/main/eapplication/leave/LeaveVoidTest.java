/*
 * Robolectric test that opens a pending leave from the history tab, voids it with a remark, and
 * checks both the screen and the stored records. Screens.voidWithRemark carries out the void
 * itself. The test then waits to be back on the same section instance before reading the portal's
 * data.
 */
package com.belrovik.onetouch.main.eapplication.leave;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.utils.OneTouchHelper;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.leave.revamp.LeaveMainFragment;
import com.belrovik.onetouch.main.eapplication.leave.revamp.history.LeaveHistoryDetailFragment;
import com.belrovik.onetouch.main.eapplication.leave.revamp.history.LeaveHistoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.idle;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.sub;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the whole leave
public class LeaveVoidTest {

    /**
     * Ben voids his pending annual leave from his leave history: it shows Voided there, with his
     * remark in its history as he typed it (sent encoded, as the history decodes it), and Amy's
     * approval is withdrawn.
     */
    @Test
    public void voidPendingLeaveFromHistory() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        final Fragment section = Screens.historyFromDrawer(main, LeaveMainFragment.class, "Applications", "Leave");
        // Waits until an entry showing Pending is listed, which the click below opens.
        waitFor(() -> sub(section) instanceof LeaveHistoryListFragment && idle(main) && Screens.visibleTexts(main).contains("Pending"));
        Screens.clickText(main, "Pending");
        // The detail counts as ready once its void button is shown.
        waitFor(() -> current(main) instanceof LeaveHistoryDetailFragment && idle(main) && current(main).getView().findViewById(R.id.tv_void).isShown());

        // The remark holds a plus sign and a comma, characters that encoding changes, so the
        // decoded comparison below shows they survive the round trip.
        Screens.voidWithRemark(current(main).getView(), "Trip called off, 2+1 days back");

        waitFor(() -> current(main) == section && idle(main) && Screens.visibleTexts(main).contains("Voided"));
        Map<String, Object> leave = stored("applications", "appID", "L7101");
        assertEquals("Voided", leave.get("status"));
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) leave.get("detail")).get("approval_history");
        // The last history entry is the void itself, and its stored remark is decoded before it is
        // compared.
        assertEquals("Trip called off, 2+1 days back", OneTouchHelper.decodeUTF8String((String) history.get(history.size() - 1).get("remark")));
        // The withdrawn approval is matched by its own id, not by the application id.
        assertEquals("voided", stored("approvals", "approvalId", "A5001").get("status"));
    }
}
