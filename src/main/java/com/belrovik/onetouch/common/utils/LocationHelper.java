package com.belrovik.onetouch.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Location services for one activity: the fused provider client, a high-accuracy request, the
 * system LocationManager, and the dialog that asks the user to turn location on.
 */
public class LocationHelper {

    /**
     * The settings dialog's result reaches the activity's onActivityResult with this code;
     * MainActivity then calls TrackingFragment.setLocation again.
     */
    public static final int REQUEST_CHECK_SETTINGS = 199;

    private static final long UPDATE_INTERVAL = 10000;
    private static final long FASTEST_UPDATE_INTERVAL = 5000;

    private final Activity activity;
    private final FusedLocationProviderClient fusedLocationProviderClient;
    private final LocationRequest locationRequest;
    private final LocationManager locationManager;

    public LocationHelper(Activity activity) {
        this.activity = activity;
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(activity);
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public FusedLocationProviderClient getFusedLocationProviderClient() {
        return fusedLocationProviderClient;
    }

    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    /**
     * Checks the device settings against the location request. When they fall short and Play
     * services can fix them, the system dialog asking to turn location on is shown; otherwise
     * nothing happens.
     */
    public void settingsRequestForLocation() {
        LocationSettingsRequest settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(activity);
        settingsClient.checkLocationSettings(settingsRequest).addOnFailureListener(activity, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        sendEx.printStackTrace();
                    }
                }
            }
        });
    }
}
