// Stand-in for Google Maps' Marker (play-services-maps, not served here): a marker kept by the
// GoogleMap stand-in, with a position and an icon; showInfoWindow has that map show this
// marker's info window, and isInfoWindowShown asks that map whether it is this marker's.
package com.google.android.gms.maps.model;

import java.util.function.BooleanSupplier;

public final class Marker {
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private final Runnable mShowInfoWindow;
    private final BooleanSupplier mInfoWindowShown;

    /**
     * Made by GoogleMap.addMarker, which passes the step that shows this marker's info window
     * and the test of whether it is shown.
     */
    public Marker(MarkerOptions options, Runnable showInfoWindow, BooleanSupplier infoWindowShown) {
        mPosition = options.position;
        mIcon = options.icon;
        mShowInfoWindow = showInfoWindow;
        mInfoWindowShown = infoWindowShown;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void showInfoWindow() {
        mShowInfoWindow.run();
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown.getAsBoolean();
    }
}
