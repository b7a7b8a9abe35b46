package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusDetailMessages;
import com.torrovex.cmvideo.chat.taskbonus.TaskBonusReceiveDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** The broadcaster's rewards, from her end page's live data: the live's length, kept by the server from its start to its end, and its givers. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastRewardsTest {

    @Test
    public void theEndPageShowsTheLivesLengthAndGiversAndTheHostThanksOne() throws Exception {
        new UpLiveStartTest().setUp();
        UpLiveActivity up = UpLiveStartTest.preparePage(UpLiveStartTest.home(SignInSteps.signUpByEmail("bea@example.com", "Bea")));
        AppHost.click(up, "txt_video_start_live");
        AppHost.settle();
        JSONObject live = AppServer.get().state().find("lives", "userid", AccountManager.getInstance().getCurrentAccount().userId);
        // The live went on air two minutes ago; Tomas gave 100 coins in it.
        live.put("starttime", live.getLong("starttime") - 120);
        AppServer.get().state().list("live_contributions").put(new JSONObject().put("vid", live.getString("vid"))
                .put("uid", "10002").put("rid", live.getString("userid")).put("cnt", 100));
        up.onBackPressed();
        AppHost.settle();
        AppHost.tap(((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.settle();
        // The live's stats show to a broadcaster of level 30 up (the account's createTime holds the level).
        AccountManager.getInstance().getCurrentAccount().createTime = 30;
        Activity rewards = AppHost.click(up, "tv_live_data");
        AppHost.settle();
        String screen = AppHost.screen(rewards);
        assertTrue(screen, screen.contains("tv_time: 02:0") && screen.contains("ranking_list__item_name: Tomas") && screen.contains("ranking_list_item_no1_contri_num: 100"));
        AppHost.click(rewards, "thanks_iv");
        AppHost.settle();
        assertNotNull(AppServer.get().state().find("reward_thanks", "uid", "10002"));
        assertTrue(!AppHost.view(rewards, "thanks_iv").isEnabled());
    }

    /** The host's own task chest opened (a gift she could send): its result offers her OK alone, which only closes it. */
    @Test
    public void theHostsTaskChestResultsOkOnlyClosesIt() {
        Activity room = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        java.util.List<String> told = new java.util.ArrayList<>();
        TaskBonusReceiveDialog result = TaskBonusReceiveDialog.create(room, null, new TaskBonusReceiveDialog.IChestResultDialogInterface() {
            public void onDismissed() { told.add("closed"); }
            public void onSendGift(String giftId, int finanType) { told.add("send " + giftId); }
            public void onOpenGift() { told.add("gift panel"); }
        });
        TaskBonusDetailMessages.TaskBonusRewardMessages reward = new TaskBonusDetailMessages.TaskBonusRewardMessages();
        reward.status = 1;
        reward.canSendGift = 1;
        reward.giftId = "2";
        result.setBeanData(true, reward, new VideoDataInfo("{}"));
        AppHost.settle();
        AppHost.tap(result.findViewById(com.cmcm.livesdk.R.id.task_bonus_send));
        AppHost.settle();
        assertEquals(java.util.Arrays.asList("closed"), told);
    }
}
