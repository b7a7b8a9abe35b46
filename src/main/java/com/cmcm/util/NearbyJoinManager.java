package com.cmcm.util;

import android.location.Location;

import com.cmcm.cmlive.activity.VideoDataInfo;

import java.util.ArrayList;

public class NearbyJoinManager {
    private ArrayList<String> joinedIds = new ArrayList<String>();

    private static final class SingletonHolder {
        private static NearbyJoinManager INSTANCE = new NearbyJoinManager();
    }

    private NearbyJoinManager() {
    }

    public static NearbyJoinManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public final boolean addIfNearby(VideoDataInfo info) {
        if (null == info) {
            return false;
        }
        // A zero coordinate counts as having no position.
        if (info.lat == 0 || info.lnt == 0) {
            return false;
        }
        // Each video id can be accepted only once per process.
        if (joinedIds.contains(info.vid)) {
            return false;
        }
        Location location = LocationUtil.getInstance().lastLocation;
        if (location == null) {
            return false;
        }
        double lat1 = location.getLatitude(), lng1 = location.getLongitude();
        double distance = haversineDistance(lng1, lat1, info.lnt, info.lat);
        System.out.println("==========="+"distance=================" + distance);
        // Measured in metres, so the threshold is 30 km.
        if (distance <= 30 * 1000) {
            joinedIds.add(info.vid);
            return true;
        }
        return false;
    }


    private static final double EARTH_RADIUS = 6378137;

    // Distance in metres
    private static double haversineDistance(double lng1, double lat1, double lng2, double lat2) {
        final double latRad1 = lat1 * Math.PI / 180.0;
        final double latRad2 = lat2 * Math.PI / 180.0;
        final double deltaLamda = (lng1 - lng2) * Math.PI / 180.0;
        final double a = Math.sin(0.5 * (latRad1 - latRad2));
        final double b = Math.sin(0.5 * deltaLamda);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a * a + Math.cos(latRad1) * Math.cos(latRad2) * b * b));
    }
}
