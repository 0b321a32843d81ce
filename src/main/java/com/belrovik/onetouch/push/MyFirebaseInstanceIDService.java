/*
 * Logs and re-registers the device's push token through OneTouchHelper.regPushToken, with this
 * service as context, whenever Firebase issues a new token.
 */
package com.belrovik.onetouch.push;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.belrovik.onetouch.common.utils.OneTouchHelper;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {


	@Override
	public void onNewToken(String s) {
		Log.d(getClass().getSimpleName(), "onTokenRefresh");
		OneTouchHelper.regPushToken(this);
	}

}
