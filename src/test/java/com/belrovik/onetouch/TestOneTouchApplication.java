package com.belrovik.onetouch;

import android.provider.Settings;

import com.belrovik.onetouch.common.utils.Constants;
import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import portal.PortalServer;

/**
 * The app as the tests' host runs it: SoLoader in test mode (Robolectric leaves the native
 * library folder unset, which a device never does), an ANDROID_ID as every device has (the
 * submits send it), and the portal stand-in started, or set back to its seed for each test, and
 * Constants.API_DOMAIN pointed at it before any app code runs. External storage is put where the
 * public Download and Pictures folders are, as on a phone (Robolectric keeps them apart), so that
 * files shared through the FileProvider are under its root.
 */
public class TestOneTouchApplication extends OneTouchApplication {
    public static PortalServer portal;

    @Override
    public void onCreate() {
        try {
            if (portal == null) {
                portal = PortalServer.start();
            } else {
                portal.reset();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The app's folders are static, fixed by the first test in the JVM: the root is above them.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.OneTouchFolder).getParentFile().getParentFile().toPath());
        SoLoader.setInTestMode();
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e0b7d2468");
        super.onCreate();
    }
}
