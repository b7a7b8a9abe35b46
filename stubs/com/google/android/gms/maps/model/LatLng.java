// Stand-in for Google Maps (com.google.android.gms.maps): a point on the earth.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        double lng = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        this.longitude = longitude == 180.0 ? 180.0 : lng;
    }
}
