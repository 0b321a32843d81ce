package com.belrovik.onetouch.main.setting;

import android.content.Intent;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.login.LoginActivity;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        main.gotofragment(Constants.SECTION_SETTING);
        waitFor(() -> current(main) instanceof SettingFragment && visibleTexts(main).contains("Sign out"));
        String token = main.getToken();

        clickText(main, main.getString(R.string.main_signin_sign_out));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertNull(TestOneTouchApplication.portal.userIdOf(token));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
