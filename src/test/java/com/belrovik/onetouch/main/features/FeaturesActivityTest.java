/*
 * Checks the what's-new announcements. On a version's first start, sign-in launches
 * FeaturesActivity with the stored announcement's images. From Settings, the announcement list
 * marks items read and filters them by a typed word. Both tests edit state before signing in,
 * either the portal store's features list or the app's shared preferences.
 */
package com.belrovik.onetouch.main.features;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.view.SearchView;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeaturesActivityTest {

    /** The first start of a version shows its announcement's images in the what's-new screen. */
    @Test
    @SuppressWarnings("unchecked")
    public void theFirstStartOfAVersionShowsWhatsNew() throws Exception {
        // The first stored announcement is given two image names, which the activity's image pager
        // must show as two pages.
        Map<String, Object> feature = ((List<Map<String, Object>>) TestOneTouchApplication.portal.store.get("features")).get(0);
        feature.put("images", new ArrayList<>(Arrays.asList("AV1001.png", "AV1002.png")));

        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        // Sign-in starts another activity, so the test waits until Robolectric records a started
        // one, then takes its intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeaturesActivity.class.getName(), next.getComponent().getClassName());

        // The recorded intent is replayed into a FeaturesActivity taken through setup, so it
        // receives the same extras that sign-in passed.
        final FeaturesActivity features = Robolectric.buildActivity(FeaturesActivity.class, next).setup().get();
        assertTrue(visibleTexts(features).contains("12.3.0"));
        assertEquals(2, ((ViewPager) features.findViewById(R.id.vp_images)).getAdapter().getCount());
        features.findViewById(R.id.tv_close).performClick();
        // The close action must finish the activity.
        assertTrue(features.isFinishing());
    }

    /**
     * Settings' version row opens the what's-new list, which marks the newest unread announcement
     * and the older ones read; its search box finds the announcements that hold the typed word.
     */
    @Test
    public void whatsNewMarksItsNewsReadAndSearchesByWord() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the installed version name under version before sign-in, using private mode 0 and
        // commit, so it is written synchronously. The first test, which does not do this, sees the
        // what's-new activity start.
        app.getSharedPreferences("ONETOUCH_DATA", 0).edit()
                .putString("version", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName).commit();
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        Screens.fromDrawer(main);
        main.findViewById(R.id.menu_top_setting).performClick();
        waitFor(() -> Screens.current(main) instanceof SettingFragment && visibleTexts(main).contains("Sign out"));
        // The version row is found by its text, the same version string the search later hides.
        Screens.clickText(main, "12.3.0");
        waitFor(() -> Screens.current(main) instanceof FeaturesFragment && visibleTexts(main).contains("Petty cash claims and a new event calendar."));
        // Opening the list records announcements 1, 2 and 3 as read on the staff row of user 1002.
        // The ids are compared as strings.
        waitFor(() -> ((List<?>) Screens.stored("staff", "userId", "1002").get("readFeatures")).containsAll(Arrays.asList("1", "2", "3")));

        ((SearchView) Screens.current(main).getView().findViewById(R.id.searchview)).get_AutoCompleteTextView().setText("travel");
        waitFor(() -> !visibleTexts(main).contains("12.3.0"));
        assertTrue(visibleTexts(main).contains("12.1.0"));
        assertFalse(visibleTexts(main).contains("12.2.0"));
    }
}
