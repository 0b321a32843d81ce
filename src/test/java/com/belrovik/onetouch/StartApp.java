package com.belrovik.onetouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrovik.onetouch.login.LoginActivity;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.belrovik.onetouch.Screens.launch;
import static com.belrovik.onetouch.Screens.screenshot;
import static com.belrovik.onetouch.Screens.signIn;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README): launches the manifest's launcher, LoginActivity, with the portal
 * stand-in, prints the screen's visible texts and writes target/start-login.png; given
 * -Demail and -Dpassword it signs in and shows the screen the app reaches the same way, then
 * its drawer menu (target/start-main.png, target/start-main-menu.png).
 * Kept out of the normal test run; started with mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A returning user: this version's announcements were already shown once, so the main
        // screen opens on its landing page rather than on what's new.
        Context app = RuntimeEnvironment.getApplication();
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        app.getSharedPreferences("ONETOUCH_DATA", 0).edit().putString("version", version).commit();

        final LoginActivity login = launch();
        show(login, "login");

        String email = System.getProperty("email");
        if (email == null) {
            return;
        }
        final int before = visibleTexts(login).size();
        signIn(login, email, System.getProperty("password", ""));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || visibleTexts(login).size() != before);

        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            show(login, "login-reply");
            return;
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor(() -> main.getProfileResponse() != null && main.findViewById(R.id.ll_botttom_menu).isShown());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main) != null);
        show(main, "main");
        Screens.fromDrawer(main);
        show(main, "main-menu");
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
