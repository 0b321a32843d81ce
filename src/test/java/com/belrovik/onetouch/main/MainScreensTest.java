package com.belrovik.onetouch.main;

import android.support.v4.app.Fragment;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.common.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertTrue;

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

    private static Fragment current(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main);
    }
}
