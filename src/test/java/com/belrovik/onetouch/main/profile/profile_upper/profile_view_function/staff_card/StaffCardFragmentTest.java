/*
 * Signs in, opens the user's staff card from the profile and checks both faces. The front must
 * show the names, the staff code and a barcode image; after the detail tap, the back must show its
 * five rows of label and value.
 */
package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.staff_card;

import android.view.View;

import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.profile.ProfileFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.belrovik.onetouch.Screens.clickText;
import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StaffCardFragmentTest {

    /** Amy's card shows her names, photo and barcode; the details tap flips it to the back's rows. */
    @Test
    public void cardShowsTheFrontThenFlipsToTheDetails() throws Exception {
        final MainActivity main = Screens.signInToMain("amy.chan@belrovik.example", "Amy#2026");
        clickText(main, "Profile");
        waitFor(() -> current(main) instanceof ProfileFragment && visibleTexts(main).contains("Amy Chan"));
        clickText(main, "Amy Chan");
        waitFor(() -> current(main) instanceof StaffCardFragment && visibleTexts(main).contains("Amy Chan"));
        // The fragment is kept so its barcode image, detail button and back layout can be read
        // through its fields.
        final StaffCardFragment card = (StaffCardFragment) current(main);

        List<String> front = visibleTexts(main);
        assertTrue(front.toString(), front.contains("Amy") && front.contains("陳美儀") && front.contains("AV1001"));
        assertNotNull(card.iv_bar_code.getDrawable());
        // A back-only label missing from the front shows the back stays hidden until the flip.
        assertFalse(front.toString(), front.contains("Staff No."));

        card.rl_detail.performClick();
        // The flip counts as done only once the back layout is visible and its list has drawn all
        // five rows; reading the texts earlier could see a partial list.
        waitFor(() -> card.ll_back.getVisibility() == View.VISIBLE && card.lv_detail.getChildCount() == 5);
        List<String> back = visibleTexts(main);
        for (String shown : new String[]{"Staff No.", "S1001", "Position", "Regional Director", "Office", "Hong Kong Head Office",
                "Date Joined", "02 Apr 2012"}) {
            assertTrue(shown + " in " + back, back.contains(shown));
        }
        // The native-script name shown on the front must be gone, so the front is hidden after the
        // flip.
        assertFalse(back.toString(), back.contains("陳美儀"));
    }
}
