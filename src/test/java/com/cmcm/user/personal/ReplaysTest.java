package com.cmcm.user.personal;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A host's replays, from the me tab's entry grid. */
@RunWith(RobolectricTestRunner.class)
public class ReplaysTest {

    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    @Test
    public void theReplayEntryListsTheHostsEndedLives() {
        // Signed in as seed user Aiko (10003), whose live "Morning sketches" has ended.
        Activity replays = MePageTest.meEntry(MePageTest.startSignedIn("10003", "Aiko"), "Replay");
        AppHost.settle();
        String screen = AppHost.screen(replays);
        assertTrue(screen, replays.getClass().getSimpleName().equals("LiveRecordActivity") && screen.contains("Morning sketches"));
    }

    @Test
    public void aFailedReplayListStaysShownToPullAgain() {
        stubserver.AppServer server = stubserver.AppServer.get();
        stubserver.AppServer.Handler replays = server.find("/live/getreplayvideos");
        server.route("/live/getreplayvideos", call -> stubserver.AppServer.Reply.status(500, null));
        try {
            Activity list = MePageTest.meEntry(MePageTest.startSignedIn("10003", "Aiko"), "Replay");
            AppHost.settle();
            assertTrue(AppHost.screen(list), list.findViewById(com.live.royal.R.id.list_live_record).isShown());
        } finally {
            server.route("/live/getreplayvideos", replays);
        }
    }

    /** Aiko's "Ink at dusk" (a recording on the server), opened from her replay list on mobile data: the replay room. */
    static Activity inkAtDusk() {
        Activity replays = MePageTest.meEntry(MePageTest.startSignedIn("10003", "Aiko"), "Replay");
        Activity room = MePageTest.clickText(replays, "Ink at dusk");
        // On mobile data the app asks first (once a run): watch anyway.
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (alert != null && alert.isShowing()) {
            AppHost.tap(alert.findViewById(com.live.royal.R.id.txt_ok));
            room = AppHost.follow(replays);
        }
        AppHost.settle();
        return room;
    }

    @Test
    public void aReplayFromTheListPlaysInTheReplayRoom() {
        Activity room = inkAtDusk();
        com.cmcm.cmlive.activity.CMVideoPlayerFragment page = ((com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity) room).currentFragment;
        assertTrue(AppHost.screen(room), page.chatFragment instanceof com.torrovex.cmvideo.chat.activity.ChatFraReplay);
        assertTrue(page.videoHolder.isPlayingUri(stubserver.AppServer.get().url() + "/static/replay/20005.mp4") && page.videoHolder.isPlaying());
    }

    @Test
    public void theReplayRoomTakesAComment() throws Exception {
        Activity room = inkAtDusk();
        assertTrue(!org.robolectric.shadows.ShadowToast.showedToast("Cut video err"));
        AppHost.click(room, "iv_comment");
        AppHost.type(room, "tv_input", "Lovely lines");
        AppHost.click(room, "tv_send_button");
        AppHost.settle();
        org.json.JSONObject comment = stubserver.AppServer.get().state().list("comments").getJSONObject(0);
        org.json.JSONObject feed = stubserver.AppServer.get().state().find("feeds", "feed_id", comment.getString("feed_id"));
        assertTrue(comment.toString(), "Lovely lines".equals(comment.getString("content")) && "20005".equals(feed.getString("sid")));
        assertTrue(AppHost.screen(room), AppHost.screen(room).contains("Lovely lines"));
    }
}
