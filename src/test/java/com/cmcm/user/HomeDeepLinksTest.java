package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.SplashActivity;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.util.HomeTabLayoutUtil;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/** An app link (the launch intent's al_applink_data) opens its page over the home once the home shows. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeepLinksTest {

    /** Starts signed in as the seed user from an app link, and follows the app to where it lands. */
    public static Activity startFromLink(String uid, String link) throws Exception {
        HomeListsTest.saveAccount(uid);
        // The usage agreement was accepted at that sign-in (the splash checks links only after it).
        ServiceConfigManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("privacy_authorized", true);
        Bundle applink = new Bundle();
        applink.putString("target_url", link);
        Intent launch = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("al_applink_data", applink);
        Activity shown = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The home takes the link about 2.5 s after it shows.
        for (int i = 0; i < 4; i++) {
            shown = AppHost.follow(shown);
        }
        return shown;
    }

    @Test
    public void aRecommendLinkListsOthersShortVideos() throws Exception {
        Activity recommend = startFromLink("10002", "cmlive://openapp/page_29");
        assertEquals(VideoRecommendActivity.class, recommend.getClass());
        String screen = AppHost.screen(recommend);
        assertTrue(screen, screen.contains("short_video_publisher_name: Aiko") && !screen.contains("short_video_publisher_name: Tomas"));
        HomeListsTest.controls(recommend);
    }

    @Test
    public void anActivityLinkShowsTheActivityAndTheShortVideosTaggedWithIt() throws Exception {
        AppServer.get().state().list("feeds").put(new JSONObject().put("feed_id", "30090").put("uid", "10001")
                .put("type", "SHORT_VIDEO").put("sid", "31090").put("text", "Steps for #Star week").put("path", "/video/file/31002.mp4")
                .put("add_time", "1700000200").put("width", "720").put("height", "1280").put("videolength", "20"));
        Activity activity = startFromLink("10002", "cmlive://openapp/page_31?activeid=50001");
        assertEquals(VideoFunctionActivity.class, activity.getClass());
        String screen = AppHost.screen(activity);
        assertTrue(screen, screen.contains("title_text: Star week") && screen.contains("short_video_publisher_name: Mira")
                && !screen.contains("short_video_publisher_name: Aiko"));
        HomeListsTest.controls(activity);
    }

    @Test
    public void aNearbyLinkTurnsTheShownHomeToItsNearbyTab() throws Exception {
        Activity home = startFromLink("10002", "calvatra://com.live.royal/");
        HomePageFra page = (HomePageFra) ((VideoListActivity) home).getSupportFragmentManager().findFragmentById(com.cmcm.livesdk.R.id.video_list_container);
        assertEquals(HomeTabLayoutUtil.TabType.TAB_NEARBY, page.getCurrentTabType());
    }
}
