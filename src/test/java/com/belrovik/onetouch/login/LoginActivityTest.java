/*
 * Robolectric tests that drive the sign-in screen against the portal server, which
 * TestOneTouchApplication starts or resets each time a test's application is created. Each test
 * launches LoginActivity, either through the Screens helpers or through its own
 * ActivityController, and acts on it. It then polls with waitFor until the asynchronous portal
 * reply has landed, and checks the result. The result is either the intent the screen started (its
 * component, the loginDetail token mapped back to a user id by the portal, the isAutoLogin flag)
 * or the texts left on screen. Some tests edit the portal's store or token table before signing
 * in.
 */
package com.belrovik.onetouch.login;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.belrovik.onetouch.R;
import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.model.internal.LoginDetail;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.main.MainActivity;
import com.belrovik.onetouch.main.eapplication.approval.ApprovalDetailsFragment;
import com.belrovik.onetouch.main.eapplication.approval.ApprovalFragment;
import com.belrovik.onetouch.main.useful_info.NotificationMessageFragment;
import com.belrovik.onetouch.push.MyFirebaseMessagingService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.belrovik.onetouch.Screens.current;
import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Launches a fresh sign-in screen and submits the two fields, without waiting for the reply,
     * so each caller waits for the outcome it expects.
     */
    private LoginActivity signIn(String email, String password) throws Exception {
        LoginActivity activity = Screens.launch();
        Screens.signIn(activity, email, password);
        return activity;
    }

    @Test
    public void signingInOpensTheMainScreenWithThePortalsToken() throws Exception {
        final LoginActivity activity = signIn("amy.chan@belrovik.example", "Amy#2026");
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // below still receives it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginDetail detail = (LoginDetail) next.getSerializableExtra("loginDetail");
        // Mapping the handed-over token back through the portal proves the token came from a
        // sign-in for this account, not merely that some screen opened.
        assertEquals("1001", TestOneTouchApplication.portal.userIdOf(detail.token));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsThePortalsMessageAndStaysOnSignIn() throws Exception {
        final LoginActivity activity = signIn("amy.chan@belrovik.example", "wrong");
        // The wait is on the message text because a refused sign-in starts no activity to wait
        // for.
        waitFor(() -> visibleTexts(activity).contains("Incorrect email or password."));

        // Reading the queue here also empties it, so the intent read after the click below is the
        // one the click started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Screens.clickText(activity, activity.getString(R.string.login_tv_forgot_pw));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The expected address is read from the portal's own settings, so the check follows
        // whatever the seed holds.
        assertEquals(((Map<?, ?>) TestOneTouchApplication.portal.store.get("setting")).get("resetPasswordUrl"), page.getDataString());
    }

    /** A typed sign-in is a manual one; with "remember me" the next start signs in by itself, as an automatic one. */
    @Test
    public void aRememberedAccountSignsInByItselfAsAnAutomaticSignIn() throws Exception {
        final LoginActivity typed = Screens.launch();
        // Ticking remember me before submitting is what makes the next launch sign in without
        // typing.
        typed.findViewById(R.id.login_remember_me_layout).performClick();
        Screens.signIn(typed, "daniel.tan@belrovik.example", "Daniel#2026");
        waitFor(() -> shadowOf(typed).peekNextStartedActivity() != null);
        // The default is true, so an intent with no isAutoLogin extra fails the check rather than
        // passing it.
        assertFalse(shadowOf(typed).getNextStartedActivity().getBooleanExtra("isAutoLogin", true));

        // A second sign-in screen in the same test sees what the first one stored, and nothing is
        // typed into it.
        final LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent next = shadowOf(again).getNextStartedActivity();
        // Here the default is false, so only an extra that is really set to true passes.
        assertTrue(next.getBooleanExtra("isAutoLogin", false));
        assertEquals("1004", TestOneTouchApplication.portal.userIdOf(((LoginDetail) next.getSerializableExtra("loginDetail")).token));
    }

    /**
     * An approval e-mail link opens the sign-in screen, and after sign-in the item it names; Back
     * shows My Approvals' list.
     */
    @Test
    public void anApprovalLinkOpensItsItemAfterSignIn() throws Exception {
        // Marked browsable, as a link opened from a mail client or browser arrives.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("onetouch://approval?action=approval_detail&workflow_name=e_leave&application_id=A5001"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Confirms the manifest routes this link to the sign-in screen, not straight to the main
        // screen.
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);

        final MainActivity main = Screens.signInToMain(Robolectric.buildActivity(LoginActivity.class, link).setup().get(),
                "amy.chan@belrovik.example", "Amy#2026");
        waitFor(() -> current(main) instanceof ApprovalDetailsFragment);
        // The fragment's arguments carry the link's application_id and workflow_name under the
        // keys approvalId and wf_name.
        assertEquals("A5001", current(main).getArguments().getString("approvalId"));
        assertEquals("e_leave", current(main).getArguments().getString("wf_name"));
        main.onBackPressed();
        // The wait includes a row of the list, so it ends only after the approvals reply has
        // filled it.
        waitFor(() -> current(main) instanceof ApprovalFragment && visibleTexts(main).contains("Ben Lau"));
    }

    /**
     * The open sign-in screen is handed a new launch with a token that the conference app holds
     * for Carmen: it signs in with that token and opens the main screen for her.
     */
    @Test
    public void aTokenHandedToTheOpenSignInScreenSignsInItsStaff() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        // The token is handed over only after the screen's start-up settings call has filled
        // Constants.APP_SETTING.
        waitFor(() -> Constants.APP_SETTING != null);
        // Adds a token the portal accepts as user 1003, the id checked at the end.
        TestOneTouchApplication.portal.tokens.put("conference-token", "1003");
        controller.pause().stop(); // the conference app is in front
        // The new intent arrives while the screen is stopped, and restart then resume follows, the
        // order Android uses when it brings an open activity back with a new launch.
        controller.newIntent(new Intent(login, LoginActivity.class).putExtra("token", "conference-token"));
        controller.restart().resume();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1003", TestOneTouchApplication.portal.userIdOf(((LoginDetail) next.getSerializableExtra("loginDetail")).token));
    }

    /**
     * The sign-in screen registers the device's push token; each notification then opens its own
     * target: a plain message, after sign-in, the signed-in staff's push history.
     */
    @Test
    public void eachNotificationOpensItsOwnTarget() throws Exception {
        Screens.launch();
        final String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // rows is checked for null before isEmpty, since the table can be missing until the first
        // registration arrives.
        waitFor(() -> Screens.rows("pushRegistrations") != null && !Screens.rows("pushRegistrations").isEmpty());
        // The registration stored under this device's token records its push type.
        assertEquals("gcm", Screens.stored("pushRegistrations", "pushToken", token).get("pushType"));

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> post = new HashMap<>();
        post.put("MSG", "Ben Lau mentioned you in a post.");
        post.put("post_id", "P1");
        // Two messages are received: one naming a post, one plain; only the plain one's
        // notification is tapped below.
        service.onMessageReceived(new RemoteMessage(post));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("MSG", "Town hall today at 4:00 pm.")));
        Intent tap = null;
        for (Notification shown : shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("Town hall today at 4:00 pm.".equals(String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                // getSavedIntent yields the intent wrapped in the notification's PendingIntent,
                // which is what a tap would launch.
                tap = shadowOf(shown.contentIntent).getSavedIntent();
            }
        }
        // The plain message carries no post_id, which is what routes it to the push history
        // instead of a post.
        assertNull(tap.getStringExtra("post_id"));

        // Launching sign-in with the tapped intent carries the notification's target through
        // sign-in.
        final MainActivity main = Screens.signInToMain(Robolectric.buildActivity(LoginActivity.class, tap).setup().get(),
                "amy.chan@belrovik.example", "Amy#2026");
        // The history shows the portal's full entry, which is longer than the notification's text.
        waitFor(() -> current(main) instanceof NotificationMessageFragment
                && visibleTexts(main).contains("Town hall today at 4:00 pm in the Hong Kong Head Office, 12/F."));
        // An entry that belongs to another staff member must not appear in this user's history.
        assertFalse(visibleTexts(main).contains("Your Annual Leave application has been sent to Amy Chan for approval."));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRequiredNewerVersionStopsSignInWithTheUpdatePrompt() throws Exception {
        // Walks the portal settings down to setting.version.android; the casts are unchecked,
        // hence the suppression on the method.
        Map<String, Object> android = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>)
                TestOneTouchApplication.portal.store.get("setting")).get("version")).get("android");
        android.put("version", "13.0.0");
        // Raising hardVersion as well as version makes the update required, which blocks sign-in,
        // rather than merely offered.
        android.put("hardVersion", "13.0.0");

        final LoginActivity activity = signIn("amy.chan@belrovik.example", "Amy#2026");
        waitFor(() -> visibleTexts(activity).contains("Version 13.0.0 is available. Please update to continue."));

        // No main screen is started while the prompt is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickingTraditionalChineseShowsTheSignInLabelsInTraditionalChinese() throws Exception {
        LoginActivity activity = Screens.launch();
        Screens.clickText(activity, "Language - English");
        // The first click opens the language picker; choose picks an entry from the dialog it
        // opens.
        Screens.choose("語言 - 繁體中文");

        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("電郵地址", "記住我", "登入")));
        // visibleTexts matches whole strings exactly, so the English button "Sign In" does not
        // satisfy this check.
        assertFalse(visibleTexts(activity).contains("Sign in")); // the title

        // back to English: LanguageHelper keeps the pick for the rest of this class's run
        Screens.clickText(activity, "語言 - 繁體中文");
        Screens.choose("Language - English");
        assertTrue(visibleTexts(activity).contains("Sign In"));
    }
}
