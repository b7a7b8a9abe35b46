package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.turnplate.TurnplateFragment;
import com.cmcm.user.login.SignInSteps;
import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppServer;

/** The turnplate's free voucher, offered to seed user Elke on her device, where she signed in before. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.EuAccountApp.class)
public class LiveRoomFreeVoucherTest {

    /** Her room offers the voucher with the host's avatar; Get opens the plate with it, and a spin spends it, not coins. */
    @Test
    public void theOfferedFreeVoucherOpensThePlateAndPaysASpin() throws Exception {
        Activity home = SignInSteps.closeDialogs(AppHost.start());
        LiveRoomViewerTest.tap(home, "Evening songs");
        CMVideoPlayerActivity player = (CMVideoPlayerActivity) AppHost.follow(home);
        AppHost.settle();
        CMVideoPlayerFragment page = player.currentFragment;
        Fragment room = page.getChildFragmentManager().findFragmentById(page.chatContainer.getId());

        View avatar = AppHost.view(player, "img_host");
        assertTrue(AppHost.screen(player), avatar.isShown() && avatar.getWidth() > 0 && avatar.getRootView() != player.getWindow().getDecorView());
        AppHost.click(player, "txt_get");
        JSONObject elke = AppServer.get().state().user("10004");
        assertEquals(1, elke.optInt("turntable_vouchers"));
        assertFalse(elke.has("turntable_free_offer"));
        Fragment plate = room.getChildFragmentManager().findFragmentByTag("plate");
        assertTrue(AppHost.screen(player), plate instanceof TurnplateFragment && plate.isResumed()
                && plate.getView().findViewById(com.cmcm.livesdk.R.id.txt_play_first).isShown());

        LiveRoomViewerTest.tap(player, player.getString(com.cmcm.livesdk.R.string.turnplate_play_1));
        assertEquals("800", elke.getString("gold"));
        assertEquals(800, AccountManager.getInstance().getCurrentAccount().gold);
        assertEquals(0, elke.optInt("turntable_vouchers"));
    }
}
