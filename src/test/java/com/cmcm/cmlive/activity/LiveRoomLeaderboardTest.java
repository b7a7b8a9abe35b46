package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room's contribution list (a class of its own: one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomLeaderboardTest {
    @Rule
    public final TestRule device = LiveRoomViewerTest.deviceAndSignOut();

    @Test
    public void theCoinCounterListsTheLivesGiftSenders() throws Exception {
        Activity a = LiveRoomViewerTest.openMirasLive("rank@example.com").getActivity();
        // The room's leaderboard strip: Tomas's coins put Mira's live on the hour's board, which counts down.
        assertTrue(AppHost.screen(a), AppHost.view(a, "leader_board_contribution_view").isShown());
        assertTrue(SignInSteps.text(a, "count_down_time_tv").matches("\\d+:\\d\\d(:\\d\\d)?"));
        AppHost.click(a, "kcoin_container");
        // Tomas sent Mira 100 coins in this live: first of the list, with his coins.
        assertTrue(AppHost.view(a, "contribution_no1_name").isShown());
        assertEquals("Tomas", SignInSteps.text(a, "contribution_no1_name"));
        assertEquals("100", SignInSteps.text(a, "contribution_no1_num"));
    }
}
