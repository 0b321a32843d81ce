/*
 * Robolectric UI tests for travel claims. The first submits a new claim against an approved trip
 * with one expense and a changed charge-to line. The second submits a draft whose meals exceed the
 * city's daily limit, which requires an explanation first. The third voids an earlier claim opened
 * from the claim form. Each test reaches Claims then Travel Claim from the drawer, follows the
 * fragments each tap pushes, and checks the applications and approvals rows. tripAroundToday runs
 * before sign-in so the form loads the moved trip dates, and submitDraft is used for both submits
 * of the draft test.
 */
package com.belrovik.onetouch.main.eapplication.etravelclaim.claim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravelclaim.TravelClaimMainFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.draft.TravelClaimDraftListFragment;
import com.belrovik.onetouch.main.eapplication.etravelclaim.history.TravelClaimHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.choose;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.idle;
import static com.belrovik.onetouch.Screens.rows;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.sub;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The class-wide unchecked suppression covers the many casts of stored rows into maps and lists.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the whole claim form
public class TravelClaimSubmitTest {

    /**
     * Ben starts a claim for his approved Tokyo trip, adds a meal to the Tokyo stay, charges it to
     * another company's division and a project, and submits it: the portal keeps the claim against
     * the trip, asks Amy to approve it, and the trip's row then counts one claim.
     */
    @Test
    public void claimApprovedTripWithOneExpense() throws Exception {
        String today = tripAroundToday();
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Claims", "Travel Claim");
        // The test also waits for the main fragment's view to exist before keeping it as section,
        // because its sub-fragment is read next.
        waitFor(() -> current(main) instanceof TravelClaimMainFragment && current(main).getView() != null);
        final Fragment section = current(main);
        final String claims = main.getString(R.string.travel_claim_claim_list_fragment_claimed_no_label);
        waitFor(() -> sub(section) instanceof TravelClaimClaimListFragment && idle(main)
                && Screens.visibleTexts(main).contains("TA/2026/8001"));
        assertTrue(Screens.visibleTexts(main).toString(), Screens.visibleTexts(main).contains(claims + " 0"));

        Screens.clickText(main, "TA/2026/8001");
        // The test waits for the destination, approver and company together, so the form is fully
        // loaded before it is kept as form.
        waitFor(() -> current(main) instanceof TravelClaimClaimFragment && idle(main)
                && Screens.visibleTexts(main).contains("Tokyo, Japan") && Screens.visibleTexts(main).contains("Amy Chan")
                && Screens.visibleTexts(main).contains("Belrovik Trading Ltd"));
        final Fragment form = current(main);
        // Tapping the purpose field's label must reveal the purpose type and its detail text,
        // which are checked right away without a wait.
        Screens.clickText(main, main.getString(R.string.application_history_detail_field_travel_claim_purpose));
        assertTrue(Screens.visibleTexts(main).toString(), Screens.visibleTexts(main).contains("Customer Visit") && Screens.visibleTexts(main).contains("Visit the Tokyo knitwear buyers"));

        Screens.clickText(main, "Tokyo, Japan");
        waitFor(() -> current(main) instanceof TravelClaimClaimDestinationFragment && idle(main)
                && Screens.visibleTexts(main).contains("Japan") && Screens.visibleTexts(main).contains("Tokyo"));
        final Fragment stay = current(main);
        // tv_add is looked up inside the stay's layout_expense section.
        stay.getView().findViewById(R.id.layout_expense).findViewById(R.id.tv_add).performClick();
        Screens.clickText(main, main.getString(R.string.travel_claim_expense_fragment_add_other));
        waitFor(() -> current(main) instanceof TravelClaimClaimDestinationOtherExpenseFragment && idle(main));
        final View expense = current(main).getView();

        expense.findViewById(R.id.spin_type).performClick();
        choose("Meals");
        ((EditText) expense.findViewById(R.id.et_amount)).setText("4200");
        ((EditText) expense.findViewById(R.id.et_remark)).setText("Dinner after the buyer meeting");
        expense.findViewById(R.id.tv_save_btn).performClick();

        waitFor(() -> current(main) == stay && Screens.visibleTexts(main).contains("Meals"));
        stay.getView().findViewById(R.id.tv_save).performClick();
        waitFor(() -> current(main) == form && Screens.visibleTexts(main).contains("JPY 4,200.00"));

        // Charged to the product development company, which needs a project: the trip's line shows
        // its division when opened, and Ben moves it to that company's division and a project.
        form.getView().findViewById(R.id.layout_company).performClick();
        // searchAndPick is given a search term, Product, and the full name to pick from the
        // results.
        Screens.searchAndPick(main, "Product", "Belrovik Product Development Ltd");
        waitFor(() -> current(main) == form);
        form.getView().findViewById(R.id.layout_division).performClick();
        waitFor(() -> current(main) instanceof TravelClaimClaimDivisionFragment);
        final View lines = current(main).getView();
        // A division row's text is the division and its location joined by a newline.
        Screens.clickText(main, "Merchandising HK\nHong Kong");
        waitFor(() -> current(main) instanceof TravelClaimClaimDivisionEditFragment && idle(main));
        final View line = current(main).getView();
        // The existing line opens showing its current division before it is changed.
        assertEquals("Merchandising HK", ((TextView) line.findViewById(R.id.tv_division)).getText().toString());
        line.findViewById(R.id.ll_charge_to_division).performClick();
        Screens.searchAndPick(main, "Product", "Product Development HK");
        // Views are compared, not fragments, because each picker returns to the same line view.
        waitFor(() -> current(main).getView() == line);
        line.findViewById(R.id.tv_project_id).performClick();
        Screens.searchAndPick(main, "Denim", "Recycled Denim Line");
        waitFor(() -> current(main).getView() == line);
        // The saves go in order, line then division list then form, and each waits for its return
        // before the next click.
        line.findViewById(R.id.tv_save).performClick();
        waitFor(() -> current(main).getView() == lines);
        lines.findViewById(R.id.tv_save).performClick();
        waitFor(() -> current(main) == form);

        // Submitting opens a declaration dialog; tv_confirm is tapped before that dialog's own
        // tv_submit.
        form.getView().findViewById(R.id.tv_submit).performClick();
        Dialog declaration = ShadowDialog.getLatestDialog();
        declaration.findViewById(R.id.tv_confirm).performClick();
        declaration.findViewById(R.id.tv_submit).performClick();
        // Submission is detected by the string resource myprofile_photo_submited showing while the
        // AlertDialog is up.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains(main.getString(R.string.myprofile_photo_submited)));

        // The scan keeps the last matching row, so with several travel claims of user 1002 the
        // newest in store order is checked; with none, claim stays null and assertNotNull fails
        // with its message.
        Map<String, Object> claim = null;
        for (Map<String, Object> app : rows("applications")) {
            if ("1002".equals(app.get("userId")) && "eTravelClaim".equals(app.get("wf_name"))) {
                claim = app;
            }
        }
        assertNotNull("the claim in the store", claim);
        assertEquals("Pending", claim.get("status"));
        Map<String, Object> detail = (Map<String, Object>) claim.get("detail");
        // tvlApp_ID links the claim to the trip by its stored ID TA8001, not the shown
        // TA/2026/8001.
        assertEquals("TA8001", detail.get("tvlApp_ID"));
        assertEquals("JPY 4200.00", detail.get("claim_total"));
        assertEquals("BPL", detail.get("company_code"));
        Map<String, Object> charged = ((List<Map<String, Object>>) detail.get("charge_to_list")).get(0);
        // Division code and project name are joined, as HKPDV plus the project, and checked in one
        // assertion.
        assertEquals("HKPDV Recycled Denim Line", charged.get("ou_code") + " " + charged.get("fg_project_name"));
        Map<String, Object> tokyo = ((List<Map<String, Object>>) detail.get("destination_list")).get(0);
        Map<String, Object> meal = ((List<Map<String, Object>>) tokyo.get("other_expense_list")).get(0);
        assertEquals("Meals", meal.get("exp_item_name"));
        assertEquals(today, meal.get("exp_date"));
        assertEquals("Dinner after the buyer meeting", meal.get("exp_remarks"));
        // The claim number is read from the store and must appear inside some visible text;
        // joining all the texts with newlines lets contains match it within a longer line.
        assertTrue(Screens.visibleTexts(main).toString(), String.join("\n", Screens.visibleTexts(main)).contains((String) detail.get("claim_no")));

        // The approvals scan uses the same last-match rule, keyed by the claim's appID as
        // applicationId.
        Map<String, Object> approval = null;
        for (Map<String, Object> a : rows("approvals")) {
            if (claim.get("appID").equals(a.get("applicationId"))) {
                approval = a;
            }
        }
        assertNotNull("Amy's approval in the store", approval);
        assertEquals("1001", approval.get("approverId"));
        assertEquals("pending", approval.get("status"));
        // The approval carries the same total string as the claim, JPY 4200.00.
        assertEquals("JPY 4200.00", approval.get("total"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button returns to the section, and the trip's row now counts one claim.
        waitFor(() -> current(main) == section && idle(main) && Screens.visibleTexts(main).contains(claims + " 1"));
    }

    /**
     * Ben opens his Osaka claim draft from the Draft tab and submits it: its meals, JPY 10,000 a
     * day, are over Osaka's daily JPY 7,000, so the portal asks for an explanation; with it the
     * claim is stored against the trip and waits for Amy, and the draft is gone.
     */
    @Test
    public void submitDraftOverTheLimitWithExplanation() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Claims", "Travel Claim");
        waitFor(() -> current(main) instanceof TravelClaimMainFragment && current(main).getView() != null);
        final Fragment section = current(main);
        Screens.clickText(main, main.getString(R.string.travel_claim_main_tab_draft));
        waitFor(() -> sub(section) instanceof TravelClaimDraftListFragment && idle(main) && Screens.visibleTexts(main).contains("TA/2026/8003"));
        Screens.clickText(main, "TA/2026/8003");
        // The test waits for the draft total, JPY 30,000.00, so the loaded draft is on screen
        // before form is kept.
        waitFor(() -> current(main) instanceof TravelClaimClaimFragment && idle(main) && Screens.visibleTexts(main).contains("JPY 30,000.00"));
        final View form = current(main).getView();

        // The first submit does not store the claim: it shows an alert and reveals the tv_explain
        // control for the over-limit expenses.
        submitDraft(form);
        waitFor(() -> idle(main) && form.findViewById(R.id.tv_explain).isShown()
                && Screens.visibleTexts(main).contains("Some expenses are over the daily limit of their city. Please explain them."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // tv_explain is tapped only after the alert is dismissed.
        form.findViewById(R.id.tv_explain).performClick();
        waitFor(() -> current(main) instanceof TravelClaimClaimExplanationFragment);
        List<String> texts = Screens.visibleTexts(main);
        // The explanation screen lists the city, the claimed daily amount and the limit: Osaka,
        // JPY 10000.00 against JPY 7000.00.
        assertTrue(texts.toString(), texts.contains("Osaka") && texts.contains("JPY 10000.00") && texts.contains("JPY 7000.00"));
        ((EditText) current(main).getView().findViewById(R.id.et_explanation)).setText("Dinner for the mill's six managers");
        current(main).getView().findViewById(R.id.tv_submit_btn).performClick();
        // The explanation's submit returns to the same form view, ready for the second submit.
        waitFor(() -> current(main).getView() == form);

        // With the explanation given, the second submit passes the limit check and shows the
        // submitted message.
        submitDraft(form);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains(main.getString(R.string.myprofile_photo_submited)));
        // The draft's row TC8003 is removed, and the submitted claim is a separate row.
        assertFalse("the draft is gone", rows("applications").stream().anyMatch(a -> "TC8003".equals(a.get("appID"))));
        // The new claim is taken as the last row of applications, so it must be appended at the
        // end.
        Map<String, Object> claim = rows("applications").get(rows("applications").size() - 1);
        Map<String, Object> detail = (Map<String, Object>) claim.get("detail");
        assertEquals("eTravelClaim", claim.get("wf_name"));
        assertEquals("Pending", claim.get("status"));
        assertEquals("TA8003", detail.get("tvlApp_ID"));
        assertEquals("JPY 30000.00", detail.get("claim_total"));
        // The typed explanation is stored as the claim's exceed_exp_reason.
        assertEquals("Dinner for the mill's six managers", detail.get("exceed_exp_reason"));
        assertTrue(rows("approvals").stream().anyMatch(a -> claim.get("appID").equals(a.get("applicationId")) && "1001".equals(a.get("approverId"))));
    }

    /**
     * On his Osaka trip's claim form, Ben opens the trip's earlier claims and the pending one, and
     * voids it: the earlier claims reload showing it Voided, and the store holds it so.
     */
    @Test
    public void voidPendingEarlierClaimOfTheTrip() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Claims", "Travel Claim");
        // This test never uses the section, so it only waits for the trip row on the first tab.
        waitFor(() -> current(main) instanceof TravelClaimMainFragment && idle(main) && Screens.visibleTexts(main).contains("TA/2026/8003"));
        Screens.clickText(main, "TA/2026/8003");
        waitFor(() -> current(main) instanceof TravelClaimClaimFragment && idle(main) && Screens.visibleTexts(main).contains("Osaka, Japan"));
        // tv_claim_history opens the list of the trip's earlier claims.
        current(main).getView().findViewById(R.id.tv_claim_history).performClick();
        waitFor(() -> current(main) instanceof TravelClaimClaimHistoryListFragment && Screens.visibleTexts(main).contains("Pending"));
        final Fragment earlier = current(main);
        Screens.clickText(main, "Pending");
        waitFor(() -> current(main) instanceof TravelClaimHistoryFragment && idle(main) && Screens.visibleTexts(main).contains("TC/2026/8001"));
        assertTrue(Screens.visibleTexts(main).toString(), Screens.visibleTexts(main).contains("JPY 3,000.00"));
        // The Void control must be visible for the pending claim before voidWithRemark uses it.
        assertTrue(current(main).getView().findViewById(R.id.tv_void).isShown());

        Screens.voidWithRemark(current(main).getView(), "Claimed twice");

        waitFor(() -> current(main) == earlier && idle(main) && Screens.visibleTexts(main).contains("Voided"));
        assertFalse(Screens.visibleTexts(main).toString(), Screens.visibleTexts(main).contains("Pending"));
        assertEquals("Voided", stored("applications", "appID", "TC8001").get("status"));
    }

    /** Taps the draft form's Submit and confirms the declaration. */
    private static void submitDraft(View form) {
        form.findViewById(R.id.tv_submit_2).performClick();
        // The declaration dialog is read straight after the click, then confirmed and submitted in
        // that order.
        Dialog declaration = ShadowDialog.getLatestDialog();
        declaration.findViewById(R.id.tv_confirm).performClick();
        declaration.findViewById(R.id.tv_submit).performClick();
    }

    /**
     * Moves Ben's approved Tokyo trip (TA8001) to run from yesterday to tomorrow, so that a new
     * expense's date, today, falls within the stay; returns today as the store writes dates.
     */
    private static String tripAroundToday() {
        // This is the same dd/MM/yyyy pattern the store uses, so the dates written here and the
        // returned today match stored values.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        Calendar day = Calendar.getInstance();
        // today is formatted before the calendar moves, because the same Calendar is shifted next.
        String today = format.format(day.getTime());
        // Minus one day, then plus two, gives yesterday and tomorrow; for example, from 15/03/2027
        // the start is 14/03/2027 and the end is 16/03/2027.
        day.add(Calendar.DAY_OF_MONTH, -1);
        String start = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, 2);
        String end = format.format(day.getTime());
        for (Map<String, Object> app : rows("applications")) {
            if ("TA8001".equals(app.get("appID"))) {
                Map<String, Object> detail = (Map<String, Object>) app.get("detail");
                detail.put("trip_start_date", start);
                detail.put("trip_end_date", end);
                // Besides the trip's own dates, its first destination's dates are moved too, so
                // the Tokyo stay also spans today.
                Map<String, Object> tokyo = ((List<Map<String, Object>>) detail.get("destination_list")).get(0);
                tokyo.put("start_date", start);
                tokyo.put("end_date", end);
            }
        }
        return today;
    }
}
