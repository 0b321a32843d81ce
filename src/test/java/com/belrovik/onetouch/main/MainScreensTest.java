/*
 * Robolectric tests that sign in through the Screens helpers and then exercise MainActivity. They
 * cover each menu section in Constants.MAP_SECTION_FARGMENT, the expired-session prompt that
 * follows once the portal's tokens are cleared, and a hashtag link in a feed post. That link is
 * resolved back to MainActivity and delivered through onNewIntent. current(main) gives the
 * fragment currently shown, and waitFor polls until the portal's replies have arrived.
 */
package com.belrovik.onetouch.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.login.LoginActivity;
import com.belrovik.onetouch.main.activityfeed.ActivityFeedFragment;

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
        // A TreeSet visits the section keys in ascending order, so runs are repeatable and a
        // failure always names the same first section.
        for (final int section : new TreeSet<>(Constants.MAP_SECTION_FARGMENT.keySet())) {
            // The expected class is taken from the fragment the map entry gives for that section.
            final Class<?> expected = Constants.MAP_SECTION_FARGMENT.get(section).getFragment().getClass();
            main.gotofragment(section);
            try {
                // The view must exist as well as the class matching, so a fragment that is still
                // being created does not count as opened.
                waitFor(() -> current(main) != null && current(main).getClass() == expected && current(main).getView() != null);
            } catch (AssertionError e) {
                // The rethrown error names the section, the expected fragment and what is actually
                // shown; the original error is kept as its cause.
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
        // With the token table empty, the portal refuses the current token on the next call.
        TestOneTouchApplication.portal.tokens.clear();

        Screens.fromDrawer(main, "Approvals");
        waitFor(() -> visibleTexts(main).contains("Your session has expired. Please sign in again."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> main.isFinishing());

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A hashtag tapped in a post's text is a link that comes back to the main screen on top
     * (singleTop, exported, as Android 14 delivers an app's implicit links to itself only then),
     * which opens the feed of that tag.
     */
    @Test
    public void aHashtagInAPostOpensTheFeedOfThatTag() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        Screens.fromDrawer(main, "Feed");
        waitFor(() -> current(main) instanceof ActivityFeedFragment && visibleTexts(main).contains("New season kick-off"));
        final Fragment feed = current(main);
        URLSpan hashtag = span(feed.getView(), "onetouch://hashtag?tag=knitwear");
        // URLSpan.onClick starts an ACTION_VIEW intent for the span's address; Robolectric records
        // it without delivering it.
        hashtag.onClick(feed.getView());

        Intent link = shadowOf(main).getNextStartedActivity();
        ActivityInfo target = main.getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), target.name);
        // singleTop is what makes the link come back to the running main screen through
        // onNewIntent rather than create a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, target.launchMode);
        assertTrue("Android 14 delivers the link only to an exported activity", target.exported);
        // The recorded intent is delivered by hand, as the system would do for a singleTop
        // activity that is already on top.
        main.onNewIntent(link);
        // current(main) != feed requires a new feed fragment, so the original feed still being
        // shown cannot satisfy the wait.
        waitFor(() -> current(main) != feed && current(main) instanceof ActivityFeedFragment && visibleTexts(main).contains("New season kick-off"));
        // The tag feed shows the tag itself as its first visible text.
        assertEquals("knitwear", visibleTexts(main).get(0));
    }

    /** The link of that address in the text of a shown view. */
    private static URLSpan span(View view, String url) {
        // Only shown TextViews whose text is Spanned are searched; hidden views are skipped even
        // when they hold the link.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                if (url.equals(span.getURL())) {
                    return span;
                }
            }
        }
        // The search is depth first, children in order, and the first span with exactly this
        // address wins; null means no shown view holds it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                URLSpan found = span(((ViewGroup) view).getChildAt(i), url);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
