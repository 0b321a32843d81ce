/*
 * Checks approving and rejecting in My Approvals as a signed-in approver. Each test filters the
 * list to one approval type, ticks a row found by its total and presses approve or reject. It then
 * checks the result dialog and the portal's approval and application records. Records that were
 * not chosen must stay pending. For the approval that needs single sign-on, the test plays the
 * browser's part over real HTTP. It fetches the sign-on page, posts the form and hands the
 * redirect URL to the app's WebViewClient. approvalsOfType and row are package-visible helpers for
 * opening the filtered list and finding a row.
 */
package com.belrovik.onetouch.main.eapplication.approval;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

import static com.belrovik.onetouch.Screens.choose;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.stored;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough to show every pending approval
public class ApprovalApproveTest {

    /**
     * Amy ticks Ben's pending general claim GC9001 (HKD 680.00) in My Approvals and approves it:
     * it leaves her list, the others stay, and the portal's approval and claim are approved.
     */
    @Test
    public void tickAndApproveLeavesTheList() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        // Only the general claims, so other tests' approvals can't push the row off the screen.
        final View screen = approvalsOfType(main, "general_claim");
        waitFor(() -> Screens.visibleTexts(main).contains("HKD 680.00") && Screens.visibleTexts(main).contains("HKD 860.00"));
        // "4 days" belongs to a leave row and must be hidden by the general-claim filter.
        assertFalse(Screens.visibleTexts(main).contains("4 days"));
        // The approve bar stays hidden until a row is ticked.
        assertFalse(screen.findViewById(R.id.approval_approve_layout).isShown());

        row(screen, "HKD 680.00").findViewById(R.id.approval_item_tick).performClick();
        waitFor(() -> screen.findViewById(R.id.approval_approve_layout).isShown());
        screen.findViewById(R.id.approval_approve).performClick();

        // The wait holds until the result dialog is showing and its "1 approved" summary is
        // visible.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && Screens.visibleTexts(main).contains("1 approved"));
        Map<String, Object> approval = stored("approvals", "approvalId", "AGC9001");
        assertEquals("approved", approval.get("status"));
        Map<String, Object> claim = stored("applications", "appID", "GC9001");
        assertEquals("Approved", claim.get("status"));
        // The approval history gains a last entry naming the approver, with the action "Approved".
        List<Map<String, Object>> history = (List<Map<String, Object>>) ((Map<String, Object>) claim.get("detail")).get("approval_history");
        assertEquals("Amy Chan", history.get(history.size() - 1).get("staff_name"));
        assertEquals("Approved", history.get(history.size() - 1).get("action"));
        // Another pending approval is left untouched.
        assertEquals("pending", stored("approvals", "approvalId", "A5003").get("status"));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !Screens.visibleTexts(main).contains("HKD 680.00") && Screens.visibleTexts(main).contains("HKD 860.00"));
        assertFalse(screen.findViewById(R.id.approval_approve_layout).isShown());
    }

    /**
     * Amy ticks Carmen's leave that needs single sign-on and rejects it: the sign-on page opens,
     * and once she has signed in there the leave is rejected, not approved.
     */
    @Test
    public void protectedRejectIsSentAsARejectAfterSignOn() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        final View screen = approvalsOfType(main, "e_leave");
        // "5 days" identifies the leave that needs sign-on.
        waitFor(() -> Screens.visibleTexts(main).contains("5 days"));
        row(screen, "5 days").findViewById(R.id.approval_item_tick).performClick();
        screen.findViewById(R.id.approval_reject).performClick();
        // Because this leave needs sign-on, rejecting it opens the web fragment instead of sending
        // the reject straight away.
        waitFor(() -> current(main) instanceof ApprovalWebFragment);
        WebView web = ((ApprovalWebFragment) current(main)).webView;

        // The browser's part: the sign-on page's form, sent with Amy's password, answers with the
        // page the WebView is sent on to.
        String page = read(new URL(shadowOf(web).getLastLoadedUrl()).openConnection());
        Matcher form = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, form.find());
        HttpURLConnection signIn = (HttpURLConnection) new URL(form.group(1)).openConnection();
        signIn.setDoOutput(true);
        // The body is URL-encoded, so '@' is sent as %40 and '#' as %23.
        signIn.getOutputStream().write("email=amy.chan%40belrovik.example&password=Amy%232026".getBytes(StandardCharsets.UTF_8));
        // The reply redirects through a url= attribute.
        Matcher next = Pattern.compile("url=([^\"]+)\"").matcher(read(signIn));
        assertTrue(next.find());
        // Inside HTML the '&' appears as "&amp;", so it is unescaped before the URL is given to
        // the app's client as if the browser had navigated there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next.group(1).replace("&amp;", "&"));

        waitFor(() -> Screens.visibleTexts(main).contains("1 rejected"));
        assertEquals("rejected", stored("approvals", "approvalId", "A5005").get("status"));
        // The leave application is marked Rejected, which shows the reject was sent as a reject
        // and not as an approve.
        assertEquals("Rejected", stored("applications", "appID", "L7097").get("status"));
        // Another pending leave approval is left untouched.
        assertEquals("pending", stored("approvals", "approvalId", "A5001").get("status"));
    }

    private static String read(URLConnection connection) throws Exception {
        // try-with-resources closes the stream even when the read fails.
        try (InputStream in = connection.getInputStream()) {
            return new String(PortalServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    /** My Approvals showing only the approvals of that type, once the list has come. */
    static View approvalsOfType(MainActivity main, String type) throws Exception {
        Screens.fromDrawer(main, "Approvals");
        // The list counts as loaded once a known requester's name is visible.
        waitFor(() -> current(main) instanceof ApprovalFragment && current(main).getView() != null
                && Screens.visibleTexts(main).contains("Ben Lau"));
        View screen = current(main).getView();
        // The type selector opens a choice, and choose picks the given type.
        screen.findViewById(R.id.approval_type_layout).performClick();
        choose(type);
        return screen;
    }

    /** The list row showing that total, as the eye finds it. */
    static View row(View screen, String total) {
        // Only children currently laid out are searched. Rows without a total view are skipped
        // through the null check.
        ViewGroup list = screen.findViewById(R.id.approval_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.approval_item_total);
            if (shown != null && total.equals(shown.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + total);
    }
}
