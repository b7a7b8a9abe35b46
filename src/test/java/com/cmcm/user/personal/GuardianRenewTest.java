package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** A guard's auto renewal, from the "I guard" tab of the guardian page, as Aiko (seed: she guards Mira). */
@RunWith(RobolectricTestRunner.class)
public class GuardianRenewTest {

    /** Aiko's "I guard" tab, her guard of Mira as given. */
    private static Activity myGuardedTab(JSONObject guard) throws Exception {
        Activity guards = AppHost.click(AppHost.click(MePageTest.startCheckedIn("10003", "Aiko"), "me_page"), "layoutGuard");
        AppHost.click(guards, "checkGuarded");
        AppHost.settle();
        return guards;
    }

    @After
    public void signOut() {
        com.cmcm.user.account.AccountManager.getInstance().resetAccount();
    }

    @Test
    public void cancellingTheAutoRenewalOffersTheRenewalAgain() throws Exception {
        JSONObject guard = AppServer.get().state().find("guards", "uid", "10003").put("auto_renew", 1);
        Activity guards = myGuardedTab(guard);
        assertTrue(AppHost.screen(guards), AppHost.view(guards, "unrenew").isShown() && !AppHost.view(guards, "renew").isShown());
        AppHost.click(guards, "unrenew");
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppHost.tap(confirm.findViewById(com.live.royal.R.id.btnConfirm));
        AppHost.settle();
        assertEquals(0, guard.optInt("auto_renew"));
        assertTrue(AppHost.screen(guards), AppHost.view(guards, "renew").isShown() && !AppHost.view(guards, "unrenew").isShown());
    }

    @Test
    public void renewingAGuardTakesItsPriceAndAddsItsDays() throws Exception {
        // Aiko's guard doesn't renew itself; she has 300 coins, a 30-day guard costs 200 (seed).
        JSONObject guard = AppServer.get().state().find("guards", "uid", "10003").put("show_buy", 1);
        Activity guards = myGuardedTab(guard);
        com.cmcm.user.account.AccountManager.getInstance().getCurrentAccount().gold = 300;
        Thread.sleep(600);
        AppHost.click(guards, "renew");
        AppHost.settle();
        // The purchase panel offers the server's stage; buying asks to confirm.
        Thread.sleep(600);
        AppHost.click(guards, "layout_purchase");
        AppHost.settle();
        Thread.sleep(600);
        // (The page holds a hidden view of that id too: the dialog's is the one shown.)
        View confirm = ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.btnConfirm);
        assertTrue(confirm.isShown() && confirm.getWidth() > 0);
        AppHost.tap(confirm);
        AppHost.settle();
        assertEquals(100, AppServer.get().state().user("10003").optInt("gold"));
        assertEquals(30 * 86400L, guard.optLong("guard_time"));
        // Auto renewal is offered only for a time picked from the list: this one doesn't renew.
        assertEquals(0, guard.optInt("auto_renew"));
        AppHost.click(guards, "btnPurchase");
        AppHost.settle();
        // The row reloads with the guard's 30 days.
        assertTrue(AppHost.screen(guards), AppHost.screen(guards).contains("textDate: " + guards.getString(com.live.royal.R.string.guard_time, 30)));
    }

    @Test
    public void hidingAndCancellingTheRenewalCloseTheirLoading() throws Exception {
        Activity guards = myGuardedTab(AppServer.get().state().find("guards", "uid", "10003").put("is_super", 1).put("auto_renew", 1));
        AppHost.click(guards, "imgStealth");
        AppHost.settle();
        assertTrue(AppHost.screen(guards), !AppHost.screen(guards).contains("tv_under_title"));
        AppHost.click(guards, "unrenew");
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.btnConfirm));
        AppHost.settle();
        assertTrue(AppHost.screen(guards), !AppHost.screen(guards).contains("tv_under_title"));
    }
}
