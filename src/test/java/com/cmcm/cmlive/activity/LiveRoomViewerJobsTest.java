package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calvatra.imutil.IMManager;
import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.cmlive.activity.fragment.WatchVideoEndFragment;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.msgcontent.LiveVideoStopMsgContent;
import com.live.royal.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.AppServer;

/** A viewer's jobs in Mira's live room, signed in as seed user Tomas: hearts, the host's stop, share, guardians. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomViewerJobsTest {

    @After
    public void signOut() {
        IMManager.instance().onUserLogout();
    }

    @Test
    public void aPressOnTheRoomSendsHeartsToTheLive() throws Exception {
        Fragment room = LiveRoomChatTest.openMirasLive();
        // The device's animations off: each heart floats for 2.2 s, a full layout a frame here.
        ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
        View layer = AppHost.view(room.getActivity(), "chat_fragment_layout");
        long now = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Held: a heart every 200 ms after the first 60 ms (of the wall clock). The room's layer never
        // gets the lift (it took the press itself), so the hearts go on: a bounded idle, not settle().
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        for (int i = 0; i < 20 && AppServer.get().state().find("lives", "vid", "20001").optInt("praise") == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The batch 10 s after the first heart: its count reached the live's, and the room counts them.
        assertTrue(AppServer.get().state().find("lives", "vid", "20001").optInt("praise") > 0);
        assertTrue(Integer.parseInt(SignInSteps.text(room.getActivity(), "chat_praise_count_tv")) > 0);
        assertTrue(AppHost.view(room.getActivity(), "icon_heart_view").getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    public void theHostsStopShowsTheViewerTheEndPage() throws Exception {
        Fragment room = LiveRoomChatTest.openMirasLive();
        // Mira's app stops her live and tells its room, as UpLiveActivity does (stop kind 1).
        ShadowCMIMCore.pushToRoom("10001", "20001", new LiveVideoStopMsgContent("10001", "Mira", "20001", 1));
        AppHost.settle();
        Fragment end = room.getParentFragment().getChildFragmentManager().findFragmentByTag("end");
        assertTrue(String.valueOf(end), end instanceof WatchVideoEndFragment && end.getView().isShown());
        // Its share channels (hidden after a stop, as after an error) have a size and a word.
        for (int id : new int[] {R.id.img_share_first, R.id.img_share_second, R.id.img_share_third}) {
            android.widget.ImageView share = end.getView().findViewById(id);
            assertTrue(share.getHeight() > 0 && share.getDrawable() != null);
        }
        assertTrue(AppHost.view(room.getActivity(), "img_close").getWidth() > 0);
    }

    @Test
    public void theShareBarCopiesTheLivesLink() throws Exception {
        Activity a = LiveRoomChatTest.openMirasLive().getActivity();
        AppHost.click(a, "layout_share");
        assertTrue(AppHost.view(a, "share_for_watchlive_container").isShown());
        // The bar's channels, each an icon over its name: the copy-link one.
        View name = LiveRoomViewerTest.shown(a.getWindow().getDecorView(), a.getString(R.string.share_dialog_copy_link));
        View icon = ((ViewGroup) name.getParent()).findViewById(R.id.share_icon);
        assertTrue(icon.getWidth() > 0 && icon.getGlobalVisibleRect(new android.graphics.Rect()));
        AppHost.tap(icon);
        AppHost.settle();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The live's page, naming the kid of its share type and its sharer.
        assertEquals("https://share.example.com/live/20001?kid=2&s=10002", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.share_copy_link_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRoomShowsTheHostsGuardians() throws Exception {
        // Aiko guards Mira (the seed's guards): the room's guardian star shows.
        Activity a = LiveRoomChatTest.openMirasLive().getActivity();
        assertTrue(AppHost.view(a, "view_guard_star").getGlobalVisibleRect(new android.graphics.Rect()));
        // The host's card counts them.
        AppHost.click(a, "user_title");
        assertEquals(a.getString(R.string.guardians_num, 1), SignInSteps.text(a, "txt_guardian_num"));
    }

    @Test
    public void theHostsCardShowsTheFamilySheManages() throws Exception {
        // Mira owns Night singers (the seed's groups): her card's family row shows it.
        Activity a = LiveRoomChatTest.openMirasLive().getActivity();
        AppHost.click(a, "user_title");
        assertTrue(AppHost.view(a, "fam_layout").isShown());
        assertEquals(a.getString(R.string.temp_groupname, "Mira"), SignInSteps.text(a, "fam_entry"));
    }
    @Test
    public void aViewerEnteringSeesTheOtherViewersAndTheLivesCoins() throws Exception {
        // Aiko's app counts her into Mira's live and sends a Heart (10 coins) there.
        AppServer.get().state().user("10003").put("token", "session-10003");
        post("/message/videocount", "token=session-10003&uid=10003&videoid=20001");
        post("/giftV2/sendGift", "token=session-10003&giftId=2&rid=10001&resourceId=20001");
        Activity a = LiveRoomChatTest.openMirasLive().getActivity();
        android.support.v7.widget.RecyclerView heads = (android.support.v7.widget.RecyclerView) AppHost.view(a, "chat_head_list");
        for (int i = 0; i < 20 && heads.getChildCount() == 0; i++) {
            AppHost.settle();
        }
        // The other viewer's head, her coins on it, and the count of the others; the live's coins.
        assertEquals(1, heads.getChildCount());
        assertTrue(heads.getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect()));
        assertEquals("10", ((android.widget.TextView) heads.getChildAt(0).findViewById(R.id.chat_live_contribution)).getText().toString());
        assertEquals("1", SignInSteps.text(a, "friend_count"));
        assertEquals("10", SignInSteps.text(a, "kcoin_num"));
        // Her head opens her card.
        AppHost.tap(heads.getChildAt(0).findViewById(R.id.chat_icon_xx));
        AppHost.settle();
        assertEquals("Aiko", SignInSteps.text(a, "anchor_name"));
        // Elke's app enters (no coins given: after Aiko), she sends a Crown (100) and her app enters again: her head goes first.
        AppServer.get().state().user("10004").put("token", "session-10004");
        post("/message/videocount", "token=session-10004&uid=10004&videoid=20001");
        post("/giftV2/sendGift", "token=session-10004&giftId=3&rid=10001&resourceId=20001");
        post("/message/videocount", "token=session-10004&uid=10004&videoid=20001");
        AppHost.settle();
        assertEquals("100", ((android.widget.TextView) heads.getChildAt(0).findViewById(R.id.chat_live_contribution)).getText().toString());
    }

    /** Mira's app fills a red packet in her live; its chest shows in the viewer's room, who snatches a share. */
    @Test
    public void aRedPacketInTheLiveIsSnatchedFromItsChest() throws Exception {
        Activity a = LiveRoomChatTest.openMirasLive().getActivity();
        AppServer.get().state().user("10001").put("token", "session-10001");
        post("/redPacket/coinSend", "token=session-10001&uid=10001&vid=20001&coin_type=0&coin_number=100&coin_share_number=2&coin_desc=Thanks");
        AppHost.settle();
        android.app.Dialog chest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(chest), chest instanceof com.torrovex.cmvideo.chat.ChestDialog && chest.isShowing());
        assertEquals("Mira", ((android.widget.TextView) chest.findViewById(R.id.user_name_tv)).getText().toString());
        AppHost.settle();
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(chest.getWindow().getDecorView());
        AppHost.tap(chest.findViewById(R.id.gain_btn));
        for (int i = 0; i < 10 && chest.isShowing(); i++) {
            AppHost.settle();
        }
        // Half the packet is the viewer's: his coins on the server, and the result the room shows.
        assertEquals(1250, AppServer.get().state().user("10002").optInt("gold"));
        android.app.Dialog result = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(result), result instanceof com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog && result.isShowing());
        assertTrue(AppHost.screen(a), ((android.widget.TextView) result.findViewById(R.id.bonus_lucky_coin)).getText().toString().contains("50"));
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(result.getWindow().getDecorView());
    }

    /** A red packet's page from another site (a sponsor's) shows without the app's bridge, which the app's own pages have. */
    @Test
    public void aRedPacketsPageHasTheBridgeOnlyOnTheAppsHosts() throws Exception {
        Activity a = LiveRoomChatTest.openMirasLive().getActivity();
        com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog dialog = com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog.createWithCallbacks(a, null, null);
        dialog.showWebPage("https://www.sponsor.example/records.html", "1");
        android.webkit.WebView web = dialog.findViewById(R.id.bonus_web);
        assertTrue(shadowOf(web).getJavascriptInterface("android") == null);
        dialog.showWebPage(AppServer.get().url() + "/app/redpacket/index.html", "1");
        assertTrue(shadowOf(web).getJavascriptInterface("android") != null);
    }

    /** The leaderboard box's sponsor page from another site shows without the app's bridge. */
    @Test
    public void aBoxsSponsorPageFromAnotherSiteHasNoBridge() throws Exception {
        Activity a = LiveRoomChatTest.openMirasLive().getActivity();
        android.app.Dialog history = new com.torrovex.cmvideo.chat.leaderboard.LeaderBoardBoxHistoryDialog(a, "https://www.sponsor.example/list.html", true);
        history.show();
        android.webkit.WebView web = history.findViewById(R.id.leader_board_webview);
        assertEquals("https://www.sponsor.example/list.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("android") == null);
    }

    /** A paid live: its pay dialog tells the price; short of coins, a tip; paid from the viewer's coins, its key comes and the live plays. */
    @Test
    public void aPaidLiveIsPaidForAndPlays() throws Exception {
        AppServer.get().state().find("lives", "vid", "20001").put("ispvt", "1").put("pgold", "100")
                .put("pdesc", "Behind the scenes").put("passwd", "key-20001");
        Fragment room = LiveRoomChatTest.openMirasLive();
        CMVideoPlayerFragment page = (CMVideoPlayerFragment) room.getParentFragment();
        android.app.Dialog pay = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(pay), pay instanceof com.cmcm.user.dialog.PaidLiveBroadcastDialog && pay.isShowing());
        assertEquals("100", ((android.widget.TextView) pay.findViewById(R.id.tv_paid_live_golden_count)).getText().toString());
        assertTrue(page.videoHolder == null || !page.videoHolder.isPlayingUri("rtmp://127.0.0.1/live/20001"));
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(pay.getWindow().getDecorView());
        // Short of the price: the app's tip, and the dialog stays.
        AppServer.get().state().user("10002").put("gold", "50");
        AppHost.tap(pay.findViewById(R.id.tv_paid_live_pay));
        AppHost.settle();
        assertEquals(room.getString(R.string.chat_gift_send_no_money), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isShowing() && page.decryptKey == null);
        AppServer.get().state().user("10002").put("gold", "1200");
        org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        AppHost.tap(pay.findViewById(R.id.tv_paid_live_pay));
        AppHost.settle();
        assertEquals(1100, AppServer.get().state().user("10002").optInt("gold"));
        assertTrue(!pay.isShowing());
        assertEquals("key-20001", page.decryptKey);
        assertTrue(page.videoHolder.isPlayingUri("rtmp://127.0.0.1/live/20001"));
    }

    private static void post(String path, String form) throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + path).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
    }
}
