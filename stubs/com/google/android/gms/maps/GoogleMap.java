// Stand-in for Google Maps (com.google.android.gms.maps): the map: its markers and where its camera looks (no tiles are drawn: no map server can be reached).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update != null && update.target != null) {
            cameraTarget = update.target;
        }
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on the marker: the listener may handle it; otherwise the camera centres on it. */
    boolean clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        cameraTarget = marker.getPosition();
        return false;
    }
}
