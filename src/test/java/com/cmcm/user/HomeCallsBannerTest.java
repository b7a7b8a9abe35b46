package com.cmcm.user;

import static com.cmcm.user.HomeListsTest.shown;
import static com.cmcm.user.HomeListsTest.signedInStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallVideoListActivity;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * A banner of the home leads to the multi-guest lives. One test a class: a later test of the same process
 * is still shown the banners that an earlier one fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCallsBannerTest {

    @Test
    public void aBannerOpensTheMultiGuestListAndALiveOpensItsRoom() throws Exception {
        // A banner leading to the multi-guest lives (page 110): Mira's live has Aiko as her guest.
        AppServer.get().state().root().put("banners", new org.json.JSONArray().put(new JSONObject().put("id", "1")
                .put("title", "Calls").put("img", "").put("url", "110").put("type", "2").put("status", "1").put("order", "1")));
        Activity home = signedInStart("10002");
        Activity calls = AppHost.click(home, "banner_img");
        assertEquals(SevenVcallVideoListActivity.class, calls.getClass());
        String screen = AppHost.screen(calls);
        assertTrue(screen, screen.contains("Evening songs") && !screen.contains("Guitar chat"));
        AppHost.tap(shown(calls, "Evening songs"));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(calls).getClass());
        HomeListsTest.controls(calls);
    }
}
