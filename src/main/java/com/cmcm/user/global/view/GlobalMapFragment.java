/*
 * Shows a Google map with one text-bubble marker per country carrying its live count, and opens
 * that country's video list when a marker is tapped. When Play Services is available,
 * onViewCreated attaches a child SupportMapFragment whose map arrives asynchronously in
 * onMapReady, and also requests the country list. Either may finish first, so both onMapReady and
 * the list callback check for the other before calling addMarkers and focusCamera. Markers are
 * linked back to countries by marker id, and load times measured from openTime are reported after
 * markers are placed. onCreateView and the root click listener run through Sensors Analytics
 * AspectJ hooks.
 */
package com.cmcm.user.global.view;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.user.global.presenter.GlobalPresenter;
import com.cmcm.user.global.presenter.bo.CountryBo;
import com.cmcm.util.LocationUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;

import java.util.HashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

public class GlobalMapFragment extends BaseFra implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs; the country-list callback uses that null check to leave marker
     * placement to onMapReady.
     */
    GoogleMap map;
    /**
     * Written only on the main thread by the list callback, possibly before the map exists.
     */
    List<CountryBo> countries;
    /**
     * Keys are the ids returned by map.addMarker, looked up again on marker click; created lazily
     * on the first addMarkers call.
     */
    private HashMap<String, CountryBo> markerCountries;
    private long openTime;
    /**
     * Zero until onMapReady; addMarkers only runs once map is set, so by then this holds a real
     * time.
     */
    private long mapReadyTime;

    private View rootView;

    private TextView noPlayServiceView;

    /**
     * Inflates only on the first call and hands back the cached view afterwards, so the click
     * listener is attached once.
     */
    private View inflateRootView(LayoutInflater inflater, ViewGroup container) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fra_global_map, container, false);
            rootView.setOnClickListener(new RootClickListener(this));
        }
        return this.rootView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            // The aspect receives a closure; its run unpacks the state array (fragment at 0,
            // inflater at 1, container at 2) and performs the real inflation.
            return (View) aspectj.fragmentOnCreateViewMethod(
                    new AroundClosure(new Object[]{ this, inflater, container, savedInstanceState, Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState}) }) {
                        @Override
                        public Object run(Object[] args) {
                            Object[] organized = (Object[])this.state;
                            GlobalMapFragment object = (GlobalMapFragment)organized[0];
                            LayoutInflater inflater_ = (LayoutInflater)organized[1];
                            ViewGroup container_ = (ViewGroup)organized[2];
                            return object.inflateRootView(inflater_, container_);
                        }
                    }.linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            // Rethrows through the generic cast so any Throwable from the aspect passes up without
            // being wrapped.
            throw rethrowUnchecked(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up in rootView, which is the same view onCreateView returned.
        noPlayServiceView = (TextView) rootView.findViewById(R.id.tv_no_play_service);
        // Only SUCCESS gets a map; every other result code just shows the notice text.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BloodEyeApplication.getInstance());
        if (resultCode == ConnectionResult.SUCCESS) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(this);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.map_layout, mapFragment);
            // Allowing state loss keeps the commit from throwing if the host state has already
            // been saved.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            noPlayServiceView.setVisibility(View.VISIBLE);
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Falls back to the current time when the caller did not pass a click time.
            openTime = bundle.getLong("global_click_time", System.currentTimeMillis());
        }
        // The country list is requested only when Play Services is available, since there is no
        // map to show it on otherwise.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(BloodEyeApplication.getInstance()) == ConnectionResult.SUCCESS) {
            GlobalPresenter.getInstance();
            GlobalPresenter.requestCountryList(new AsyncActionCallback() {
                @Override
                public void onResult(int errorCode, final Object result) {
                    // The result may arrive after the screen is gone; touching views or the map
                    // then is skipped.
                    if (!isActivityAlive()) {
                        return;
                    }
                    // An error code of 1 is treated as success and the result is cast to the
                    // country list.
                    if (errorCode == 1 && result != null) {
                        // Posted so the field write and map calls happen on the main thread.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                countries = (List<CountryBo>) result;
                                // With no map yet, onMapReady will place markers from the stored
                                // list.
                                if (map != null) {
                                    addMarkers(countries);
                                    focusCamera(countries);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void addMarkers(List<CountryBo> countryBoList) {
        if (markerCountries == null) {
            markerCountries = new HashMap<>();
        }
        for (CountryBo countryBo : countryBoList) {
            // Labels with num above 10 use the superstars string, e.g. num 12 gives that string
            // with "12 "; num 10 or less uses the plain one; text is 14sp converted to pixels.
            Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(countryBo.lat,
                    countryBo.lng)).icon(BitmapDescriptorFactory.fromBitmap(Commons.createTextBubble(countryBo.num > 10 ? BloodEyeApplication.getInstance().getString(R.string.global_new_map_lives_superstars, countryBo.num + " ") : BloodEyeApplication.getInstance().getString(R.string.global_new_map_lives, countryBo.num + " "), DimenUtils.spToPx(14.0F)))));
            markerCountries.put(marker.getId(), countryBo);
        }
        // Example: openTime 1000, mapReadyTime 1800, now 2300 gives length 800 and length2 1300.
        long loadTime = mapReadyTime - openTime;
        long loadTime2 = System.currentTimeMillis() - openTime;
        BaseTracerImpl tracker = new BaseTracerImpl("kewl_global_time");
        tracker.putLong("length", loadTime);
        tracker.putLong("length2", loadTime2);
        tracker.putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    /**
     * Centers without changing zoom: the last known device location first, then the first listed
     * country whose code matches the account's country, then a fixed fallback point.
     */
    void focusCamera(List<CountryBo> countryBoList) {
        Location location = LocationUtil.getInstance().lastLocation;
        if (location != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
        } else {
            CountryBo countryBo = null;
            for (CountryBo c : countryBoList) {
                if (TextUtils.equals(c.code, AccountManager.getInstance().getCurrentAccount().countryCode)) {
                    countryBo = c;
                    break;
                }
            }
            if (countryBo != null) {
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(countryBo.lat, countryBo.lng)));
            } else {
                // 华盛顿
                map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(38.91, -77.01)));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapReadyTime = System.currentTimeMillis();
        map = googleMap;
        // An empty list is skipped here and no markers are placed.
        if (countries != null && countries.size() > 0) {
            addMarkers(countries);
            focusCamera(countries);
        }
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning false lets the map's default marker handling still run after the video
                // list is opened.
                if (markerCountries != null && markerCountries.size() > 0) {
                    if (markerCountries.get(marker.getId()) != null) {
                        CountryBo countryBo = markerCountries.get(marker.getId());
                        GlobalVideoListActivity.start(getContext(), countryBo);
                    }
                }
                return false;
            }
        });
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception)
            throws T {
        throw (T)exception;
    }

    /**
     * Static description of the onCreateView execution, combined with each call's arguments to
     * build the join point handed to the aspect.
     */
    private static final JoinPoint.StaticPart onCreateViewJoinPoint;
    static {
        Factory factory = new Factory("GlobalMapFragment.java", GlobalMapFragment.class);
        onCreateViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.user.global.view.GlobalMapFragment", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 65);
    }

    static class RootClickListener implements View.OnClickListener {
        /**
         * The fragment argument is not stored, so the listener keeps no reference to it.
         */
        RootClickListener(GlobalMapFragment fragment) {
            super();
        }

        private static final JoinPoint.StaticPart onClickJoinPoint;

        static {
            Factory factory = new Factory("GlobalMapFragment.java", RootClickListener.class);
            onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.global.view.GlobalMapFragment$1", "android.view.View", "v", "", "void"), 71);
        }

        @Override  // android.view.View$OnClickListener
        public void onClick(View v) {
            Object thisObj = this;

            try {
                JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, thisObj, thisObj, v);
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
            catch(Throwable throwable) {
                throw rethrowUnchecked(throwable);
            }
        }

        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable exception)
                throws T {
            throw (T)exception;
        }
    }
}
