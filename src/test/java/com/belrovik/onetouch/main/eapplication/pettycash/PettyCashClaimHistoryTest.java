package com.belrovik.onetouch.main.eapplication.pettycash;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.pettycash.history.PettyCashClaimHistoryFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.history.PettyCashClaimHistoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.rowShowing;
import static com.belrovik.onetouch.Screens.tab;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every row of the list
public class PettyCashClaimHistoryTest {

    /** The History tab lists Ben's own petty-cash claims, and a row opens that claim's detail. */
    @Test
    public void historyListsOwnClaimsAndOpensOne() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        main.gotofragment(Constants.SECTION_PETTY_CASH_CLAIM);
        waitFor(() -> current(main) instanceof PettyCashClaimMainFragment && current(main).getView() != null);
        final Fragment section = current(main);

        tab(section, main.getString(R.string.travel_claim_main_tab_history)).performClick();
        waitFor(() -> section.getChildFragmentManager().findFragmentById(R.id.sub) instanceof PettyCashClaimHistoryListFragment
                && Screens.visibleTexts(main).contains("PC/2026/8001"));

        List<String> texts = Screens.visibleTexts(main);
        for (String shown : new String[]{"PC/2026/8001", "Taxi and supplier lunch", "HKD 460.50", "08/Dec/2026", "Pending",
                "PC/2026/8002", "Sample courier", "Approved", "PC/2026/8003", "Desk stationery", "Rejected"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertFalse("Amy's claim in " + texts, texts.contains("PC/2026/8101") || texts.contains("Team meeting flowers"));

        ListView list = section.getChildFragmentManager().findFragmentById(R.id.sub).getView().findViewById(R.id.lv_claim);
        View row = rowShowing(list, R.id.tv_ref_number, "PC/2026/8001");
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));

        waitFor(() -> current(main) instanceof PettyCashClaimHistoryFragment && Screens.visibleTexts(main).contains("Ben Lau"));
        texts = Screens.visibleTexts(main);
        for (String shown : new String[]{"PC/2026/8001", "Ben Lau", "Merchandiser", "Belrovik Trading Ltd", "08/Dec/2026",
                "Local Transport - Taxi", "HKD 120.00", "Entertainment - Business Meal", "HKD 340.50", "HKD 460.50",
                "Amy Chan", "Submitted"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertFalse("another claim in " + texts, texts.contains("Office Expenses - Courier") || texts.contains("HKD 260.00"));
    }
}
