package com.belrovik.onetouch.main.eapplication.etravel.revamp.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.TravelMainFragment;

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
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        main.gotofragment(Constants.SECTION_TRAVEL_APPLICATION);
        waitFor(() -> current(main) instanceof TravelMainFragment && current(main).getView() != null && Screens.idle(main));
        final TravelMainFragment section = (TravelMainFragment) current(main);
        Screens.tab(section, main.getString(R.string.travel_main_tab_history)).performClick();
        waitFor(() -> sub(section) instanceof TravelHistoryListFragment && Screens.visibleTexts(main).contains("TA/2026/8002"));

        Screens.clickText(main, "TA/2026/8002");
        String noClaim = main.getString(R.string.travel_no_claim);
        waitFor(() -> current(main) instanceof TravelHistoryDetailFragment && Screens.idle(main) && Screens.visibleTexts(main).contains(noClaim));
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("If you will not claim any expenses for this trip, tap No claim."));
        assertFalse(texts.toString(), texts.contains(main.getString(R.string.travel_void)));

        Screens.clickText(main, noClaim);
        Dialog remarks = ShadowDialog.getLatestDialog();
        ((EditText) remarks.findViewById(R.id.et_remarks)).setText("The partners paid for the stay");
        remarks.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains(main.getString(R.string.application_history_no_claim_required_title)));
        Map<String, Object> trip = stored("applications", "appID", "TA8002");
        assertEquals("No Claim", trip.get("status"));
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) trip.get("detail")).get("approval_history");
        assertEquals("No Claim", history.get(history.size() - 1).get("action"));
        assertEquals("The partners paid for the stay", history.get(history.size() - 1).get("remark"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(main) == section && Screens.idle(main) && "No Claim".equals(status(section, "TA/2026/8002")));
    }

    /** The status the history list shows on the trip's row. */
    private static String status(TravelMainFragment section, String ref) {
        ListView list = sub(section).getView().findViewById(R.id.lv_claim);
        return ((TextView) Screens.rowShowing(list, R.id.tv_ref_number, ref).findViewById(R.id.tv_status)).getText().toString();
    }
}
