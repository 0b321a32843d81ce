// Stand-in for Firebase Cloud Messaging's service, which is not served here (messages arrive
// through Google Play services on a device): a plain Service whose callbacks do nothing until a
// subclass overrides them; nothing here delivers messages or tokens.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }
}
