// Stand-in for Google Maps' Marker (play-services-maps, not served here): a marker kept by the
// GoogleMap stand-in, with a position and an icon; showInfoWindow has that map show this
// marker's info window.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng mPosition;
    private BitmapDescriptor mIcon;
    private final Runnable mShowInfoWindow;

    /**
     * Made by GoogleMap.addMarker, which passes the step that shows this marker's info window.
     */
    public Marker(MarkerOptions options, Runnable showInfoWindow) {
        mPosition = options.position;
        mIcon = options.icon;
        mShowInfoWindow = showInfoWindow;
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
}
