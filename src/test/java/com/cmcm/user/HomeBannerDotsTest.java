package com.cmcm.user;

import static com.cmcm.user.HomeListsTest.signedInStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.cmcm.widget.banner.DotsIndicator;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/**
 * The home's banner shows a dot for each of its banners. One test a class: a later test of the same
 * process is still shown the banners that an earlier one fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerDotsTest {

    @Test
    public void twoBannersShowTwoDotsTheCurrentOneWider() throws Exception {
        AppServer.get().state().list("banners").put(new JSONObject().put("id", "2")
                .put("title", "Music").put("img", "").put("url", "4").put("type", "2").put("status", "1").put("order", "2"));
        Activity home = signedInStart("10002");
        ViewGroup banner = (ViewGroup) AppHost.view(home, "rv_banner");
        DotsIndicator dots = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i) instanceof DotsIndicator) {
                dots = (DotsIndicator) banner.getChildAt(i);
            }
        }
        assertTrue(dots.isShown());
        assertEquals(2, dots.getChildCount());
        int first = dots.getChildAt(0).getWidth();
        int second = dots.getChildAt(1).getWidth();
        assertTrue(first + " " + second, first > 0 && second > 0 && first != second);
    }
}
