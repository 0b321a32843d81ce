package com.belrovik.onetouch.login;

import android.content.Intent;

import java.util.Arrays;
import java.util.Map;

import com.belrovik.onetouch.Screens;
import com.belrovik.onetouch.TestOneTouchApplication;
import com.belrovik.onetouch.common.model.internal.LoginDetail;
import com.belrovik.onetouch.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.belrovik.onetouch.Screens.visibleTexts;
import static com.belrovik.onetouch.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity signIn(String email, String password) throws Exception {
        LoginActivity activity = Screens.launch();
        Screens.signIn(activity, email, password);
        return activity;
    }

    @Test
    public void signingInOpensTheMainScreenWithThePortalsToken() throws Exception {
        final LoginActivity activity = signIn("amy.chan@belrovik.example", "Amy#2026");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginDetail detail = (LoginDetail) next.getSerializableExtra("loginDetail");
        assertEquals("1001", TestOneTouchApplication.portal.userIdOf(detail.token));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsThePortalsMessageAndStaysOnSignIn() throws Exception {
        final LoginActivity activity = signIn("amy.chan@belrovik.example", "wrong");
        waitFor(() -> visibleTexts(activity).contains("Incorrect email or password."));

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRequiredNewerVersionStopsSignInWithTheUpdatePrompt() throws Exception {
        Map<String, Object> android = (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>)
                TestOneTouchApplication.portal.store.get("setting")).get("version")).get("android");
        android.put("version", "13.0.0");
        android.put("hardVersion", "13.0.0");

        final LoginActivity activity = signIn("amy.chan@belrovik.example", "Amy#2026");
        waitFor(() -> visibleTexts(activity).contains("Version 13.0.0 is available. Please update to continue."));

        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pickingTraditionalChineseShowsTheSignInLabelsInTraditionalChinese() throws Exception {
        LoginActivity activity = Screens.launch();
        Screens.clickText(activity, "Language - English");
        Screens.choose("語言 - 繁體中文");

        assertTrue(visibleTexts(activity).containsAll(Arrays.asList("電郵地址", "記住我", "登入")));

        // back to English: LanguageHelper keeps the pick for the rest of this class's run
        Screens.clickText(activity, "語言 - 繁體中文");
        Screens.choose("Language - English");
        assertTrue(visibleTexts(activity).contains("Sign In"));
    }
}
