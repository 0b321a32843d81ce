/*
 * Robolectric UI tests for general claims. The first submits a claim with one sample-shipment
 * expense, its extra fields and a second charge-to line with a customer. The second saves a taxi
 * claim as a draft and submits it from the Draft tab. The claim form is the main fragment's
 * sub-fragment, so pickers return to the section itself. newExpense opens the expense form and
 * picks its category and type, and the tests fill in the rest.
 */
package com.belrovik.onetouch.main.eapplication.generalclaim.claim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.generalclaim.GeneralClaimMainFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.draft.GeneralClaimDraftListFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.history.GeneralClaimHistoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.choose;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.idle;
import static com.belrovik.onetouch.Screens.rows;
import static com.belrovik.onetouch.Screens.sub;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the whole claim form
public class GeneralClaimSubmitTest {

    /**
     * Ben makes a general claim for Belrovik Retail Services, which needs an E1 customer on each
     * charge-to line: a sample shipment expense, its pieces typed and its destination, sourcing
     * office and customer chosen from their lists, charged half to a second line, the Retail
     * Services HK division (found by its name) in Singapore, for a customer. He submits it: the
     * portal keeps the claim with those values, asks Amy to approve it, and it shows in his claim
     * history.
     */
    @Test
    public void addExpenseAndSubmitClaim() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Claims", "General Claim");
        waitFor(() -> current(main) instanceof GeneralClaimMainFragment && current(main).getView() != null);
        final Fragment section = current(main);
        // The form lives in the section's sub-fragment, so the test waits for that sub-fragment to
        // show the default company and approver.
        waitFor(() -> sub(section) instanceof GeneralClaimClaimFragment && idle(main)
                && Screens.visibleTexts(main).contains("Belrovik Trading Ltd") && Screens.visibleTexts(main).contains("Amy Chan"));
        final View form = sub(section).getView();
        form.findViewById(R.id.layout_company).performClick();
        Screens.searchAndPick(main, "retail", "Belrovik Retail Services Ltd");
        // After the company is picked, the section is current again, and the form view kept from
        // before is used.
        waitFor(() -> current(main) == section);

        final View expense = newExpense(main, form, "Office Expenses", "Sample Shipment");
        // Sourcing office appears only once the chosen type's extra fields load, so the typed
        // fields are filled after that.
        waitFor(() -> idle(main) && Screens.visibleTexts(main).contains("Sourcing office"));
        ((EditText) expense.findViewById(R.id.et_addition_field)).setText("40");
        ViewGroup fields = expense.findViewById(R.id.linearlayout_dynamic_by_type);
        fields.getChildAt(1).findViewById(R.id.spin_addition_field).performClick();
        choose("Norway");
        fields.getChildAt(2).findViewById(R.id.spin_addition_field).performClick();
        choose("Ho Chi Minh Sourcing Office");
        // The customer field is tapped as a whole child view, and it opens a search rather than a
        // spinner.
        fields.getChildAt(3).performClick();
        Screens.searchAndPick(main, "kaze", "Kaze Retail KK");
        waitFor(() -> current(main).getView() == expense);
        ((EditText) expense.findViewById(R.id.et_particulars)).setText("Knit samples to Oslo");
        ((EditText) expense.findViewById(R.id.et_amount)).setText("250.50");
        expense.findViewById(R.id.layout_division).performClick();
        waitFor(() -> current(main) instanceof GeneralClaimClaimFragmentExpenseDivisionFragment);
        final View divisions = current(main).getView();
        divisions.findViewById(R.id.tv_add).performClick();
        waitFor(() -> current(main) instanceof GeneralClaimClaimDivisionEditFragment && idle(main));
        final View line = current(main).getView();
        line.findViewById(R.id.ll_charge_to_division).performClick();
        Screens.searchAndPick(main, "Retail", "Retail Services HK");
        waitFor(() -> current(main).getView() == line);
        line.findViewById(R.id.spin_location).performClick();
        choose("Singapore");
        // The customer field is tapped only after a location is chosen and the field is shown.
        waitFor(() -> idle(main) && line.findViewById(R.id.ll_customer).isShown());
        line.findViewById(R.id.ll_customer).performClick();
        Screens.searchAndPick(main, "harbour", "Harbour Lane Boutiques");
        waitFor(() -> current(main).getView() == line);
        ((EditText) line.findViewById(R.id.et_percentage)).setText("50");
        line.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> current(main).getView() == divisions);
        // tv_cal_avg is tapped before the lines are saved; afterwards the added line is stored at
        // 50.00 percent.
        divisions.findViewById(R.id.tv_cal_avg).performClick();
        divisions.findViewById(R.id.tv_save).performClick();
        waitFor(() -> current(main).getView() == expense);
        expense.findViewById(R.id.tv_save_btn).performClick();

        // An expense row is labelled with its category and type joined by " - ".
        waitFor(() -> current(main) == section && Screens.visibleTexts(main).contains("Office Expenses - Sample Shipment"));
        assertTrue(Screens.visibleTexts(main).contains("HKD 250.50"));
        ((EditText) form.findViewById(R.id.et_remarks)).setText("Oslo buyer visit");
        form.findViewById(R.id.tv_submit).performClick();
        Dialog declaration = ShadowDialog.getLatestDialog();
        declaration.findViewById(R.id.tv_confirm).performClick();
        declaration.findViewById(R.id.tv_submit).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains(main.getString(R.string.myprofile_photo_submited)));
        // The remark typed into et_remarks is stored as the claim's title, so it picks this claim
        // out of the user's general claims; the last match wins.
        Map<String, Object> claim = null;
        for (Map<String, Object> app : rows("applications")) {
            if ("1002".equals(app.get("userId")) && "GeneralClaim".equals(app.get("wf_name")) && "Oslo buyer visit".equals(app.get("title"))) {
                claim = app;
            }
        }
        assertNotNull("the claim in the store", claim);
        assertEquals("Pending", claim.get("status"));
        Map<String, Object> detail = (Map<String, Object>) claim.get("detail");
        assertEquals("HKD 250.50", detail.get("claim_total"));
        Map<String, Object> stored = ((List<Map<String, Object>>) detail.get("expense_list")).get(0);
        assertEquals("Knit samples to Oslo", stored.get("particulars"));
        // The Sample Shipment type is stored by its code, SAMP.
        assertEquals("SAMP", stored.get("type"));
        // The fields are turned into id=value strings in stored order, so one assertEquals checks
        // both order and values, with choices stored as codes: 40 becomes PCS=40 and Norway
        // becomes DEST=NO.
        List<String> values = new ArrayList<>();
        for (Map<String, Object> field : (List<Map<String, Object>>) stored.get("addtl_info_list")) {
            values.add(field.get("addtl_info_id") + "=" + field.get("addtl_info_value"));
        }
        assertEquals(Arrays.asList("PCS=40", "DEST=NO", "SRC=VNSO", "XTSCUST=X2003"), values);
        Map<String, Object> singapore = ((List<Map<String, Object>>) stored.get("charge_to_list")).get(1);
        // The second line stores division code HKRSV and location code SG for Singapore.
        assertEquals("HKRSV SG", singapore.get("ou_code") + " " + singapore.get("hb_code"));
        assertEquals("Harbour Lane Boutiques", singapore.get("e1_customer_name"));
        // The typed 50 is stored with two decimals, as 50.00.
        assertEquals("50.00", singapore.get("percent"));
        // The reference number is read from the store and must appear within some visible text.
        String ref = (String) detail.get("ref_no");
        assertTrue(Screens.visibleTexts(main).toString(), String.join("\n", Screens.visibleTexts(main)).contains(ref));

        // The approval is matched by the claim's appID; the last match wins.
        Map<String, Object> approval = null;
        for (Map<String, Object> a : rows("approvals")) {
            if (claim.get("appID").equals(a.get("applicationId"))) {
                approval = a;
            }
        }
        assertNotNull("Amy's approval in the store", approval);
        assertEquals("1001", approval.get("approverId"));
        assertEquals("pending", approval.get("status"));
        assertEquals("HKD 250.50", approval.get("total"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After this submit, the section shows the history list sub-fragment, where the reference
        // appears.
        waitFor(() -> sub(section) instanceof GeneralClaimHistoryListFragment && idle(main) && Screens.visibleTexts(main).contains(ref));
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Oslo buyer visit") && texts.contains("HKD 250.50") && texts.contains("Pending"));
    }

    /**
     * Ben saves a new claim for a taxi as a draft, charged to Belrovik Product Development, which
     * needs a project: the settings give no default project, so he picks one on the expense's
     * charge-to line. The Draft tab lists the claim and the portal asks no one yet; he opens it
     * there and submits it: the draft is gone and the claim, with that project, waits for Amy.
     */
    @Test
    public void saveDraftThenSubmitIt() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Claims", "General Claim");
        waitFor(() -> current(main) instanceof GeneralClaimMainFragment && current(main).getView() != null);
        final Fragment section = current(main);
        // The approver's name marks the form as loaded before the company is changed.
        waitFor(() -> sub(section) instanceof GeneralClaimClaimFragment && idle(main) && Screens.visibleTexts(main).contains("Amy Chan"));
        final View form = sub(section).getView();
        form.findViewById(R.id.layout_company).performClick();
        Screens.searchAndPick(main, "Product", "Belrovik Product Development Ltd");
        waitFor(() -> current(main) == section);
        final View expense = newExpense(main, form, "Local Transport", "Taxi");
        ((EditText) expense.findViewById(R.id.et_particulars)).setText("Taxi to the Tsuen Wan mill");
        ((EditText) expense.findViewById(R.id.et_amount)).setText("64.20");
        expense.findViewById(R.id.layout_division).performClick();
        waitFor(() -> current(main) instanceof GeneralClaimClaimFragmentExpenseDivisionFragment);
        final View divisions = current(main).getView();
        // The existing default line opens for editing; no line is added in this test.
        Screens.clickText(main, "Merchandising HK\nHong Kong");
        waitFor(() -> current(main) instanceof GeneralClaimClaimDivisionEditFragment && idle(main));
        final View line = current(main).getView();
        // For this company, the project field is shown on the charge-to line, and the project is
        // picked there.
        assertTrue(line.findViewById(R.id.ll_project_id).isShown());
        line.findViewById(R.id.tv_project_id).performClick();
        Screens.searchAndPick(main, "Denim", "Recycled Denim Line");
        waitFor(() -> current(main).getView() == line);
        // The line is saved with btn_submit, and the division list with tv_save, before the
        // expense is saved.
        line.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> current(main).getView() == divisions);
        divisions.findViewById(R.id.tv_save).performClick();
        waitFor(() -> current(main).getView() == expense);
        expense.findViewById(R.id.tv_save_btn).performClick();
        waitFor(() -> current(main) == section && Screens.visibleTexts(main).contains("HKD 64.20"));

        // tv_save_as_draft is on the sub-fragment's form view, the same form the expense was added
        // to.
        sub(section).getView().findViewById(R.id.tv_save_as_draft).performClick();
        waitFor(() -> idle(main) && Screens.visibleTexts(main).contains(main.getString(R.string.general_claim_claim_fragment_save_as_draft_success)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the success alert is dismissed, the section shows the draft list with the claim's
        // amount.
        waitFor(() -> sub(section) instanceof GeneralClaimDraftListFragment && idle(main) && Screens.visibleTexts(main).contains("HKD 64.20"));
        // The saved draft is the last applications row and is marked by form_type Draft, not by
        // status.
        Map<String, Object> draft = rows("applications").get(rows("applications").size() - 1);
        assertEquals("Draft", draft.get("form_type"));
        // No approval row references the draft, so saving a draft asks no one.
        assertFalse(rows("approvals").stream().anyMatch(a -> draft.get("appID").equals(a.get("applicationId"))));

        // The draft is opened by tapping its amount, HKD 64.20.
        Screens.clickText(main, "HKD 64.20");
        waitFor(() -> current(main) instanceof GeneralClaimClaimFragment && idle(main) && Screens.visibleTexts(main).contains("Local Transport - Taxi"));
        current(main).getView().findViewById(R.id.tv_submit_2).performClick();
        Dialog declaration = ShadowDialog.getLatestDialog();
        declaration.findViewById(R.id.tv_confirm).performClick();
        declaration.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> idle(main) && Screens.visibleTexts(main).contains(main.getString(R.string.myprofile_photo_submited)));
        // The draft map taken before submitting is no longer among the rows.
        assertFalse("the draft is gone", rows("applications").contains(draft));
        Map<String, Object> claim = rows("applications").get(rows("applications").size() - 1);
        assertEquals("Pending", claim.get("status"));
        Map<String, Object> detail = (Map<String, Object>) claim.get("detail");
        assertEquals("HKD 64.20", detail.get("claim_total"));
        Map<String, Object> taxi = ((List<Map<String, Object>>) detail.get("expense_list")).get(0);
        Map<String, Object> charged = ((List<Map<String, Object>>) taxi.get("charge_to_list")).get(0);
        // The picked project is stored on the taxi's first charge-to line as code FG2702 plus its
        // name.
        assertEquals("FG2702 Recycled Denim Line", charged.get("fg_project_code") + " " + charged.get("fg_project_name"));
        assertTrue(rows("approvals").stream().anyMatch(a -> claim.get("appID").equals(a.get("applicationId")) && "1001".equals(a.get("approverId"))));
    }

    /** Adds an expense to the claim form and chooses its category and type; gives the expense form. */
    private static View newExpense(MainActivity main, View form, String category, String type) throws Exception {
        // tv_add is looked up inside the form's layout_expense section.
        form.findViewById(R.id.layout_expense).findViewById(R.id.tv_add).performClick();
        waitFor(() -> current(main) instanceof GeneralClaimClaimExpenseFragment && idle(main));
        final View expense = current(main).getView();
        expense.findViewById(R.id.spin_category).performClick();
        choose(category);
        // The type field appears only after a category is chosen, so the test waits for it before
        // opening it.
        waitFor(() -> expense.findViewById(R.id.ll_type).isShown() && idle(main));
        expense.findViewById(R.id.ll_type).performClick();
        // newExpense returns the expense form view right after the type is chosen, without
        // waiting, and the caller waits for any type-specific fields.
        choose(type);
        return expense;
    }
}
