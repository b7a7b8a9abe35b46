package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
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
        AppServer.get().state().list("fans_members").put(new JSONObject().put("groupID", "1").put("uid", "10002")
                .put("expiration", System.currentTimeMillis() / 1000 + 30 * 86400L));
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
        AppServer.get().state().list("fans_members").put(new JSONObject().put("groupID", "1").put("uid", "10002")
                .put("expiration", System.currentTimeMillis() / 1000 + 30 * 86400L));
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", "10001")
                .put("day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
        Activity me = AppHost.click(MePageTest.startSignedIn(), "me_page");
        Activity page = AppHost.click(me, "personal_avatar_cover_img");
        AppHost.settle();
        // Mira scrolls her own page down to the information card.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) AppHost.view(page, "list_anchor");
        for (int i = 1; i < list.getAdapter().getItemCount() && page.findViewById(com.live.royal.R.id.layout_fans_group) == null; i++) {
            list.scrollToPosition(i);
            AppHost.settle();
        }
        Activity manage = AppHost.click(page, "layout_fans_group");
        AppHost.settle();
        String screen = AppHost.screen(manage);
        assertEquals("FansGroupManageActivity", manage.getClass().getSimpleName());
        assertTrue(screen, screen.contains("Mira's choir") && screen.contains("fans_item_name: Tomas"));
    }
}
