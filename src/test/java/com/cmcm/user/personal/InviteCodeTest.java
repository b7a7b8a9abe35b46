package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The invite code page, from the me tab's grid (shown when the cloud config turns it on), as Tomas. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeTest {

    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    /** Tomas opens the invite code page from the me tab's grid. */
    public static Activity openInvitePage() throws Exception {
        // The usage agreement was given before: the start fetches the cloud config.
        com.cm.crash.ServiceConfigManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).saveBoolean("privacy_authorized", true);
        Activity home = FansGroupTest.startAsTomas();
        for (int i = 0; i < 20 && !com.cmcm.util.CloudConfigDefine.isInviteCodeShown(); i++) {
            AppHost.settle();
        }
        return MePageTest.meEntry(home, home.getString(com.live.royal.R.string.trivia_mypage_code_name));
    }

    @Test
    public void aBroadcastersInviteCodeIsKeptOnce() throws Exception {
        Activity invite = openInvitePage();
        AppHost.type(invite, "broadcast_invite_code", "10001"); // Mira's code
        AppHost.click(invite, "broadcast_invite_bound");
        AppHost.settle();
        String screen = AppHost.screen(invite);
        assertTrue(screen, screen.contains("toast: " + invite.getString(com.live.royal.R.string.submit_success)));
        assertEquals("10001", AppServer.get().state().user("10002").optString("invited_by"));
        // A second code is refused, and the first stays.
        AppHost.type(invite, "broadcast_invite_code", "10003");
        AppHost.click(invite, "broadcast_invite_bound");
        AppHost.settle();
        screen = AppHost.screen(invite);
        assertTrue(screen, screen.contains("toast: " + invite.getString(com.live.royal.R.string.broadcast_invite_already_input_one)));
        assertEquals("10001", AppServer.get().state().user("10002").optString("invited_by"));
    }
}
