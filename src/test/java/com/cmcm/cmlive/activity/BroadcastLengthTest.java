package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** The live's length, kept by the server from its start to its end, on the broadcaster's rewards page. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastLengthTest {

    @Test
    public void theRewardsPageShowsHowLongTheLiveRan() throws Exception {
        new UpLiveStartTest().setUp();
        UpLiveActivity up = UpLiveStartTest.preparePage(UpLiveStartTest.home(SignInSteps.signUpByEmail("cora@example.com", "Cora")));
        AppHost.click(up, "txt_video_start_live");
        AppHost.settle();
        JSONObject live = AppServer.get().state().find("lives", "userid", AccountManager.getInstance().getCurrentAccount().userId);
        // The live went on air two minutes ago.
        live.put("starttime", live.getLong("starttime") - 120);
        up.onBackPressed();
        ((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The live's stats show to a broadcaster of level 30 up (the account's createTime holds the level).
        AccountManager.getInstance().getCurrentAccount().createTime = 30;
        Activity rewards = AppHost.click(up, "tv_live_data");
        AppHost.settle();
        String screen = AppHost.screen(rewards);
        assertTrue(screen, screen.contains("tv_time: 02:0"));
    }
}
