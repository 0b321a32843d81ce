// Stand-in for Firebase Instance ID, which is not served here (it registers with Firebase through
// Google Play services): getInstanceId() answers at once, through the served gms Task, with a
// random token made on first use and kept in the application's SharedPreferences, so it stays the
// same for the install.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final String PREFS = "firebase_instance_id_stand_in";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId sInstance;

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = token();
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private synchronized String token() {
        if (mToken != null) {
            return mToken;
        }
        SharedPreferences prefs = preferences();
        mToken = prefs == null ? null : prefs.getString(KEY_TOKEN, null);
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
            if (prefs != null) {
                prefs.edit().putString(KEY_TOKEN, mToken).apply();
            }
        }
        return mToken;
    }

    /**
     * getInstance() takes no Context, so the running application is looked up; without it the
     * token lasts as long as the process.
     */
    private static SharedPreferences preferences() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (Exception e) {
            return null;
        }
    }
}
