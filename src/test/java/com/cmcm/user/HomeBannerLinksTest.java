package com.cmcm.user;

import static com.cmcm.user.HomeListsTest.shown;
import static com.cmcm.user.HomeListsTest.signedInStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.user.tag.SearchTagAct;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * A banner of the home leads to a tag's lives. One test a class: a later test of the same process
 * is still shown the banners that an earlier one fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerLinksTest {

    @Test
    public void aTagBannerOpensTheTagsLivesAndALiveOpensItsRoom() throws Exception {
        // The banner above Featured leads to the tag page (page 4) of "Music".
        AppServer.get().state().root().put("banners", new org.json.JSONArray().put(new JSONObject().put("id", "1")
                .put("title", "Music").put("img", "").put("url", "4").put("type", "2").put("status", "1").put("order", "1")));
        Activity home = signedInStart("10002");
        Activity tag = AppHost.click(home, "banner_img");
        assertEquals(SearchTagAct.class, tag.getClass());
        String screen = AppHost.screen(tag);
        assertTrue(screen, screen.contains("Evening songs") && !screen.contains("Sketching a city"));
        AppHost.tap(shown(tag, "Evening songs"));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(tag).getClass());
        HomeListsTest.controls(tag);
    }
}
