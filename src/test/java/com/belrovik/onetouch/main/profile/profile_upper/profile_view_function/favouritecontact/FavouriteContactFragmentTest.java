/*
 * Drives the app from sign-in through the profile summary to its Favourite option, using the
 * shared Screens helpers. It checks that the list holds only the user's chosen contacts and that
 * tapping one leaves the list for that contact's profile.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.favouritecontact;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FavouriteContactFragmentTest {

    /** The profile's Favourite option opens the user's favourite contacts; one opens that profile. */
    @Test
    public void favouritesListTheUsersContactsAndOpenTheirProfiles() throws Exception {
        final MainActivity main = Screens.signInToMain("ben.lau@belrovik.example", "Ben#2026");
        clickText(main, "Profile");
        // The summary view is looked up inside the condition rather than once beforehand, because
        // it need not exist until the profile screen has drawn.
        waitFor(() -> main.findViewById(R.id.view_summary) != null && main.findViewById(R.id.view_summary).isShown());

        main.findViewById(R.id.view_summary).performClick();
        waitFor(() -> visibleTexts(main).contains("Favourite"));

        clickText(main, "Favourite");
        waitFor(() -> current(main) instanceof FavouriteContactFragment && visibleTexts(main).contains("Carmen Ortiz"));
        // A known colleague's absence shows that the list is filtered and is not the whole
        // directory.
        assertFalse(visibleTexts(main).contains("Daniel Tan"));

        clickText(main, "Amy Chan");
        waitFor(() -> !(current(main) instanceof FavouriteContactFragment) && visibleTexts(main).contains("Regional Director"));
    }
}
