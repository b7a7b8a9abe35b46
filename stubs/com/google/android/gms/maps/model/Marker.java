// Stand-in for Google Maps (com.google.android.gms.maps): a marker on the map.
package com.google.android.gms.maps.model;

public final class Marker {

    private final String id;
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.position;
        this.icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }
}
