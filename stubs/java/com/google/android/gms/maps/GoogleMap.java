// Stand-in for Google Maps' GoogleMap (play-services-maps, not served here; on a device it draws
// through Google Play services): it draws nothing, but keeps what the code gives it (markers, map
// type, camera position, listeners, the marker whose info window is shown).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private LatLng mCameraTarget = new LatLng(0, 0);
    private float mCameraZoom = 2;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(marker[0]);
            }
        }, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return mInfoWindowMarker == marker[0];
            }
        });
        mMarkers.add(marker[0]);
        return marker[0];
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
        mInfoWindow = null;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            mCameraTarget = update.bounds.getCenter();
        } else {
            mCameraTarget = update.target;
            mCameraZoom = update.zoom;
        }
    }

    /**
     * Nothing is drawn, so the camera goes straight to the end of the animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /**
     * Run by Marker.showInfoWindow: one info window at a time, built by the adapter when one is
     * set. A marker no longer on the map shows none.
     */
    private void showInfoWindow(Marker marker) {
        if (!mMarkers.contains(marker)) {
            return;
        }
        mInfoWindowMarker = marker;
        mInfoWindow = null;
        if (mInfoWindowAdapter != null) {
            mInfoWindow = mInfoWindowAdapter.getInfoWindow(marker);
            if (mInfoWindow == null) {
                mInfoWindow = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
    }
}
