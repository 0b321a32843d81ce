package com.belrovik.onetouch.main.eapplication.approval;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryExpenseDetailFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryExpenseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.belrovik.onetouch.Screens.choose;
import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every decided leave
public class ApprovalHistoryTest {

    /**
     * Amy's Approval History lists, for the type she picks, the leave she decided (Ben's and
     * Carmen's), not the leave still waiting for her; a row opens that leave's detail.
     */
    @Test
    public void historyListsTheLeaveAmyDecided() throws Exception {
        MainActivity main = historyOf("Leave");
        waitFor(() -> visibleTexts(main).contains("30/Nov/2026 AM - 04/Dec/2026 PM"));
        List<String> texts = visibleTexts(main);
        for (String shown : new String[]{"Carmen Ortiz", "Annual Leave", "5 day(s)", "Approved", "Ben Lau", "Sick Leave",
                "16/Nov/2026 AM - 16/Nov/2026 PM"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertFalse("pending leave in " + texts, texts.contains("28/Dec/2026 AM - 31/Dec/2026 PM"));

        clickText(main, "30/Nov/2026 AM - 04/Dec/2026 PM");
        waitFor(() -> current(main) instanceof ApprovalHistoryDetailFragment && visibleTexts(main).contains("Trip to Lisbon"));
    }

    /**
     * Amy opens Ben's deferred Osaka claim from her history: of its two hotel stays and two other
     * expenses, each row opens the detail of that stay or expense alone.
     */
    @Test
    @Config(qualifiers = "h2400dp") // tall enough to show the claim's destination
    public void eachExpenseRowOpensItsOwnDetail() throws Exception {
        MainActivity main = historyOf("Travel Claim");
        waitFor(() -> visibleTexts(main).contains("TC/2026/8002"));
        clickText(main, "TC/2026/8002");
        waitFor(() -> current(main) instanceof ApprovalHistoryDetailFragment && visibleTexts(main).contains("Japan - Osaka"));
        clickText(main, "Japan - Osaka");
        waitFor(() -> current(main) instanceof TravelClaimHistoryExpenseFragment && visibleTexts(main).contains("Meals"));

        clickText(main, "08/Dec/2026 - 09/Dec/2026");
        waitFor(() -> current(main) instanceof TravelClaimHistoryExpenseDetailFragment && Screens.idle(main));
        List<String> texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("10000.00") && !texts.contains("12000.00"));
        main.onBackPressed();
        waitFor(() -> current(main) instanceof TravelClaimHistoryExpenseFragment);
        clickText(main, "Meals");
        waitFor(() -> current(main) instanceof TravelClaimHistoryExpenseDetailFragment && Screens.idle(main));
        texts = visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Lunch at the mill") && !texts.contains("Hotel laundry"));
    }

    /** Amy's Approval History, for the type she picks. */
    private static MainActivity historyOf(String type) throws Exception {
        MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        Screens.fromDrawer(main, "Approvals");
        waitFor(() -> current(main) instanceof ApprovalFragment && visibleTexts(main).contains("Carmen Ortiz"));
        ((ApprovalFragment) current(main)).tv_history.performClick();
        waitFor(() -> current(main) instanceof ApprovalHistoryFragment && Screens.idle(main));
        current(main).getView().findViewById(R.id.spin_type).performClick();
        choose(type);
        return main;
    }
}
