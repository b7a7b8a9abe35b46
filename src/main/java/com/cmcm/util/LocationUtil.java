package com.cmcm.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.message.LocationReportMessage;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that caches the last fix, reports it on a timer while logged in, and
 * memoizes reverse geocoding.
 */
public class LocationUtil {
    private static LocationUtil instance = new LocationUtil();
    public Location lastLocation;
    private final long reportIntervalMs = 10 * 60 * 1000;

    private final long refreshIntervalMs = 30 * 60 * 1000;
    private Handler handler = BackgroundThread.getHandler();
    /**
     * Compared against distanceKm, which returns kilometres, so this radius is 10000 km in
     * practice.
     */
    private final int nearbyRadiusKm = 10 * 1000;
    private CachedLocation cachedLocation;
    private Runnable clearLocationTask = new Runnable() {
        @Override
        public void run() {
            lastLocation = null;
        }
    };
    private boolean reportStarted = false;
    private boolean connected = false;
    /**
     * Runs on the background handler and reschedules itself only while the account is logged in;
     * after a logout the chain stops until startReporting runs again.
     */
    private Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (AccountManager.getInstance().isLoggedIn()) {
                Location location = getLocationSync();
                AsyncActionCallback callback = new AsyncActionCallback() {
                    @Override
                    public void onResult(int code, Object obj) {
                    }
                };

                LocationReportMessage locationMsg;
                String address;
                double latitude;
                double lnt;
                if (location != null) {
                    latitude = location.getLatitude();
                    lnt = location.getLongitude();
                    // May return a cached string or "" when geocoding fails; the report is still
                    // sent.
                    address = reverseGeocode(latitude, lnt);
                } else {
                    // 404 marks an unknown position
                    address = "";
                    latitude = 404;
                    lnt = 404;
                }

                locationMsg = new LocationReportMessage(latitude, lnt, address, callback);

                HttpManager.getInstance();
                HttpManager.send(locationMsg);

                handler.postDelayed(reportTask, reportIntervalMs);
            }
        }
    };
    private List<String> providers = new ArrayList<String>();
    private Context context;
    private LocationManager locationManager;
    private String tag = "LocationUtil";

    private LocationUtil() {
        context = ApplicationDelegate.getContext();
        locationManager = (LocationManager) context.getSystemService(
                Context.LOCATION_SERVICE);
    }

    public static LocationUtil getInstance() {
        return instance;
    }

    /**
     * Rebuilds the provider list from scratch, keeping only enabled GPS and network providers in
     * the order the system lists them.
     */
    public final void connect() {
        LogHelper.d(tag, "connect start");
        synchronized (this) {
            providers.clear();
            if (!PermissionUtil.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                    && !PermissionUtil.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                LogHelper.d(tag, "connect no permission");
                return;
            }
            List<String> locationProvider = locationManager.getProviders(true);
            LogHelper.d(tag, "connect providers = " + (locationProvider == null ? "null" : locationProvider.size()));
            // A null list leaves connected false, so the next startReporting tries again.
            if (locationProvider == null) return;
            if (!locationProvider.isEmpty())
                connected = true;
            for (String provider : locationProvider) {
                LogHelper.d(tag, "connect providers = " + provider);
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    providers.add(LocationManager.GPS_PROVIDER);
                } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                    providers.add(LocationManager.NETWORK_PROVIDER);
                }
            }
        }
    }

    private void disconnect() {
        LogHelper.d(tag, "disconnect start");
        synchronized (this) {
            connected = false;
            providers.clear();
        }
    }

    /**
     * The permission check just below guards the platform calls that the lint suppression covers.
     */
    @SuppressLint("MissingPermission")
    public final Location getLocationSync() {
        final Location lastLoc = lastLocation;

        // A cached fix short-circuits everything, including the permission check, until
        // clearLocationTask clears it.
        if (lastLoc != null) return lastLoc;
        if (PermissionUtil.hasMissingPermission(
                PermissionUtil.locationPermissions, null)) {
            LogHelper.d(tag, "getLocationSync no permission");
            return lastLocation;
        }
        synchronized (this) {
            String locationProvider = null;
            Location location = null;
            // With two providers the first is tried first and the second only when it has no last
            // known fix.
            if (providers.size() > 1) {
                location = locationManager.getLastKnownLocation(providers.get(0));
                if (null == location) {
                    location = locationManager.getLastKnownLocation(providers.get(1));
                    locationProvider = providers.get(1);
                    LogHelper.d(tag, "getLocationSync locationProvider.get(1) = " + locationProvider);
                } else {
                    locationProvider = providers.get(0);
                    LogHelper.d(tag, "getLocationSync locationProvider.get(0) = " + locationProvider);
                }
            } else if (providers.size() == 1) {
                location = locationManager.getLastKnownLocation(providers.get(0));
                locationProvider = providers.get(0);
                LogHelper.d(tag, "getLocationSync locationProvider = " + locationProvider);
            }
            LogHelper.d(tag, "getLocationSync location = " + location + ", locationProvider.size() = " + providers.size());
            // Returning lastLocation here gives the value another thread may have stored
            // meanwhile, usually null.
            if (location == null) {
                return lastLocation;
            }

            lastLocation = location;
            if (null != lastLocation) {
                double latitude = lastLocation.getLatitude();
                double lnt = lastLocation.getLongitude();
                // Persisted as "lat,lng", for example "22.5,114.1".
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString("location_info", latitude + "," + lnt);
            }
            // The cached location expires after the refresh interval
            handler.removeCallbacks(clearLocationTask);
            handler.postDelayed(clearLocationTask, refreshIntervalMs);

            return location;
        }
    }

    /**
     * A repeat call pushes the next report a full interval out instead of posting a second chain.
     */
    public final void startReporting() {
        if (!connected) {
            connect();
        }
        if (reportStarted) {
            handler.removeCallbacks(reportTask);
            handler.postDelayed(reportTask, reportIntervalMs);
        } else {
            handler.post(reportTask);
            reportStarted = true;
        }
    }

    /**
     * Also clears providers, so getLocationStatus reports 3 until connect runs again.
     */
    public final void stopReporting() {
        disconnect();
        handler.removeCallbacks(reportTask);
    }

    /**
     * 3 means no enabled provider or no usable provider list, 2 means location permission is
     * missing, and 0 means ready.
     */
    public final int getLocationStatus() {
        if (!isServiceOpen()) return 3;
        if (PermissionUtil.hasMissingPermission(PermissionUtil.locationPermissions, null)) return 2;
        if (providers.size() <= 0) return 3;
        return 0;
    }

    private boolean isServiceOpen() {
        LocationManager lm = (LocationManager) ApplicationDelegate.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        LogHelper.d(tag, "isServiceOpen gps = " + gpsEnabled + ", network = " + networkEnabled);
        return gpsEnabled || networkEnabled;
    }

    /**
     * Returns "country,area", where area is the admin area or else the locality, or "" on any
     * geocoder exception.
     */
    public final String reverseGeocode(double latitude, double longitude) {
        String countryAndCity = "";
        String countryOnly = "";
        String countryCodeOnly = "";
        // Reuse the last result while the position stays within the radius
        if (cachedLocation != null) {
            // The arguments go into distanceKm's longitude slots and the other way round; the
            // formula is symmetric under that swap when both points use it.
            double distance = distanceKm(latitude, longitude,
                    cachedLocation.latitude, cachedLocation.longitude);
            if (distance >= 0 && distance < nearbyRadiusKm) {
                return cachedLocation.countryAndCity;
            }
        }
        try {
            Geocoder g = new Geocoder(context);
            // Asks for up to 10 addresses; later entries overwrite the country and admin area
            // taken from earlier ones.
            List<Address> addressList = g.getFromLocation(latitude, longitude, 10);
            if (addressList != null && addressList.size() > 0) {
                for (int i = 0; i < addressList.size(); i++) {
                    Address addr = addressList.get(i);
                    if (null != addr.getCountryName() && !TextUtils.isEmpty(addr.getCountryName())) {
                        countryOnly = addr.getCountryName();
                        countryCodeOnly = addr.getCountryCode();
                    } else if (TextUtils.isEmpty(countryOnly)){
                        // Used only while no address so far has carried a country name.
                        countryOnly = addr.getLocale().getCountry();
                    }
                    if (!TextUtils.isEmpty(addr.getAdminArea())) {
                        countryAndCity = addr.getAdminArea();
                    } else if (TextUtils.isEmpty(countryAndCity) && !TextUtils.isEmpty(addr.getLocality())){
                        countryAndCity = addr.getLocality();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.d(tag, "getCountryandCtiy e = " + e.toString());
            return "";
        }
        if (countryOnly == null) {
            countryOnly = "";
        }

        if (countryAndCity == null) {
            countryAndCity = "";
        }

        if (countryCodeOnly == null) {
            countryCodeOnly = "";
        }
        String resDef = countryOnly + "," + countryAndCity;
        String resDefTwo = countryCodeOnly + "," + countryAndCity;
        // Only a result with both parts is cached, so partial results are recomputed on every
        // call.
        if (!TextUtils.isEmpty(countryOnly) && !TextUtils.isEmpty(countryAndCity)) {
            if (cachedLocation == null) {
                cachedLocation = new CachedLocation();
            }
            cachedLocation.latitude = latitude;
            cachedLocation.longitude = longitude;
            cachedLocation.countryAndCity = resDef;
            cachedLocation.countryCodeAndCity = resDefTwo;
        }
        return resDef;
    }

    /**
     * The return value comes from the cache, so a lookup that finds no full result returns the
     * code form of an older position, or "" when nothing has been cached.
     */
    public final String getCityName(double latitude, double longitude) {
        reverseGeocode(latitude, longitude);
        if (cachedLocation != null) {
            return cachedLocation.countryCodeAndCity;
        }

        return "";
    }

    // Great-circle distance in kilometres, rounded to two decimals
    public static double distanceKm(double longitude1, double latitude1,
                                    double longitude2, double latitude2) {
        double Lat1 = rad(latitude1);
        double Lat2 = rad(latitude2);
        double a = Lat1 - Lat2;
        double b = rad(longitude1) - rad(longitude2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(Lat1) * Math.cos(Lat2)
                * Math.pow(Math.sin(b / 2), 2)));
        s = s * 6378137.0;// 取WGS84标准参考椭球中的地球长半径(单位:m)
        s = s / 1000;
        // A whole number of kilometres is returned exactly, and otherwise two decimals; for
        // example 12.345 km becomes 12.35.
        if (Math.round(s) - s == 0.0) {
            return Math.round(s);
        }
        return Math.round(s * 100) / 100.0;
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    final class CachedLocation {
        public String countryAndCity = "";
        public String countryCodeAndCity = "";
        public double latitude;
        public double longitude;
    }
}
