/*
 * Covers three groups of settings actions, each reached by signing in and opening settings through
 * the drawer's top icon: signing out, choosing the landing page, and changing the password or
 * deleting the account. The checks reach past the screen into the test portal's sessions and
 * store, SPManager's saved landing page and the activities Robolectric records as started.
 */
package com.belrovik.onetouch.main.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.SPManager;
import com.belrovik.onetouch.common.view.ChoiceSpinner;
import com.belrovik.onetouch.login.LoginActivity;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Signing out from the settings ends the portal session and returns to the sign-in screen. */
    @Test
    public void signingOutEndsTheSessionAndReturnsToSignIn() throws Exception {
        final MainActivity main = Screens.signInToMain("carmen.ortiz@belrovik.example", "Carmen#2026");
        openSettings(main);
        waitFor(() -> current(main) instanceof SettingFragment && visibleTexts(main).contains("Sign out"));
        // The token is read before signing out so the portal can afterwards be asked whether that
        // session still maps to a user.
        String token = main.getToken();

        clickText(main, main.getString(R.string.main_signin_sign_out));
        // peek only looks at the next started activity, leaving it for getNextStartedActivity
        // below to take.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertNull(TestOneTouchApplication.portal.userIdOf(token));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The landing page row offers the menu's pages and the staff card, shows the current one and saves the pick, kept at the next sign-in. */
    @Test
    public void theLandingPageRowOffersTheMenusPagesAndSavesThePick() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        openSettings(main);
        waitFor(() -> current(main) instanceof SettingFragment && visibleTexts(main).contains("Sign out"));
        ChoiceSpinner landing = current(main).getView().findViewById(R.id.spin_landing_page);
        // Before any choice, the row shows Search, the page this account starts with.
        assertEquals("Search", landing.getText().toString());

        landing.performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // Each row view is built straight from the adapter with no recycled view, so every
            // choice is read even if the dialog's list has not drawn it.
            pages.add(((TextView) choices.getAdapter().getView(i, null, choices).findViewById(R.id.globaloffices_item_type)).getText().toString());
        }
        assertEquals(Arrays.asList("Search", "Profile", "Feed", "Leave", "Travel", "Travel Claim", "General Claim", "Petty Cash",
                "Calendar", "Offices", "Useful Info", "OneFamily News", "OneService", main.getString(R.string.main_signin_staff_card)), pages);
        // Choosing updates both the row text and SPManager right away, as the next two asserts
        // check without waiting.
        Screens.choose("Calendar");
        assertEquals("Calendar", landing.getText().toString());
        assertEquals(Constants.SECTION_EVENT_CALENDAR, SPManager.getLandingPage(main));
        // The app is let go idle before signing in again, so work started by the choice is
        // finished.
        waitFor(() -> Screens.idle(main));
        // A fresh sign-in must still report the saved page, so the pick is not reset by signing
        // in.
        assertEquals(Constants.SECTION_EVENT_CALENDAR, SPManager.getLandingPage(Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026")));
    }

    /**
     * Daniel's role may delete its account. Change password opens the portal's page; Delete
     * Account, confirmed, signs out, and the account can no longer sign in.
     */
    @Test
    public void deletingTheAccountSignsOutForGood() throws Exception {
        final MainActivity main = Screens.signInToMain("daniel.tan@belrovik.example", "Daniel#2026");
        openSettings(main);
        waitFor(() -> current(main) instanceof SettingFragment && visibleTexts(main).contains("Delete Account"));

        clickText(main, main.getString(R.string.main_signin_change_password));
        // Taking this intent checks it and also removes it from the queue, so the later peek waits
        // for the login start rather than seeing this page.
        Intent page = shadowOf(main).getNextStartedActivity();
        // The opened page's data must equal the changePasswordUrl held in the portal's setting
        // map.
        assertEquals(((Map<?, ?>) TestOneTouchApplication.portal.store.get("setting")).get("changePasswordUrl"), page.getDataString());

        clickText(main, "Delete Account");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        final LoginActivity login = Screens.launch();
        Screens.signIn(login, "daniel.tan@belrovik.example", "Daniel#2026");
        waitFor(() -> visibleTexts(login).contains("Incorrect email or password."));
        // No activity is started after the failed sign-in, so the user stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** Opens the drawer and taps its settings icon. */
    private static void openSettings(MainActivity main) throws Exception {
        // Called with no menu names, so only the drawer is opened; the settings icon is then
        // clicked directly.
        Screens.fromDrawer(main);
        main.findViewById(R.id.menu_top_setting).performClick();
    }
}
