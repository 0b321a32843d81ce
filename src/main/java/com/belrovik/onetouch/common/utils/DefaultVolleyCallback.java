/*
 * Adapts APIService.VolleyCallback for screens hosted by MainActivity. It shows LoadingDialog when
 * a request starts and closes it on either outcome. It then hands success to a typed listener and
 * errors to MainActivity.
 */
package com.belrovik.onetouch.common.utils;

import com.belrovik.onetouch.main.MainActivity;

public class DefaultVolleyCallback<T> implements APIService.VolleyCallback {

    public DefaultVolleyCallback(MainActivity MainActivity, OnCallBackListener<T> OnCallBackListener) {
        _mainActivity = MainActivity;
        _OnCallBackListener = OnCallBackListener;
    }

    MainActivity _mainActivity;
    OnCallBackListener<T> _OnCallBackListener;


    public interface OnCallBackListener<T> {
        void onResponse(T object, String message);
    }

    @Override
    public void onResponse(Object object, String message) {
        LoadingDialog.close();
        // The cast is unchecked, so a payload of another type fails only where the listener uses
        // it as T.
        _OnCallBackListener.onResponse((T) object, message);
    }

    @Override
    public void onError(String message, int ErrorCode) {
        LoadingDialog.close();
        // Error code 103 goes to showLoginExpired, and every other code shows the message through
        // alert.
        if (ErrorCode == 103) {
            _mainActivity.showLoginExpired();
        } else {
            _mainActivity.alert(message);
        }
    }

    @Override
    public void onRequestStart() {
        LoadingDialog.show(_mainActivity);
    }
}
