package com.cmcm.user.personal;

import static com.cmcm.user.personal.MePageTest.skipGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.GPBillingClientImplFixed;
import com.android.billingclient.api.SkuDetails;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The VIP page from the me tab's entry (the cloud config's vip module), as a new user. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {

    @Test
    public void subscribingCreatesTheOrderAndEndsUnpaidAtTheStore() throws Exception {
        // The store lists the server's monthly subscription (the store stand-in sells nothing unpaid).
        GPBillingClientImplFixed.setStoreForTest(java.util.Collections.singletonList(new SkuDetails(
                "{\"productId\":\"vip_month\",\"type\":\"subs\",\"price\":\"$9.99\",\"price_amount_micros\":9990000,\"price_currency_code\":\"USD\"}")), null);
        SignInSteps.device();
        Activity home = skipGuide(SignInSteps.signUpByEmail("vip@example.com", "Vera"));
        // The me tab's entry grid, where the vip module shows the VIP entry.
        Activity vip = MePageTest.meEntry(home, home.getString(com.live.royal.R.string.vip_item_title));
        // /user/vipstate: not a VIP yet, offered the server's product at its price.
        String screen = AppHost.screen(vip);
        assertTrue(screen, screen.contains("US$9.99"));
        AppHost.click(vip, "vip_subscribe_button");
        // /subscribe/create took the order; the store answers unpaid and the app says so.
        screen = AppHost.screen(vip);
        assertTrue(screen, screen.contains("toast: " + vip.getString(com.live.royal.R.string.recharge_failed)));
        String uid = AccountManager.getInstance().getCurrentAccount().userId;
        JSONObject order = AppServer.get().state().find("vip_orders", "uid", uid);
        assertEquals("vip_month", order.optString("product_id"));
        assertEquals(0, AppServer.get().state().user(uid).optLong("vip_deadline"));
    }

    @Test
    public void aVipTakesTodaysCoinsOnce() throws Exception {
        // Seed user 10001 subscribed a month ago and hasn't taken today's coins. She checked in today: the
        // check-in pays coins of its own (and after a sign-up on the device it is offered as a new user's guide,
        // passed only by checking in).
        JSONObject mira = AppServer.get().state().user("10001");
        mira.put("vip_deadline", System.currentTimeMillis() / 1000 + 86400).put("vip_product", "vip_month").put("gold", "0");
        Activity home = MePageTest.startCheckedIn("10001", "Mira");
        Activity vip = MePageTest.meEntry(home, home.getString(com.live.royal.R.string.vip_item_title));
        AppHost.click(vip, "vip_get_daily_gold_button");
        // The server added the product's daily 100 coins; the refreshed profile shows them taken.
        assertEquals(100, mira.optInt("gold"));
        String screen = AppHost.screen(vip);
        assertTrue(screen, screen.contains("vip_get_daily_gold_button: " + vip.getString(com.live.royal.R.string.vip_have_received_button)));
    }

    @Test
    public void aFailedVipStateLeavesNoLoadingOverThePage() throws Exception {
        // /user/vipstate fails (the server answers 500): the page's loading overlay goes away.
        AppServer server = AppServer.get();
        AppServer.Handler state = server.find("/user/vipstate");
        server.route("/user/vipstate", call -> AppServer.Reply.page(500, "application/json", "{}"));
        try {
            Activity home = MePageTest.startCheckedIn("10001", "Mira");
            Activity vip = MePageTest.meEntry(home, home.getString(com.live.royal.R.string.vip_item_title));
            AppHost.settle();
            assertFalse(AppHost.screen(vip), vip.findViewById(com.live.royal.R.id.tv_under_title).isShown());
        } finally {
            server.route("/user/vipstate", state);
        }
    }

    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }
}
