package com.belrovik.onetouch.main.eapplication.approval;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;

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
        MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        Screens.fromDrawer(main, "Approvals");
        waitFor(() -> current(main) instanceof ApprovalFragment && visibleTexts(main).contains("Carmen Ortiz"));
        ((ApprovalFragment) current(main)).tv_history.performClick();
        waitFor(() -> current(main) instanceof ApprovalHistoryFragment && Screens.idle(main));

        current(main).getView().findViewById(R.id.spin_type).performClick();
        choose("Leave");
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
}
