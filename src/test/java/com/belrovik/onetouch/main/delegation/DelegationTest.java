/*
 * Runs the delegation flow end to end. It starts from an empty list, adds a delegation, meets the
 * refusal of self-delegation, chooses a colleague, ticks leave application and leave approval, and
 * saves. It then checks the list and the portal store, deletes the delegation, and checks that
 * both are empty. Each confirmation dialog is accepted through its positive button. chooseStaff
 * searches the staff picker, amysDelegation finds the owner's record in the store or gives null,
 * and workflowCode reads the single workflow code for one kind.
 */
package com.belrovik.onetouch.main.delegation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.model.internal.TravelClaimCalendar;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every row of the edit screen
public class DelegationTest {

    /**
     * Amy delegates her leave applications and leave approvals to Ben (after the portal refuses
     * her choosing herself); the delegation shows in her list and in the store, and deleting it
     * empties both.
     */
    @Test
    public void delegateToAColleagueThenDeleteIt() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        Screens.fromDrawer(main, "Delegation");
        // The empty-state message shows that the list has loaded and that no delegation exists
        // yet.
        waitFor(() -> current(main) instanceof DelegationListFragment && visibleTexts(main).contains("You have not delegated to anyone."));

        clickText(main, main.getString(R.string.main_signin_add_delegation));
        waitFor(() -> current(main) instanceof DelegationEditFragment && visibleTexts(main).contains("Leave Approval"));
        final DelegationEditFragment edit = (DelegationEditFragment) current(main);

        // Choosing oneself must be refused, with the message awaited on the next line.
        chooseStaff(main, "Amy", "Amy Chan");
        waitFor(() -> visibleTexts(main).contains("You cannot delegate to yourself."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> edit.layout_staff.tv_add.isShown());

        chooseStaff(main, "ben", "Ben Lau");
        waitFor(() -> current(main) == edit && edit.layout_staff.ll_staff.isShown());
        assertTrue(visibleTexts(main).contains("Ben Lau"));

        clickText(main, "Leave");
        clickText(main, "Leave Approval");
        clickText(main, main.getString(R.string.main_signin_save));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current(main) instanceof DelegationListFragment && visibleTexts(main).contains("Ben Lau"));

        // Today's date is formatted by the same calendar helper the app uses, so the texts compare
        // exactly.
        String today = new TravelClaimCalendar().get_date_string();
        List<String> texts = visibleTexts(main);
        // Both duration lines must appear: one ending in the no-end-date text, and one ending on
        // the renewal date from DelegationListFragment.calendar_renew.
        for (String shown : new String[]{"Ben Lau", "Merchandiser", "Leave", "Leave Approval",
                today + " - " + main.getString(R.string.delegation_fragment_duration_no_end_date),
                today + " - " + DelegationListFragment.calendar_renew.get_date_string()}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertFalse("not chosen in " + texts, texts.contains("Travel") || texts.contains("Claim Approval")
                || texts.contains("You have not delegated to anyone."));
        Map<String, Object> stored = amysDelegation();
        // "1002" is the chosen colleague's id in the store.
        assertEquals("1002", stored.get("delegateId"));
        assertEquals("LEAVE_APP", workflowCode(stored, "application"));
        assertEquals("LEAVE_APPROVAL", workflowCode(stored, "approval"));

        clickText(main, main.getString(R.string.main_signin_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> visibleTexts(main).contains("You have not delegated to anyone."));
        assertFalse(visibleTexts(main).contains("Ben Lau"));
        // After the delete, no delegation owned by "1001" remains.
        assertEquals(null, amysDelegation());
    }

    /** Taps the staff prompt, types into the search as a person does and picks the named row. */
    private static void chooseStaff(final MainActivity main, String typed, final String name) throws Exception {
        clickText(main, main.getString(R.string.main_signin_select_staff));
        waitFor(() -> current(main) instanceof DelegationEditStaffSearchFragment && current(main).getView() != null);
        ((EditText) current(main).getView().findViewById(R.id.searchview_edittext)).setText(typed);
        waitFor(() -> visibleTexts(main).contains(name));
        clickText(main, name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> amysDelegation() {
        // "1001" is the owner id of the signed-in user's delegation. The first match is returned,
        // and null when there is none.
        for (Map<String, Object> d : (List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("delegations")) {
            if ("1001".equals(d.get("ownerId"))) {
                return d;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Object workflowCode(Map<String, Object> delegation, String kind) {
        List<Map<String, Object>> workflows = (List<Map<String, Object>>) ((Map<String, Object>) delegation.get(kind)).get("workflow_list");
        // Each kind must carry exactly one workflow, and the kind is used as the failure message.
        assertEquals(kind, 1, workflows.size());
        return workflows.get(0).get("workflow_code");
    }
}
