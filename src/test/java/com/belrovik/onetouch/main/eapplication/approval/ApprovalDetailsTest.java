/*
 * Signs in as an approver under Robolectric, opens one pending sick-leave application from the
 * leave approvals list, and then approves, rejects or defers it. Each test checks both what the
 * screen shows and the approval and application records the portal stored. Every test starts from
 * the same helper, which waits until the detail page's web view has content and types a remark.
 * That remark is what the final assertion of each test expects back, through lastStep, as the
 * remark of the application's newest approval-history step.
 */
package com.belrovik.onetouch.main.eapplication.approval;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.choose;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The unchecked suppression covers the casts of stored records to typed maps and lists in
 * lastStep.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every pending leave
public class ApprovalDetailsTest {

    /**
     * Amy opens Carmen's sick leave: its page lists the leave and both attachments, the clinic's
     * PDF downloads as the portal keeps it, and approving it with a remark shows what was decided.
     */
    @Test
    public void openedLeaveShowsItsAttachmentsAndIsApproved() throws Exception {
        // This remark is expected back unchanged as the remark of the approval step checked at the
        // end.
        ApprovalDetailsFragment page = openCarmensSickLeave("Get well soon");
        MainActivity main = (MainActivity) page.getActivity();
        // The detail page is HTML loaded into a web view, so its content is checked as the last
        // data string given to loadDataWithBaseURL rather than through Android views.
        String shown = shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
        for (String part : new String[]{"Carmen Ortiz", "Sick Leave", "14/Dec/2026 AM - 15/Dec/2026 PM", "2 day(s)",
                "Flu, certificate and clinic receipt attached", "medical-certificate.png", "clinic-receipt.pdf"}) {
            // The message includes the whole HTML, so a failure shows what was actually rendered.
            assertTrue(part + " in " + shown, shown.contains(part));
        }

        // Grants the write-storage permission before the download into the download folder is
        // triggered.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ApprovalDetailsFragment.JsBridge) shadowOf(page.webView).getJavascriptInterface("JsBridge")).showAttachment("1");
        // The bridge is called directly, as the page's script would call it, for attachment "1";
        // the file expected from it is the PDF, saved under the name the portal gives it.
        File pdf = new File(Constants.OneTouchDownloadFolder, "clinic-receipt.pdf");
        // Polls until the file exists before its bytes are read.
        waitFor(pdf::isFile);
        // Byte-for-byte comparison with the file the portal serves for this application's
        // attachments.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/portal/attachments/L7098/clinic-receipt.pdf")), Files.readAllBytes(pdf.toPath()));

        page.approveTV.performClick();
        String decided = "Carmen Ortiz's Sick Leave (2026-12-14 - 2026-12-15) has been approved.";
        // The confirmation message gives the dates year-month-day, unlike the day/month-name
        // format on the page.
        waitFor(() -> visibleTexts(main).contains(decided));
        // The approval record's status is lower case, while the history action below is
        // capitalised.
        assertEquals("approved", stored("approvals", "approvalId", "A5004").get("status"));
        assertEquals(Arrays.asList("Approved", "Amy Chan", "Get well soon"), lastStep("L7098"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog closes, the approvals list must show again with the "2 days" row gone
        // and the "4 days" row still there, proving only the decided leave left the list.
        waitFor(() -> current(main) instanceof ApprovalFragment && visibleTexts(main).contains("4 days") && !visibleTexts(main).contains("2 days"));
    }

    /** Rejecting the sick leave asks for a reason first; the reason chosen and the remark go with it. */
    @Test
    public void rejectNeedsAReason() throws Exception {
        ApprovalDetailsFragment page = openCarmensSickLeave("Please attach the doctor's note");
        MainActivity main = (MainActivity) page.getActivity();
        // The first reject tap only reveals the reason spinner; nothing is sent yet, as the next
        // assertion shows.
        page.rejectTV.performClick();
        waitFor(() -> page.spin_reject_reason.isShown());
        assertEquals("pending", stored("approvals", "approvalId", "A5004").get("status"));

        page.spin_reject_reason.performClick();
        choose("Supporting documents missing");
        // With a reason chosen, the second tap sends the rejection.
        page.rejectTV.performClick();
        waitFor(() -> visibleTexts(main).contains("Carmen Ortiz's Sick Leave (2026-12-14 - 2026-12-15) has been rejected."));
        Map<String, Object> approval = stored("approvals", "approvalId", "A5004");
        assertEquals("rejected", approval.get("status"));
        // The reason's label is stored as its code.
        assertEquals("DOCS", approval.get("reject_reason_code"));
        assertEquals("Rejected", stored("applications", "appID", "L7098").get("status"));
        // The stored remark is the reason label and the typed remark joined by ": ".
        assertEquals(Arrays.asList("Rejected", "Amy Chan", "Supporting documents missing: Please attach the doctor's note"), lastStep("L7098"));
    }

    /** Deferring the sick leave takes it off Amy's list and records it, the leave still pending. */
    @Test
    public void deferLeavesTheApplicationPending() throws Exception {
        ApprovalDetailsFragment page = openCarmensSickLeave("Waiting for HR to confirm the certificate");
        MainActivity main = (MainActivity) page.getActivity();
        page.approval_defer.performClick();
        waitFor(() -> visibleTexts(main).contains("Carmen Ortiz's Sick Leave (2026-12-14 - 2026-12-15) has been deferred."));
        assertEquals("deferred", stored("approvals", "approvalId", "A5004").get("status"));
        // Deferring changes only the approval's status; the application itself stays "Pending".
        assertEquals("Pending", stored("applications", "appID", "L7098").get("status"));
        assertEquals(Arrays.asList("Deferred", "Amy Chan", "Waiting for HR to confirm the certificate"), lastStep("L7098"));
    }

    /**
     * Amy signs in, opens Carmen's sick leave (2 days) from My Approvals' leave and types the
     * remark: its page once loaded.
     */
    private static ApprovalDetailsFragment openCarmensSickLeave(String remark) throws Exception {
        MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        // Opens the approvals list filtered to the "e_leave" type, using the helper from the
        // approve tests.
        View screen = ApprovalApproveTest.approvalsOfType(main, "e_leave");
        waitFor(() -> visibleTexts(main).contains("2 days"));
        ApprovalApproveTest.row(screen, "2 days").performClick();
        // Waiting for loaded web view data, not just for the fragment, makes sure the page HTML is
        // present before any test reads it.
        waitFor(() -> current(main) instanceof ApprovalDetailsFragment
                && shadowOf(((ApprovalDetailsFragment) current(main)).webView).getLastLoadDataWithBaseURL() != null);
        ApprovalDetailsFragment page = (ApprovalDetailsFragment) current(main);
        ((EditText) page.getView().findViewById(R.id.et_remark)).setText(remark);
        return page;
    }

    /** The action, approver and remark of the application's last approval step. */
    private static List<Object> lastStep(String appId) {
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) stored("applications", "appID", appId).get("detail")).get("approval_history");
        // The newest step is the last element; an empty history would throw here instead of
        // returning.
        Map<String, Object> last = history.get(history.size() - 1);
        return Arrays.asList(last.get("action"), last.get("staff_name"), last.get("remark"));
    }
}
