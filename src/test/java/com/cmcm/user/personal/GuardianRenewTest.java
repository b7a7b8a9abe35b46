package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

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
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", "10003")
                .put("day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
        com.cmcm.user.account.AccountInfo account = new com.cmcm.user.account.AccountInfo();
        account.userId = "10003";
        account.nickname = "Aiko";
        account.loginType = new com.cmcm.user.login.presenter.ILoginRunner.LOGIN_TYPE(102);
        com.cmcm.user.account.AccountManager.getInstance().setCurrentAccount(account);
        Activity guards = AppHost.click(AppHost.click(MePageTest.skipGuide(AppHost.start()), "me_page"), "layoutGuard");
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
        confirm.findViewById(com.live.royal.R.id.btnConfirm).performClick();
        AppHost.settle();
        assertEquals(0, guard.optInt("auto_renew"));
        assertTrue(AppHost.screen(guards), AppHost.view(guards, "renew").isShown() && !AppHost.view(guards, "unrenew").isShown());
    }
}
