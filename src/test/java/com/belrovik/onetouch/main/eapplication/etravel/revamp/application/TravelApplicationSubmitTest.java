package com.belrovik.onetouch.main.eapplication.etravel.revamp.application;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.TravelMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination.TravelApplicationDestinationFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.history.TravelHistoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.pickDate;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TravelApplicationSubmitTest {

    /**
     * Ben fills in a trip to Tokyo (purpose, detail, travel mode, one destination with its dates,
     * the charge-to division and approver the form proposes) and submits it: the portal keeps it
     * pending with Amy, and it shows in his travel history.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void submittedTripWaitsForAmyAndShowsInHistory() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        main.gotofragment(Constants.SECTION_TRAVEL_APPLICATION);
        waitFor(() -> current(main) instanceof TravelMainFragment && form(main) != null
                && Screens.visibleTexts(main).contains("Amy Chan") && Screens.visibleTexts(main).contains("Hong Kong"));
        final View form = form(main).getView();
        assertTrue(Screens.visibleTexts(main).contains("Merchandising HK\nHong Kong - 100%"));

        choose(form.findViewById(R.id.spinner_purpose), "Customer Visit");
        ((EditText) form.findViewById(R.id.et_expenses_detail)).setText("Knitwear buyers in Tokyo");
        choose(form.findViewById(R.id.spinner_travel_mode), "Air");

        form.findViewById(R.id.layout_destination).findViewById(R.id.tv_add).performClick();
        waitFor(() -> current(main) instanceof TravelApplicationDestinationFragment);
        final View destination = current(main).getView();
        destination.findViewById(R.id.ll_country).performClick();
        waitFor(() -> current(main) instanceof TravelApplicationSearchFragment && current(main).getView() != null);
        ((SearchView) current(main).getView().findViewById(R.id.searchview)).get_AutoCompleteTextView().setText("Jap");
        click((ListView) current(main).getView().findViewById(R.id.lv_detail), "Japan");
        waitFor(() -> current(main) instanceof TravelApplicationDestinationFragment);
        choose(destination.findViewById(R.id.spin_city), "Tokyo");
        // three days, three weeks or more ahead, whatever today is
        LocalDate start = LocalDate.now().plusWeeks(3);
        LocalDate end = start.plusDays(2);
        String ref = "TA/" + LocalDate.now().getYear() + "/9001";
        pickDate(destination.findViewById(R.id.tv_date_start), start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        pickDate(destination.findViewById(R.id.tv_date_end), end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        final TextView estimate = destination.findViewById(R.id.tv_total_expense);
        waitFor(() -> "USD 1050.00".equals(estimate.getText().toString()));
        destination.findViewById(R.id.tv_save).performClick();
        waitFor(() -> current(main) instanceof TravelMainFragment && Screens.visibleTexts(main).contains(start.format(DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.ENGLISH))));

        form.findViewById(R.id.layout_submit).findViewById(R.id.tv_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.join(" ", Screens.visibleTexts(main)).contains(ref));

        Map<String, Object> app = stored("applications", "appID", "TA9001");
        assertEquals("1002", app.get("userId"));
        assertEquals("Pending", app.get("status"));
        assertEquals("Tokyo, Japan", app.get("title"));
        Map<String, Object> detail = (Map<String, Object>) app.get("detail");
        assertEquals("CUSV", detail.get("trip_purpose_code"));
        assertEquals("Knitwear buyers in Tokyo", detail.get("trip_purpose_detail"));
        assertEquals("Air", detail.get("travel_mode_desc"));
        assertEquals("HKG", detail.get("departure_city_code"));
        assertEquals(start.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), detail.get("trip_start_date"));
        assertEquals(end.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), detail.get("trip_end_date"));
        assertEquals("1050.00", detail.get("total_estimated_expense"));
        assertEquals("HKMER", ((List<Map<String, Object>>) detail.get("charge_to_list")).get(0).get("ou_code"));
        Map<String, Object> approval = stored("approvals", "approvalId", "ATA9001");
        assertEquals("1001", approval.get("approverId"));
        assertEquals("pending", approval.get("status"));
        assertEquals("USD 1050.00", approval.get("total"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(main).getChildFragmentManager().findFragmentById(R.id.sub) instanceof TravelHistoryListFragment
                && Screens.visibleTexts(main).contains(ref));
        List<String> texts = Screens.visibleTexts(main);
        for (String shown : new String[]{"Tokyo, Japan", "USD 1050.00", "Pending"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
    }

    private static Fragment form(MainActivity main) {
        Fragment sub = current(main).getChildFragmentManager().findFragmentById(R.id.sub);
        return sub instanceof TravelApplicationFragment && sub.getView() != null ? sub : null;
    }

    /** Opens a choice spinner and taps the item showing that label. */
    private static void choose(View spinner, String label) throws Exception {
        spinner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(((AlertDialog) dialog).getListView(), label);
        waitFor(() -> !dialog.isShowing());
    }

    /** Taps the row of a list that shows that text. */
    private static void click(ListView list, String label) throws Exception {
        waitFor(() -> position(list, label) >= 0);
        int position = position(list, label);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        Screens.waitFor(() -> true);
    }

    private static int position(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.tv_name) != null ? (TextView) row.findViewById(R.id.tv_name)
                    : (TextView) row.findViewById(R.id.globaloffices_item_type);
            if (text != null && label.equals(text.getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
