/*
 * A Robolectric UI test that opens a pending travel claim from the Travel Claim History tab and
 * checks its trip schedule and claim number. It then voids the claim with a remark and checks the
 * list, the claim's approval history and its approval record.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.history;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravelclaim.TravelClaimMainFragment;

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
import static org.junit.Assert.assertTrue;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the whole claim
public class TravelClaimHistoryTest {

    /**
     * Ben opens his pending Osaka claim from the History tab, with the trip's schedule, and voids
     * it: the list shows it Voided, with his remark in its history, and Amy's approval is withdrawn.
     */
    @Test
    public void voidPendingClaim() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        // historyFromDrawer follows the drawer path Claims then Travel Claim and returns the main
        // fragment; the history list is its sub-fragment.
        final Fragment section = Screens.historyFromDrawer(main, TravelClaimMainFragment.class, "Claims", "Travel Claim");
        // The test waits for a Pending row, because the next tap targets the first visible text
        // matching Pending.
        waitFor(() -> sub(section) instanceof TravelClaimHistoryListFragment && idle(main) && Screens.visibleTexts(main).contains("Pending"));
        Screens.clickText(main, "Pending");
        // The claimant's name marks the claim detail as loaded.
        waitFor(() -> current(main) instanceof TravelClaimHistoryFragment && idle(main) && Screens.visibleTexts(main).contains("Ben Lau"));
        List<String> texts = Screens.visibleTexts(main);
        // The day count includes both ends: 07/Dec/2026 to 09/Dec/2026 shows as 3 days.
        assertTrue(texts.toString(), texts.contains("3 days (07/Dec/2026 - 09/Dec/2026)") && texts.contains("TC/2026/8001"));

        Screens.voidWithRemark(current(main).getView(), "Claimed on the wrong trip");

        // The void returns to the same section instance, whose list now shows Voided.
        waitFor(() -> current(main) == section && idle(main) && Screens.visibleTexts(main).contains("Voided"));
        Map<String, Object> claim = stored("applications", "appID", "TC8001");
        assertEquals("Voided", claim.get("status"));
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) claim.get("detail")).get("approval_history");
        // The newest approval_history entry, at size() - 1, records the Voided action with the
        // typed remark.
        assertEquals("Voided", history.get(history.size() - 1).get("action"));
        assertEquals("Claimed on the wrong trip", history.get(history.size() - 1).get("remark"));
        // The approval record, keyed ATC8001, is marked voided in lower case, unlike the
        // application's Voided.
        assertEquals("voided", stored("approvals", "approvalId", "ATC8001").get("status"));
    }
}
