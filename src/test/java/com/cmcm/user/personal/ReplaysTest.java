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
        Activity me = AppHost.click(MePageTest.startSignedIn("10003", "Aiko"), "me_page");
        AppHost.settle();
        ((android.widget.ListView) me.findViewById(android.R.id.list)).setSelection(1);
        Activity replays = MePageTest.clickText(me, "Replay");
        AppHost.settle();
        String screen = AppHost.screen(replays);
        assertTrue(screen, replays.getClass().getSimpleName().equals("LiveRecordActivity") && screen.contains("Morning sketches"));
    }
}
