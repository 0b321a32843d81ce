/*
 * Drives the travel application form under Robolectric as a signed-in applicant: it builds trips
 * to Tokyo, then submits them, attaches a cash advance and a photo, or saves and reopens drafts.
 * Each test checks both the screens and the application and approval records the portal stored.
 * tokyoFair fills purpose, detail and travel mode, then calls addTokyo, which adds one destination
 * and waits until the portal's estimate equals the expected text. form finds the application
 * fragment inside the current screen's sub container, while choose, click and position open a
 * spinner's dialog and tap the row whose label matches. After each submit the test closes the
 * confirmation dialog, and newestInHistory finds the new row at the end of the history list.
 */
package com.belrovik.onetouch.main.eapplication.etravel.revamp.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.TravelMainFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.cash_in_advance.TravelApplicationCashInAdvanceFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.destination.TravelApplicationDestinationFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division.TravelApplicationDivisionEditFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.application.division.TravelApplicationDivisionFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.draft.TravelDraftListFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.history.TravelHistoryDetailFragment;
import com.belrovik.onetouch.main.eapplication.etravel.revamp.history.TravelHistoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.pickDate;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.sub;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 1000dp-high screen keeps more of the form laid out at once, so its texts can be found among
 * the visible texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class TravelApplicationSubmitTest {

    /**
     * Ben fills in a trip to Tokyo (purpose, detail, travel mode, one destination with its dates,
     * the charge-to division and approver the form proposes) and submits it: the portal keeps it
     * pending with Amy, and it shows in his travel history. Departing from a country without its
     * city is refused first.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void submittedTripWaitsForAmyAndShowsInHistory() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Applications", "Travel");
        // Waiting for the approver's name and "Hong Kong" means the form's proposed approver and
        // departure have loaded; form(main) being non-null means the application fragment and its
        // view exist.
        waitFor(() -> current(main) instanceof TravelMainFragment && form(main) != null
                && Screens.visibleTexts(main).contains("Amy Chan") && Screens.visibleTexts(main).contains("Hong Kong"));
        // The form's root view is kept: later waits compare form(main).getView() with it to know
        // the test is back on the same form after a picker screen.
        final View form = form(main).getView();
        // The default charge-to division shows as one text, with division, then location and
        // share, on separate lines.
        assertTrue(Screens.visibleTexts(main).contains("Merchandising HK\nHong Kong - 100%"));

        // This choose is the class's own spinner helper below, which taps the dialog row showing
        // the label.
        choose(form.findViewById(R.id.spinner_purpose), "Customer Visit");
        ((EditText) form.findViewById(R.id.et_expenses_detail)).setText("Knitwear buyers in Tokyo");
        choose(form.findViewById(R.id.spinner_travel_mode), "Air");

        // three days, three weeks or more ahead, whatever today is
        LocalDate start = LocalDate.now().plusWeeks(3);
        // The end date is included, so start plus 2 days is a three-day stay; for example, a start
        // on the 22nd ends on the 24th.
        LocalDate end = start.plusDays(2);
        // The displayed reference carries the current year; the stored application id further down
        // is "TA9001", without slashes or year.
        String ref = "TA/" + LocalDate.now().getYear() + "/9001";
        // Three days in Tokyo are expected to be estimated at USD 1050.00.
        addTokyo(main, form, start, end, "USD 1050.00");

        // departing from Japan before its city is picked, the portal asks for the city
        form.findViewById(R.id.tv_country).performClick();
        Screens.searchAndPick(main, "Jap", "Japan");
        waitFor(() -> form(main) != null && form(main).getView() == form && Screens.visibleTexts(main).contains("Japan"));
        // The departure country is now Japan with no city picked, so this submit must be refused
        // with a dialog asking for the city.
        form.findViewById(R.id.layout_submit).findViewById(R.id.tv_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains("Please choose the city you depart from."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The departure is set back to Hong Kong; the city spinner is chosen only after the
        // country, once the form shows it again.
        form.findViewById(R.id.tv_country).performClick();
        Screens.searchAndPick(main, "Hong", "Hong Kong");
        waitFor(() -> form(main) != null && form(main).getView() == form);
        choose(form.findViewById(R.id.spinner_city), "Hong Kong");

        form.findViewById(R.id.layout_submit).findViewById(R.id.tv_submit).performClick();
        // The visible texts are joined because the reference may sit inside a longer line of the
        // confirmation dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && String.join(" ", Screens.visibleTexts(main)).contains(ref));

        Map<String, Object> app = stored("applications", "appID", "TA9001");
        // "1002" is the applicant's user id; the approval record further down names "1001" as
        // approver.
        assertEquals("1002", app.get("userId"));
        assertEquals("Pending", app.get("status"));
        assertEquals("Tokyo, Japan", app.get("title"));
        Map<String, Object> detail = (Map<String, Object>) app.get("detail");
        // The purpose label "Customer Visit" is stored as its code.
        assertEquals("CUSV", detail.get("trip_purpose_code"));
        assertEquals("Knitwear buyers in Tokyo", detail.get("trip_purpose_detail"));
        assertEquals("Air", detail.get("travel_mode_desc"));
        assertEquals("HKG", detail.get("departure_city_code"));
        // Dates are stored as dd/MM/yyyy, while the form shows dd/MMM/yyyy.
        assertEquals(start.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), detail.get("trip_start_date"));
        assertEquals(end.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), detail.get("trip_end_date"));
        // The application keeps the total as a bare number, while the approval record keeps it
        // with its currency.
        assertEquals("1050.00", detail.get("total_estimated_expense"));
        assertEquals("HKMER", ((List<Map<String, Object>>) detail.get("charge_to_list")).get(0).get("ou_code"));
        // The approval id is the application id with an "A" in front.
        Map<String, Object> approval = stored("approvals", "approvalId", "ATA9001");
        assertEquals("1001", approval.get("approverId"));
        assertEquals("pending", approval.get("status"));
        assertEquals("USD 1050.00", approval.get("total"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View row = newestInHistory(main, ref);
        assertEquals("Tokyo, Japan", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("USD 1050.00", ((TextView) row.findViewById(R.id.tv_est_expenses)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
    }

    /**
     * Ben plans five days in Tokyo, over the policy's limit for the city, asks for a cash advance
     * in yen from a company that needs a project, charges the trip to the Quality Europe division
     * in Singapore and a project, and attaches a photo of the invitation:
     * the portal asks why the advance is needed, takes the reason with the application, and his
     * history shows the photo.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void cashAdvanceOverTheLimitTakesAReasonAndHistoryShowsThePhoto() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        // Five days at the same daily rate as the three-day trip (1050 / 3 = 350) give 5 × 350 =
        // 1750, over the policy's limit for Tokyo.
        final View form = tokyoFair(main, 5, "USD 1750.00");

        form.findViewById(R.id.layout_cash_in_adv).findViewById(R.id.tv_add).performClick();
        // The advance screen opens with a default company already shown, before the test changes
        // it.
        waitFor(() -> current(main) instanceof TravelApplicationCashInAdvanceFragment && Screens.visibleTexts(main).contains("Belrovik Trading Ltd"));
        final View advance = current(main).getView();
        waitFor(() -> advance.findViewById(R.id.ll_fna_staff).hasOnClickListeners()); // once the finance staff have come
        advance.findViewById(R.id.ll_etravel_company).performClick();
        Screens.searchAndPick(main, "Product", "Belrovik Product Development Ltd");
        waitFor(() -> current(main).getView() == advance);
        advance.findViewById(R.id.ll_fna_staff).performClick();
        Screens.searchAndPick(main, "Grace", "Grace Ho - Finance, Hong Kong");
        waitFor(() -> current(main).getView() == advance && Screens.visibleTexts(main).contains("Grace Ho - Finance, Hong Kong"));
        // The payment method is picked by its resource label; it is stored as "Cr. to A/C".
        choose(advance.findViewById(R.id.spin_payment_method), main.getString(R.string.credit_to_account));
        // The advance is entered in the first currency row.
        View yen = advance.findViewById(R.id.layout_currency_first);
        choose(yen.findViewById(R.id.spin_currency), "JPY");
        ((EditText) yen.findViewById(R.id.et_amount)).setText("75000");
        // The advance screen converts 75000 yen into a USD 500.00 total, that is 150 yen to the
        // dollar; the test waits for that conversion before saving.
        waitFor(() -> "USD 500.00".equals(((TextView) advance.findViewById(R.id.tv_total_expense)).getText().toString()));
        // This tv_add belongs to the advance screen and saves the advance back into the form.
        advance.findViewById(R.id.tv_add).performClick();
        waitFor(() -> form(main) != null && Screens.visibleTexts(main).contains("USD 500.00"));

        // the paying company needs a project: Ben charges the trip to another division, found by
        // its name, in Singapore, and to a project
        form.findViewById(R.id.layout_division).performClick();
        waitFor(() -> current(main) instanceof TravelApplicationDivisionFragment && current(main).getView() != null);
        // The division list fragment is kept, so the test can tell when the edit screen has
        // returned to it.
        final Fragment divisions = current(main);
        // Taps the current division's row, whose text holds division and location on two lines.
        Screens.clickText(main, "Merchandising HK\nHong Kong");
        waitFor(() -> current(main) instanceof TravelApplicationDivisionEditFragment && current(main).getView() != null);
        final View division = current(main).getView();
        division.findViewById(R.id.ll_charge_to_division).performClick();
        Screens.searchAndPick(main, "Quality", "Quality Europe");
        waitFor(() -> current(main).getView() == division);
        division.findViewById(R.id.ll_charge_to_location).performClick();
        Screens.searchAndPick(main, "Sing", "Singapore");
        waitFor(() -> current(main).getView() == division && Screens.visibleTexts(main).contains("Singapore"));
        division.findViewById(R.id.tv_project_id).performClick();
        Screens.searchAndPick(main, "Autumn", "Autumn Knitwear 2027");
        waitFor(() -> current(main).getView() == division);
        // Saving the edit returns to the division list, and saving the list returns to the form.
        division.findViewById(R.id.tv_save).performClick();
        waitFor(() -> current(main) == divisions);
        divisions.getView().findViewById(R.id.tv_save).performClick();
        // The charge-to line now shows the division, then location and share, then the project,
        // one per line.
        waitFor(() -> Screens.visibleTexts(main).contains("Quality Europe\nSingapore - 100%\nAutumn Knitwear 2027"));

        // A real PNG is written into the app's external files directory so there is a file to pick
        // and upload.
        File photo = new File(main.getExternalFilesDir(null), "invitation.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40×30 image is enough; only the file name and the upload are checked.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The negative button of the dialog that follows is the choice that starts the picker
        // activity awaited next.
        form.findViewById(R.id.tv_attachment_gallery).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // The picker's result carries the chosen paths as a string list under "selector_results".
        Intent picked = new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(Collections.singletonList(photo.getPath())));
        // The result is delivered with the started intent, so the activity receives it for the
        // request that started the picker.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        waitFor(() -> form(main) != null && Screens.visibleTexts(main).contains("invitation.png"));

        form.findViewById(R.id.layout_submit).findViewById(R.id.tv_submit).performClick();
        // Because the destination's estimate is over the limit, submitting with a cash advance
        // opens a dialog asking for a reason.
        String asked = "The estimated expenses for a destination are over the travel policy's limit. Please explain why the cash advance is needed.";
        waitFor(() -> Screens.visibleTexts(main).contains(asked));
        // The reason dialog has its own layout, with a remarks field and a submit text.
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_remarks)).setText("Stand rent is paid in cash");
        reason.findViewById(R.id.tv_submit).performClick();
        String ref = "TA/" + LocalDate.now().getYear() + "/9001";
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && String.join(" ", Screens.visibleTexts(main)).contains(ref));

        Map<String, Object> detail = (Map<String, Object>) stored("applications", "appID", "TA9001").get("detail");
        assertEquals("1750.00", detail.get("total_estimated_expense"));
        Map<String, Object> charged = ((List<Map<String, Object>>) detail.get("charge_to_list")).get(0);
        // The three charge-to codes are joined with spaces so one assertion covers division,
        // location and project.
        assertEquals("ESQUA SG FG2701", charged.get("ou_code") + " " + charged.get("hb_code") + " " + charged.get("fg_project_code"));
        assertEquals("Y", detail.get("adv_cash_apply"));
        assertEquals("BPL", detail.get("adv_cash_co_code"));
        assertEquals("F2001", detail.get("adv_cash_fna_staff_code"));
        assertEquals("Cr. to A/C", detail.get("adv_cash_payment_mthd"));
        // The typed "75000" is stored with two decimals, next to its currency code.
        assertEquals("JPY 75000.00", detail.get("adv_cash_ccy1_require") + " " + detail.get("adv_cash_amt1_require"));
        // The advance total is stored in dollars, without a currency.
        assertEquals("500.00", detail.get("adv_cash_amtttl_require"));
        assertEquals("Stand rent is paid in cash", detail.get("adv_cash_exceed_reason"));
        Map<String, Object> attachment = ((List<Map<String, Object>>) detail.get("attachment_list")).get(0);
        assertEquals("invitation.png", attachment.get("file_name"));
        // The attachment's dms_address must be a key among the portal's stored files, showing the
        // photo was uploaded.
        assertTrue(TestOneTouchApplication.portal.files.containsKey((String) attachment.get("dms_address")));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // newestInHistory waits until the new reference is visible in the history list, so the
        // click that follows can find it.
        newestInHistory(main, ref);
        Screens.clickText(main, ref);
        waitFor(() -> current(main) instanceof TravelHistoryDetailFragment && Screens.idle(main)
                && Screens.visibleTexts(main).contains("invitation.png"));
        // The history detail shows the cash-advance reason along with the photo.
        assertTrue(Screens.visibleTexts(main).toString(), Screens.visibleTexts(main).contains("Stand rent is paid in cash"));
    }

    /**
     * Ben saves a trip to Tokyo as a draft, deletes the Madrid draft he had, then reopens the Tokyo
     * one from the Draft tab and submits it: it waits for Amy, and the drafts are gone.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void draftSavedReopenedAndSubmittedAnotherDeleted() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        final View form = tokyoFair(main, 3, "USD 1050.00");
        // The travel screen hosting the tabs is kept, so the test can tell when a draft closes
        // back to it.
        final Fragment section = current(main);
        form.findViewById(R.id.layout_submit).findViewById(R.id.tv_save_as_draft).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains(main.getString(R.string.travel_draft_submitted_sub_title)));
        // Saving as a draft still creates the application record, marked by its form type.
        assertEquals("Draft", stored("applications", "appID", "TA9001").get("form_type"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the dialog, the Draft tab lists both the new draft and the Madrid draft already
        // stored.
        waitFor(() -> sub(section) instanceof TravelDraftListFragment && Screens.idle(main)
                && Screens.visibleTexts(main).containsAll(Arrays.asList("Tokyo, Japan", "Madrid, Spain")));

        Screens.clickText(main, "Madrid, Spain");
        waitFor(() -> current(main) instanceof TravelApplicationFragment && Screens.idle(main) && Screens.visibleTexts(main).contains("Madrid knitwear fair"));
        current(main).getView().findViewById(R.id.layout_submit).findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting returns to the travel screen, where the Madrid draft no longer shows.
        waitFor(() -> current(main) == section && Screens.idle(main) && !Screens.visibleTexts(main).contains("Madrid, Spain"));
        // The Madrid draft's record, TA8004, is gone from the stored applications.
        assertTrue(Screens.rows("applications").stream().noneMatch(a -> "TA8004".equals(a.get("appID"))));

        Screens.clickText(main, "Tokyo, Japan");
        waitFor(() -> current(main) instanceof TravelApplicationFragment && Screens.idle(main) && Screens.visibleTexts(main).contains("Tokyo knitwear fair"));
        // A reopened draft is submitted through tv_submit_2.
        current(main).getView().findViewById(R.id.layout_submit).findViewById(R.id.tv_submit_2).performClick();
        // Submitting the draft gets the next number, 9002, rather than the draft's 9001.
        String ref = "TA/" + LocalDate.now().getYear() + "/9002";
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && String.join(" ", Screens.visibleTexts(main)).contains(ref));
        Map<String, Object> app = stored("applications", "appID", "TA9002");
        assertEquals("Pending", app.get("status"));
        assertEquals("Tokyo knitwear fair", ((Map<String, Object>) app.get("detail")).get("trip_purpose_detail"));
        assertEquals("pending", stored("approvals", "approvalId", "ATA9002").get("status"));
        // Once submitted, the draft record TA9001 is gone, leaving only TA9002.
        assertTrue(Screens.rows("applications").stream().noneMatch(a -> "TA9001".equals(a.get("appID"))));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        newestInHistory(main, ref);
    }

    /** Waits for the History tab, scrolls its list down to the newest application, and gives that row, showing ref. */
    private static View newestInHistory(MainActivity main, String ref) throws Exception {
        waitFor(() -> sub(current(main)) instanceof TravelHistoryListFragment && Screens.idle(main)
                && ((ListView) sub(current(main)).getView().findViewById(R.id.lv_claim)).getCount() > 0);
        ListView list = sub(current(main)).getView().findViewById(R.id.lv_claim);
        // Selecting the last position scrolls to the newest application, which sits at the end of
        // the list.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> Screens.visibleTexts(main).contains(ref));
        // Returns the row whose reference text equals ref.
        return Screens.rowShowing(list, R.id.tv_ref_number, ref);
    }

    /**
     * Opens the travel application form and fills in a trade fair in Tokyo, by air, of that many
     * days from three weeks ahead, waiting for the portal's estimate; gives the form.
     */
    private static View tokyoFair(MainActivity main, int days, String estimated) throws Exception {
        Screens.fromDrawer(main, "Applications", "Travel");
        waitFor(() -> current(main) instanceof TravelMainFragment && form(main) != null && Screens.visibleTexts(main).contains("Amy Chan"));
        final View form = form(main).getView();
        choose(form.findViewById(R.id.spinner_purpose), "Trade Fair");
        ((EditText) form.findViewById(R.id.et_expenses_detail)).setText("Tokyo knitwear fair");
        choose(form.findViewById(R.id.spinner_travel_mode), "Air");
        LocalDate start = LocalDate.now().plusWeeks(3);
        // The end date is included, so days 5 gives start plus 4 days.
        addTokyo(main, form, start, start.plusDays(days - 1), estimated);
        return form;
    }

    /** Adds a stay in Tokyo from start to end and waits for the portal's estimate of it. */
    private static void addTokyo(MainActivity main, View form, LocalDate start, LocalDate end, String estimated) throws Exception {
        form.findViewById(R.id.layout_destination).findViewById(R.id.tv_add).performClick();
        // The existing comment marks this as the moment the countries have loaded, so the country
        // picker can be used.
        waitFor(() -> current(main) instanceof TravelApplicationDestinationFragment && Screens.idle(main)); // the countries have come
        final View destination = current(main).getView();
        destination.findViewById(R.id.ll_country).performClick();
        Screens.searchAndPick(main, "Jap", "Japan");
        waitFor(() -> current(main) instanceof TravelApplicationDestinationFragment);
        choose(destination.findViewById(R.id.spin_city), "Tokyo");
        // The month is passed zero-based, as Android's date picker counts months, hence the minus
        // one.
        pickDate(destination.findViewById(R.id.tv_date_start), start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        pickDate(destination.findViewById(R.id.tv_date_end), end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        final TextView estimate = destination.findViewById(R.id.tv_total_expense);
        // Saving waits for the portal's estimate to equal the expected text, so the destination is
        // saved with its estimate.
        waitFor(() -> estimated.equals(estimate.getText().toString()));
        destination.findViewById(R.id.tv_save).performClick();
        // The form lists the saved destination's start date as dd/MMM/yyyy with English month
        // names.
        waitFor(() -> current(main) instanceof TravelMainFragment && Screens.visibleTexts(main).contains(start.format(DateTimeFormatter.ofPattern("dd/MMM/yyyy", Locale.ENGLISH))));
    }

    private static Fragment form(MainActivity main) {
        // The application form is a child fragment in the current screen's sub container.
        Fragment sub = current(main).getChildFragmentManager().findFragmentById(R.id.sub);
        // Returns null until that child is an application form with a created view, so waits can
        // poll it.
        return sub instanceof TravelApplicationFragment && sub.getView() != null ? sub : null;
    }

    /** Opens a choice spinner and taps the item showing that label. */
    private static void choose(View spinner, String label) throws Exception {
        spinner.performClick();
        // The spinner is expected to open an AlertDialog with a list; any other dialog fails the
        // cast.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(((AlertDialog) dialog).getListView(), label);
        // Waits until the dialog closes, so the choice has been applied before the caller
        // continues.
        waitFor(() -> !dialog.isShowing());
    }

    /** Taps the row of a list that shows that text. */
    private static void click(ListView list, String label) throws Exception {
        // Polls first, because the list's rows may arrive after the dialog opens.
        waitFor(() -> position(list, label) >= 0);
        int position = position(list, label);
        // The click is given a freshly built row view at that position, with the adapter's item
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        Screens.waitFor(() -> true);
    }

    private static int position(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Builds each row with the adapter so its text can be read without the list being laid
            // out.
            View row = adapter.getView(i, null, list);
            // Rows show their label in tv_name or, failing that, in globaloffices_item_type.
            TextView text = row.findViewById(R.id.tv_name) != null ? (TextView) row.findViewById(R.id.tv_name)
                    : (TextView) row.findViewById(R.id.globaloffices_item_type);
            if (text != null && label.equals(text.getText().toString())) {
                return i;
            }
        }
        // -1 when there is no adapter yet or no row's text equals the label.
        return -1;
    }
}
