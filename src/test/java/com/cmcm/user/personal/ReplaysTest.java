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
    public void aReplayFromTheListPlaysInTheReplayRoom() {
        // Aiko's "Ink at dusk" has a recording on the server.
        Activity replays = MePageTest.meEntry(MePageTest.startSignedIn("10003", "Aiko"), "Replay");
        MePageTest.clickText(replays, "Ink at dusk");
        // On mobile data the app asks first: watch anyway.
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppHost.tap(alert.findViewById(com.live.royal.R.id.txt_ok));
        Activity room = AppHost.follow(replays);
        AppHost.settle();
        com.cmcm.cmlive.activity.CMVideoPlayerFragment page = ((com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity) room).currentFragment;
        assertTrue(AppHost.screen(room), page.chatFragment instanceof com.torrovex.cmvideo.chat.activity.ChatFraReplay);
        assertTrue(page.videoHolder.isPlayingUri(stubserver.AppServer.get().url() + "/static/replay/20005.mp4") && page.videoHolder.isPlaying());
    }
}
