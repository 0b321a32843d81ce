/*
 * Drives the OneService section of the main screen under Robolectric against the test
 * application's portal: it signs in, opens the section from the drawer, reads the Open and
 * Completed ticket lists, opens one ticket's detail and chases it. Every screen check reads the
 * labels currently shown through the shared Screens helpers, and waitFor polls until the
 * asynchronously loaded text appears. The steps must run in this order, since each screen is
 * reached from the one before. The ticket's map in the portal store is then read to confirm the
 * chase was recorded against the signed-in staff member.
 */
package com.belrovik.onetouch.main.oneservice;

import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.oneservice.detail.TicketHistoryDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The portal store returns untyped values, so the ticket list and chase list are cast to maps and
 * lists without checks.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
@Config(qualifiers = "h1000dp") // tall enough to show every row of the open list
public class OneServiceTicketsTest {
    /**
     * These titles serve as expected text, as click targets and, for the first three, as the
     * markers whose screen order is checked.
     */
    private static final String WIFI = "Laptop cannot connect to office Wi-Fi";
    private static final String MONITOR = "Second monitor for desk";
    private static final String SHARE = "Shared drive access denied";
    private static final String OUTLOOK = "Outlook keeps asking for password";
    private static final String SOFTWARE = "Install colour matching software";

    /**
     * Ben's open tickets show newest first, Completed shows his completed ones, and chasing an open
     * ticket from its detail is recorded on it and shown as its last user chase, the reloaded
     * detail listing its task once.
     */
    @Test
    public void listsTicketsAndChasesOne() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main, "OneService");
        // The fragment can be current before its list has loaded, so the wait also requires a
        // ticket title to be on screen.
        waitFor(() -> current(main) instanceof OneServiceMainFragment && Screens.visibleTexts(main).contains(WIFI));

        List<String> texts = Screens.visibleTexts(main);
        for (String shown : new String[]{"INC0041203 / Incident", "IN PROGRESS", "15/Dec/2026", "Wireless",
                "REQ0018877 / Request", "NEW", "INC0040950 / Incident", "ON HOLD"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        // WIFI has already been waited for, so a missing MONITOR or SHARE gives indexOf -1, which
        // makes one of the comparisons false and fails the check.
        assertTrue("newest first: " + texts, texts.indexOf(WIFI) < texts.indexOf(MONITOR) && texts.indexOf(MONITOR) < texts.indexOf(SHARE));
        // The Open tab must hide the signed-in user's completed tickets and every ticket belonging
        // to the other user.
        assertFalse("completed or Amy's in " + texts, texts.contains(OUTLOOK) || texts.contains("Meeting room display not working"));

        // The tab label comes from the app's string resources, so the click matches whatever text
        // the tab shows.
        Screens.clickText(main, main.getString(R.string.one_service_tab_completed));
        waitFor(() -> Screens.visibleTexts(main).contains(OUTLOOK));
        texts = Screens.visibleTexts(main);
        for (String shown : new String[]{"INC0039811 / Incident", "RESOLVED", SOFTWARE, "REQ0017502 / Request", "CLOSED"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        assertFalse("open or Amy's in " + texts, texts.contains(WIFI) || texts.contains("VPN token replacement"));

        // The WIFI ticket is only on the Open list, so the test switches back to that tab before
        // tapping it.
        Screens.clickText(main, main.getString(R.string.one_service_tab_open));
        waitFor(() -> Screens.visibleTexts(main).contains(WIFI));
        Screens.clickText(main, WIFI);
        waitFor(() -> current(main) instanceof TicketHistoryDetailFragment && Screens.visibleTexts(main).contains("INC0041203"));
        texts = Screens.visibleTexts(main);
        for (String shown : new String[]{"Incident No.", "INC0041203", WIFI, "In Progress", "15/Dec/2026, 09:20:00",
                "Hardware & Network", "Ben Lau", "Task 1", "TASK0051203", "Check the wireless profile on the laptop"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }

        // The loop keeps the last map whose ticket_id is T9001, so the chase counts before and
        // after are both read from that same map.
        Map<String, Object> ticket = null;
        for (Map<String, Object> t : (List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("oneServiceTickets")) {
            if ("T9001".equals(t.get("ticket_id"))) {
                ticket = t;
            }
        }
        // The count is taken before the chase, so the later check holds however many chases the
        // fixture starts with.
        final int chases = ((List<?>) ticket.get("chases")).size();
        Screens.clickText(main, main.getString(R.string.feed_info_chase));
        waitFor(() -> Screens.visibleTexts(main).contains("Your chase on INC0041203 has been sent to the service desk."));
        // Today's date uses the same day/month/year pattern as the dates on screen, for example
        // "15/Dec/2026", with English month names.
        final String today = new SimpleDateFormat("dd/MMM/yyyy", Locale.ENGLISH).format(new Date());
        Screens.clickText(main, main.getString(R.string.ok));
        // The view is looked up after OK is pressed, and its text is polled because the detail
        // reloads after the chase.
        final TextView lastChase = current(main).getView().findViewById(R.id.tv_last_user_chase);
        waitFor(() -> today.contentEquals(lastChase.getText()));
        assertEquals(1, Collections.frequency(Screens.visibleTexts(main), "TASK0051203")); // the reloaded detail lists its task once

        List<Map<String, Object>> recorded = (List<Map<String, Object>>) ticket.get("chases");
        assertEquals(chases + 1, recorded.size());
        // The newest chase is the last in the list, and it must carry the signed-in user's staff
        // id.
        assertEquals("S1002", recorded.get(recorded.size() - 1).get("staffId"));
    }
}
