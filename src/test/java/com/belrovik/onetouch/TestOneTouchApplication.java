package com.belrovik.onetouch;

import android.os.AsyncTask;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.belrovik.onetouch.common.utils.Constants;
import com.belrovik.onetouch.common.utils.VolleySingleton;
import com.bumptech.glide.Glide;
import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import portal.PortalServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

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

    /**
     * Robolectric ends each test here, before it clears the main looper for the next test. The
     * portal's replies still under way (Volley) and the images still loading (AsyncTask, Glide)
     * are waited for and delivered now: one posted after the clear would lay out this test's
     * screen while the next test is set up, before Robolectric has its ActivityThread back.
     */
    @Override
    public void onTerminate() {
        final ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            Screens.waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && requestsUnderWay() == 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Glide.tearDown();
        shadowOf(getMainLooper()).idle();
        super.onTerminate();
    }

    /** The requests that the app's Volley queue holds until their replies are delivered. */
    private static int requestsUnderWay() {
        try {
            Field instance = VolleySingleton.class.getDeclaredField("mInstance");
            Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
            instance.setAccessible(true);
            queue.setAccessible(true);
            if (instance.get(null) == null) {
                return 0;
            }
            final int[] count = {0};
            ((RequestQueue) queue.get(instance.get(null))).cancelAll(request -> {
                count[0]++;
                return false;
            });
            return count[0];
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
