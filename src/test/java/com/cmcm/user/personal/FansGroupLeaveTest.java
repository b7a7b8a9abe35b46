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

/** Leaving a fans group from its page, and the owner's manage page from her own information card. */
@RunWith(RobolectricTestRunner.class)
public class FansGroupLeaveTest {

    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    @Test
    public void aFanLeavesMirasFansGroup() throws Exception {
        FansGroupTest.tomasIsAFan();
        Activity group = FansGroupTest.groupOfMira();
        AppHost.click(group, "fansgroup_cancel_btn");
        AppHost.click(group, "ok"); // the confirm dialog
        AppHost.settle();
        String screen = AppHost.screen(group);
        assertTrue(screen, screen.contains(group.getString(com.live.royal.R.string.fansgroup_unsubscribe_success)));
        assertEquals(null, AppServer.get().state().find("fans_members", "uid", "10002"));
    }

    @Test
    public void theOwnerManagesHerFansGroupFromHerOwnPage() throws Exception {
        FansGroupTest.tomasIsAFan();
        Activity me = AppHost.click(MePageTest.startCheckedIn("10001", "Mira"), "me_page");
        // Mira opens her own page and its fans group.
        Activity manage = FansGroupTest.groupOfPage(AppHost.click(me, "personal_avatar_cover_img"));
        String screen = AppHost.screen(manage);
        assertEquals("FansGroupManageActivity", manage.getClass().getSimpleName());
        assertTrue(screen, screen.contains("Mira's choir") && screen.contains("fans_item_name: Tomas"));
    }
}
