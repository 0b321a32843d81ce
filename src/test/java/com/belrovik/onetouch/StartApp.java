package com.belrovik.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.login.LoginActivity;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.belrovik.onetouch.Screens.screenshot;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches the manifest's launcher, LoginActivity, with the portal
 * stand-in, prints the screen's visible texts and writes target/start-login.png; given
 * -Demail and -Dpassword it signs in and shows the screen the app reaches the same way.
 * Kept out of the normal test run; started with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> Constants.APP_SETTING != null);
        show(login, "login");

        String email = System.getProperty("email");
        if (email == null) {
            return;
        }
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
        final int before = visibleTexts(login).size();
        login.findViewById(R.id.login_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || visibleTexts(login).size() != before);

        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            show(login, "login-reply");
            return;
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.getProfileResponse() != null && main.findViewById(R.id.ll_botttom_menu).isShown());
        Thread.sleep(1000);
        waitFor(() -> true);
        show(main, "main");
    }

    private static void show(Activity activity, String name) throws Exception {
        String file = "target/start-" + name + ".png";
        screenshot(activity, file);
        System.out.println("=== " + activity.getClass().getSimpleName() + " (" + file + ")");
        for (String text : visibleTexts(activity)) {
            System.out.println("  " + text);
        }
    }
}
