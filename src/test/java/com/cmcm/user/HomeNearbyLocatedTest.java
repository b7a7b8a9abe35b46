package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.livesdk.R;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * The Nearby tab of a located device, as Tomas: a class of its own, as the app's location helper is
 * made once a process, with the first test's location service.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNearbyLocatedTest {

    @Test
    public void nearbyWithALocationListsTheNearestFirstWithTheirDistanceOfTheGenderChosen() throws Exception {
        // Mira is 1.1 km away from this device; the user lets the app locate the device.
        AppServer.get().state().user("10001").put("location", new JSONObject().put("lat", "52.53").put("lon", "13.40"));
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        org.robolectric.Shadows.shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.40);
        org.robolectric.Shadows.shadowOf(manager).simulateLocation(here);
        Activity home = HomeMoreListsTest.home();
        AppHost.tap(HomeListsTest.shown(home, home.getString(R.string.home_tab_title_nearby)));
        AppHost.settle();
        View nearby = HomeWorldTabsTest.page(home, VideoNearbyFra.class);
        View mira = HomeListsTest.shownItem(nearby, home.getString(R.string.nearby_location_str, "1.1 km"));
        assertTrue(AppHost.screen(home), mira != null && mira.isClickable());
        // After the gender choice, Tomas' own live here first (0.0 km: the start reported this place, /init/up), then Mira's.
        RecyclerView list = nearby.findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildAdapterPosition(mira));
        assertEquals(1, list.getChildAdapterPosition(HomeListsTest.shownItem(nearby, home.getString(R.string.nearby_location_str, "0.0 km"))));
        // Women only: Tomas' live leaves the list.
        AppHost.tap(HomeListsTest.shown(home, home.getString(R.string.home_lists_gender)));
        AppHost.settle();
        AppHost.tap(AppHost.view(home, "layout_gender_female"));
        AppHost.settle();
        assertTrue(AppHost.screen(home), HomeListsTest.shownItem(nearby, home.getString(R.string.nearby_location_str, "0.0 km")) == null
                && HomeListsTest.shownItem(nearby, home.getString(R.string.nearby_location_str, "1.1 km")) != null);
    }
}
