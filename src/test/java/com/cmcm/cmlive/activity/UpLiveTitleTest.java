package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.host.AppHost;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** A broadcast's title, from the sign-up of a new user (one a class: the sign-up's app state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class UpLiveTitleTest {

    @Before
    public void setUp() {
        new UpLiveStartTest().setUp();
    }

    /** The prepare page's title is the live's: listed in Featured, and once ended in the me tab's replay list, dated by its start. */
    @Test
    public void aBroadcastsTitleShowsInFeaturedAndInTheReplayListWithItsDate() throws Exception {
        Activity home = UpLiveStartTest.home(SignInSteps.signUpByEmail("cleo@example.com", "Cleo"));
        UpLiveActivity up = UpLiveStartTest.preparePage(home);
        AppHost.type(up, "edt_video_title", "Rooftop rain check");
        AppHost.click(up, "txt_video_start_live");
        AppHost.settle();
        String me = AccountManager.getInstance().getCurrentAccount().userId;
        JSONObject live = AppServer.get().state().find("lives", "userid", me);
        try (Scanner in = new Scanner(new URL(AppServer.get().url() + "/live/featured?page=1").openStream(), "UTF-8")) {
            String featured = in.useDelimiter("\\A").next();
            assertTrue(featured, featured.contains("\"vid\":\"" + live.getString("vid") + "\"") && featured.contains("Rooftop rain check"));
        }
        // Stopped: the end page shows the broadcaster's level from her exp.
        up.onBackPressed();
        AppHost.settle();
        AppHost.tap(((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.settle();
        assertTrue(AppHost.screen(up), AppHost.screen(up).contains("BLv.2"));
        AppHost.click(up, "img_close");
        String replays = AppHost.screen(com.cmcm.user.personal.MePageTest.meEntry(home, "Replay"));
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.getDefault())
                .format(new java.util.Date(live.getLong("starttime") * 1000));
        assertTrue(replays, replays.contains("Rooftop rain check") && replays.contains(date));
    }
}
