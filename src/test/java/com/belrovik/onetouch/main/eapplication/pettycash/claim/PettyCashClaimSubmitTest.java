/*
 * Exercises the petty cash claim form end to end. A new claim is built through the expense and
 * staff search screens and submitted, and a saved draft is either deleted or transferred to a
 * general claim. Each test signs in, opens the Petty Cash section from the drawer, then steps
 * through the screens. Before acting, each step waits on the current fragment, the section's sub
 * fragment, idleness and visible texts. Results are checked both on screen and in the applications
 * and approvals rows returned by Screens.rows. openStationeryDraft brings both draft tests to the
 * same saved draft form.
 */
package com.belrovik.onetouch.main.eapplication.pettycash.claim;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.etravel.TravelApprovalSearchFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.GeneralClaimMainFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.claim.GeneralClaimClaimFragment;
import com.belrovik.onetouch.main.eapplication.generalclaim.draft.GeneralClaimDraftListFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.PettyCashClaimMainFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.draft.PettyCashClaimDraftListFragment;
import com.belrovik.onetouch.main.eapplication.pettycash.history.PettyCashClaimHistoryListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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

/**
 * Casts from the store's Object values to maps and lists need the unchecked suppression.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show the whole claim form
public class PettyCashClaimSubmitTest {

    /**
     * Ben adds a client hospitality expense to a new petty cash claim, choosing whether public
     * officials were present and adding Carmen as staff present, and submits it: the portal keeps
     * the claim with those values, asks Amy to approve it, and the History tab lists it.
     */
    @Test
    public void addExpenseAndSubmitClaim() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "Claims", "Petty Cash");
        // The section is captured only once it has a view, since later steps reach its sub
        // fragment and tab layout through it.
        waitFor(() -> current(main) instanceof PettyCashClaimMainFragment && current(main).getView() != null);
        final Fragment section = current(main);
        // The form is ready when it is the section's sub fragment, work is idle and the two header
        // texts it loads have appeared.
        waitFor(() -> sub(section) instanceof PettyCashClaimFragment && idle(main)
                && Screens.visibleTexts(main).contains("Belrovik Trading Ltd") && Screens.visibleTexts(main).contains("Amy Chan"));
        // The form's view is kept because the expense screen covers it, and the test returns to
        // this same view to fill the remarks.
        final View form = sub(section).getView();

        // The add button is looked up inside layout_expense, which scopes the id lookup to the
        // expense section.
        form.findViewById(R.id.layout_expense).findViewById(R.id.tv_add).performClick();
        waitFor(() -> current(main) instanceof PettyCashClaimExpenseFragment && idle(main));
        final View expense = current(main).getView();
        // Each spinner is opened by a click, and the entry is then picked by its text through
        // choose.
        expense.findViewById(R.id.spin_category).performClick();
        choose("Entertainment");
        // ll_type is only clicked once it is shown after the category choice.
        waitFor(() -> expense.findViewById(R.id.ll_type).isShown() && idle(main));
        expense.findViewById(R.id.ll_type).performClick();
        choose("Client Hospitality");
        // Choosing the hospitality type adds the question about public officials, and waiting for
        // its label shows the extra field has been built.
        waitFor(() -> idle(main) && Screens.visibleTexts(main).contains("Public officials present"));
        expense.findViewById(R.id.spin_addition_field).performClick();
        choose("No");
        // Adding staff present opens the travel approval search screen as a picker. Typing a name
        // fills its auto-complete field, and clicking the match returns to the expense screen.
        expense.findViewById(R.id.tv_staff_add).performClick();
        waitFor(() -> current(main) instanceof TravelApprovalSearchFragment && current(main).getView() != null);
        ((SearchView) current(main).getView().findViewById(R.id.search_searchview)).get_AutoCompleteTextView().setText("carmen");
        waitFor(() -> Screens.visibleTexts(main).contains("Carmen Ortiz"));
        Screens.clickText(main, "Carmen Ortiz");
        // The identity comparison checks that the same expense view came back, so the category and
        // type chosen earlier still hold.
        waitFor(() -> current(main).getView() == expense && Screens.visibleTexts(main).contains("Carmen Ortiz"));
        ((EditText) expense.findViewById(R.id.et_particulars)).setText("Lunch with the Kwun Tong sample room");
        ((EditText) expense.findViewById(R.id.et_amount)).setText("86.40");
        // Saving returns to the section, whose expense list shows category and type as one label
        // and the amount prefixed with HKD.
        expense.findViewById(R.id.tv_save_btn).performClick();

        waitFor(() -> current(main) == section && Screens.visibleTexts(main).contains("Entertainment - Client Hospitality"));
        assertTrue(Screens.visibleTexts(main).toString(), Screens.visibleTexts(main).contains("HKD 86.40"));
        ((EditText) form.findViewById(R.id.et_remarks)).setText("Sample room visit");
        // Submit opens a declaration dialog, taken as the latest dialog right after the click. The
        // test presses its confirm, then its own submit.
        form.findViewById(R.id.tv_submit).performClick();
        Dialog declaration = ShadowDialog.getLatestDialog();
        declaration.findViewById(R.id.tv_confirm).performClick();
        declaration.findViewById(R.id.tv_submit).performClick();

        // Submission is complete when an AlertDialog is showing with the submitted message.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains(main.getString(R.string.myprofile_photo_submited)));
        // The claim is found by owner 1002, workflow and title; if several rows match, the last
        // one in store order wins.
        Map<String, Object> claim = null;
        for (Map<String, Object> app : rows("applications")) {
            if ("1002".equals(app.get("userId")) && "PettyCashClaim".equals(app.get("wf_name")) && "Sample room visit".equals(app.get("title"))) {
                claim = app;
            }
        }
        assertNotNull("the claim in the store", claim);
        assertEquals("Pending", claim.get("status"));
        Map<String, Object> detail = (Map<String, Object>) claim.get("detail");
        // With a single expense, the claim total equals that expense: 86.40 entered becomes HKD
        // 86.40.
        assertEquals("HKD 86.40", detail.get("claim_total"));
        Map<String, Object> stored = ((List<Map<String, Object>>) detail.get("expense_list")).get(0);
        assertEquals("HOSP", stored.get("type"));
        assertEquals("Lunch with the Kwun Tong sample room", stored.get("particulars"));
        // The extra fields are stored in form order: the answer No as N first, then the picked
        // staff member as S1003.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) stored.get("addtl_info_list");
        assertEquals("N", fields.get(0).get("addtl_info_value"));
        assertEquals("S1003", fields.get(1).get("addtl_info_value"));
        assertEquals("HKMER", ((List<Map<String, Object>>) stored.get("charge_to_list")).get(0).get("ou_code"));
        // The reference number exists only after submit, so it is read from the store. It is
        // searched for in the joined visible texts, where it may sit inside a longer message.
        String ref = (String) detail.get("ref_no");
        assertTrue(Screens.visibleTexts(main).toString(), String.join("\n", Screens.visibleTexts(main)).contains(ref));

        // The approval links to the claim through applicationId equal to the claim's appID. It
        // must be for user 1001, pending, and carry the same total.
        Map<String, Object> approval = null;
        for (Map<String, Object> a : rows("approvals")) {
            if (claim.get("appID").equals(a.get("applicationId"))) {
                approval = a;
            }
        }
        assertNotNull("Amy's approval in the store", approval);
        assertEquals("1001", approval.get("approverId"));
        assertEquals("pending", approval.get("status"));
        assertEquals("HKD 86.40", approval.get("total"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dismissing the success alert switches the section's sub fragment to the history list,
        // which must show the new reference, title, amount and Pending.
        waitFor(() -> sub(section) instanceof PettyCashClaimHistoryListFragment && idle(main) && Screens.visibleTexts(main).contains(ref));
        List<String> texts = Screens.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("Sample room visit") && texts.contains("HKD 86.40") && texts.contains("Pending"));
        // The selected tab's label is read from tv_tab in its custom view.
        TabLayout tabs = section.getView().findViewById(R.id.tab_layout);
        assertEquals(main.getString(R.string.travel_claim_main_tab_history),
                ((TextView) tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.tv_tab)).getText().toString());
    }

    /** Ben deletes his stationery draft from the Draft tab: the tab no longer lists it, nor the portal. */
    @Test
    public void deleteDraft() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        final Fragment section = openStationeryDraft(main);
        // Delete asks for confirmation, and its positive button carries out the delete.
        current(main).getView().findViewById(R.id.tv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Back on the section, the draft's amount must be gone, and no store row may keep appID
        // PC8005.
        waitFor(() -> current(main) == section && idle(main) && !Screens.visibleTexts(main).contains("HKD 128.00"));
        assertFalse(rows("applications").stream().anyMatch(a -> "PC8005".equals(a.get("appID"))));
    }

    /**
     * Ben transfers his stationery draft to a general claim: the general claim's Draft tab lists
     * it, and the petty cash draft is gone; he opens it there and submits it as a general claim.
     */
    @Test
    public void transferDraftToGeneralClaim() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        openStationeryDraft(main);
        // tv_transfer2 starts the transfer. The confirmation and then the success alert are both
        // accepted through their positive buttons.
        current(main).getView().findViewById(R.id.tv_transfer2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> idle(main) && Screens.visibleTexts(main).contains(main.getString(R.string.petty_cash_transfer_transfer_success)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // After the transfer, the general claim section opens on its draft list, which must show
        // HKD 128.00.
        waitFor(() -> current(main) instanceof GeneralClaimMainFragment && sub(current(main)) instanceof GeneralClaimDraftListFragment
                && idle(main) && Screens.visibleTexts(main).contains("HKD 128.00"));
        assertFalse(rows("applications").stream().anyMatch(a -> "PC8005".equals(a.get("appID"))));
        // The newest application row is a GeneralClaim with form type Draft, and its first expense
        // keeps the type STAT.
        Map<String, Object> draft = rows("applications").get(rows("applications").size() - 1);
        assertEquals("GeneralClaim", draft.get("wf_name"));
        assertEquals("Draft", draft.get("form_type"));
        assertEquals("STAT", ((List<Map<String, Object>>) ((Map<String, Object>) draft.get("detail")).get("expense_list")).get(0).get("type"));

        // The moved draft is opened from the general claim list and submitted with the same
        // declaration steps, here through tv_submit_2.
        Screens.clickText(main, "HKD 128.00");
        waitFor(() -> current(main) instanceof GeneralClaimClaimFragment && idle(main) && Screens.visibleTexts(main).contains("Office Expenses - Stationery"));
        current(main).getView().findViewById(R.id.tv_submit_2).performClick();
        Dialog declaration = ShadowDialog.getLatestDialog();
        declaration.findViewById(R.id.tv_confirm).performClick();
        declaration.findViewById(R.id.tv_submit).performClick();
        waitFor(() -> idle(main) && Screens.visibleTexts(main).contains(main.getString(R.string.myprofile_photo_submited)));
        // The newest row is again checked, now as a Pending GeneralClaim with the STAT expense.
        Map<String, Object> claim = rows("applications").get(rows("applications").size() - 1);
        assertEquals("GeneralClaim", claim.get("wf_name"));
        assertEquals("Pending", claim.get("status"));
        assertEquals("STAT", ((List<Map<String, Object>>) ((Map<String, Object>) claim.get("detail")).get("expense_list")).get(0).get("type"));
    }

    /** Opens the petty cash Draft tab and Ben's stationery draft (HKD 128.00) from it. */
    private static Fragment openStationeryDraft(MainActivity main) throws Exception {
        // The Draft tab is found by its label string through Screens.tab.
        Screens.fromDrawer(main, "Claims", "Petty Cash");
        waitFor(() -> current(main) instanceof PettyCashClaimMainFragment && current(main).getView() != null);
        final Fragment section = current(main);
        Screens.tab(section, main.getString(R.string.travel_claim_main_tab_draft)).performClick();
        waitFor(() -> sub(section) instanceof PettyCashClaimDraftListFragment && idle(main) && Screens.visibleTexts(main).contains("HKD 128.00"));
        Screens.clickText(main, "HKD 128.00");
        // Clicking the amount opens the draft in the same claim form fragment used for new claims,
        // here as current(main).
        waitFor(() -> current(main) instanceof PettyCashClaimFragment && idle(main) && Screens.visibleTexts(main).contains("Office Expenses - Stationery"));
        // The section is returned so deleteDraft can check that the user lands back on it.
        return section;
    }
}
