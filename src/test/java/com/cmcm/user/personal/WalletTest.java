package com.cmcm.user.personal;

import static com.cmcm.user.personal.MePageTest.clickText;
import static com.cmcm.user.personal.MePageTest.skipGuide;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.GPBillingClientImplFixed;
import com.android.billingclient.api.SkuDetails;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The wallet's pages (recharge) from the start, as a new user, on a device with Play services. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void rechargeListsTheServersPacksAndEndsUnpaidAtTheStore() throws Exception {
        // The store's catalogue holds the server's 100-coin pack (the store stand-in sells nothing unpaid).
        GPBillingClientImplFixed.setStoreForTest(java.util.Collections.singletonList(new SkuDetails(
                "{\"productId\":\"coins_100\",\"type\":\"inapp\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}")), null);
        SignInSteps.device();
        Activity me = AppHost.click(skipGuide(SignInSteps.signUpByEmail("payer@example.com", "Payer")), "me_page");
        Activity recharge = AppHost.click(me, "personal_coins_layout");
        // The packs of /com/listsV2: the store's price where it lists the pack, else the server's.
        String screen = AppHost.screen(recharge);
        assertTrue(screen, screen.contains("recharge_value: $0.99") && screen.contains("recharge_value: US$4.99"));
        // The user's gold before the purchase (the day's check-in paid its gift).
        String uid = AccountManager.getInstance().getCurrentAccount().userId;
        int gold = AppServer.get().state().user(uid).optInt("gold");
        clickText(recharge, "$0.99");
        // The pay server took the order; the store answers the purchase unpaid: no coins added, and
        // the app says the recharge failed.
        screen = AppHost.screen(recharge);
        assertTrue(screen, screen.contains("toast: " + recharge.getString(com.live.royal.R.string.recharge_failed)));
        assertEquals("coins_100", AppServer.get().state().find("coin_orders", "uid", uid).optString("product_id"));
        assertEquals(gold, AppServer.get().state().user(uid).optInt("gold"));
    }
}
