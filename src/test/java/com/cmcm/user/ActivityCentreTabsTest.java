package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The activity centre's own tabs (daily mission, time-limited gift, host reward), from the home's check-in button, as Tomas. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCentreTabsTest {

    /** Tomas' activity tab, with the tab of this name open. */
    static Activity centre(String tab) throws Exception {
        Activity centre = AppHost.click(HomeMoreListsTest.home(), "checkin_pop_father");
        AppHost.click(centre, "textActivity");
        AppHost.settle();
        AppHost.tap(HomeListsTest.shown(centre, tab));
        AppHost.settle();
        return centre;
    }

    static JSONObject tomas() {
        return AppServer.get().state().user("10002");
    }

    @Test
    public void theDailyMissionPaysAReachedTaskOnce() throws Exception {
        Activity centre = centre("Daily mission");
        // Task d1 needs nothing spent today (50 coins); d2 needs 1,000 coins spent, and Tomas spent none.
        AppHost.tap(HomeListsTest.shown(centre, centre.getString(R.string.time_limit_activity_button_receive)));
        AppHost.settle();
        assertEquals(1250, tomas().optInt("gold"));
        HomeListsTest.shown(centre, centre.getString(R.string.time_limit_activity_button_received));
        // The claim is kept: the tab opened again shows it received, and d2 stays out of reach.
        centre.finish();
        centre = centre("Daily mission");
        HomeListsTest.shown(centre, centre.getString(R.string.time_limit_activity_button_received));
        assertTrue(!HomeListsTest.shown(centre, centre.getString(R.string.time_limit_activity_button_receive)).isClickable());
        HomeListsTest.controls(centre);
    }

    @Test
    public void anActivityPageShowsItsBannerWhichOpensItsPage() throws Exception {
        Activity centre = centre("Daily mission");
        View top = AppHost.view(centre, "daily_consumer_top");
        android.graphics.drawable.Drawable banner = ((android.widget.ImageView) top).getDrawable();
        // The seed's banner of the activity (a 320 x 120 placeholder), as wide as the screen at its own ratio.
        assertTrue(top.isShown() && banner instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(320, ((android.graphics.drawable.BitmapDrawable) banner).getBitmap().getWidth());
        assertEquals(120 * com.cmcm.live.utils.DimenUtils.getScreenWidth() / 320, top.getLayoutParams().height);
        AppHost.tap(top);
        Activity page = AppHost.follow(centre);
        assertEquals(com.cmcm.notification.ActivityAct.class, page.getClass());
        assertEquals(AppServer.get().url() + "/app/activity/50003", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void aTimeLimitedGiftIsBoughtOnceForItsPrice() throws Exception {
        Activity centre = centre("Weekend pack");
        View buy = AppHost.view(centre, "time_limit_buy_btn");
        assertTrue(AppHost.screen(centre), buy.isClickable() && buy.isShown() && ((android.widget.TextView) buy).getText().toString().contains("300"));
        AppHost.tap(buy);
        AppHost.settle();
        // 300 of Tomas' 1,200 coins: the pack is his, and the page locks it.
        assertEquals(900, tomas().optInt("gold"));
        assertEquals(centre.getString(R.string.time_limit_buy_success_toast), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!AppHost.view(centre, "time_limit_buy_btn").isClickable() && AppHost.view(centre, "time_limit_lock_layout").isShown());
        HomeListsTest.controls(centre);
    }

    @Test
    public void aUserShortOfTheGiftsPriceIsSentToRecharge() throws Exception {
        tomas().put("gold", "100");
        Activity centre = centre("Weekend pack");
        AppHost.tap(AppHost.view(centre, "time_limit_buy_btn"));
        assertEquals(com.cmcm.cmlive.activity.RechargActivity.class, AppHost.follow(centre).getClass());
        assertEquals(100, tomas().optInt("gold"));
    }

    @Test
    public void aHostsLiveTimeEarnsCouponsThatTakeAReward() throws Exception {
        Activity centre = centre("Host rewards");
        // Tomas was live 3,700 s: two coupons of 1,800 s each, 100 s left over.
        AppHost.tap(AppHost.view(centre, "actcenter_anchor_live_receive").findViewById(R.id.coupon_got));
        AppHost.settle();
        JSONObject mine = AppServer.get().state().list("incentives").getJSONObject(0);
        assertEquals(2, mine.optInt("currentCoupon"));
        assertEquals(100, mine.optInt("liveLength"));
        assertEquals("2", ((android.widget.TextView) AppHost.view(centre, "coupon_num")).getText().toString());
        // The gold frame takes both coupons, once.
        android.widget.Button frame = (android.widget.Button) AppHost.view(centre, "reward_got");
        assertTrue(frame.isEnabled() && frame.isShown());
        AppHost.tap(frame);
        AppHost.settle();
        assertEquals(0, mine.optInt("currentCoupon"));
        assertEquals("[\"r1\"]", mine.getJSONArray("exchanged").toString());
        frame = (android.widget.Button) AppHost.view(centre, "reward_got");
        assertTrue(!frame.isEnabled() && frame.getText().toString().equals(centre.getString(R.string.center_anchor_got)));
        HomeListsTest.controls(centre);
    }
}
