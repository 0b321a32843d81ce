package com.belrovik.onetouch.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.TreeSet;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /** Every section of the menu opens its screen, with its layout, in the main frame. */
    @Test
    public void everySectionOpensItsScreen() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        for (final int section : new TreeSet<>(Constants.MAP_SECTION_FARGMENT.keySet())) {
            final Class<?> expected = Constants.MAP_SECTION_FARGMENT.get(section).getFragment().getClass();
            main.gotofragment(section);
            try {
                waitFor(() -> current(main) != null && current(main).getClass() == expected && current(main).getView() != null);
            } catch (AssertionError e) {
                throw new AssertionError("section " + section + " did not open " + expected.getSimpleName()
                        + ", shows " + current(main), e);
            }
            assertTrue("section " + section, current(main).getView().isShown());
        }
    }

    /** A call refused with an expired sign-in (103) ends in the expired prompt, then sign-in. */
    @Test
    public void anExpiredSignInAsksToSignInAgain() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        TestOneTouchApplication.portal.tokens.clear();

        main.gotofragment(Constants.SECTION_MYAPPROVALS);
        waitFor(() -> visibleTexts(main).contains("Your session has expired. Please sign in again."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.isFinishing());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
