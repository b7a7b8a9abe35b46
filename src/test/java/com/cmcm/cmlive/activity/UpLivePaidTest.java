package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import stubserver.AppServer;

/** The broadcaster's paid mode (one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
public class UpLivePaidTest {

    @Before
    public void setUp() {
        new UpLiveStartTest().setUp();
    }

    /** A host the server lets broadcast paid lives picks Paid, a price and a description; a viewer is asked that price. */
    @Test
    public void aPaidBroadcastKeepsItsPriceForItsViewers() throws Exception {
        android.app.Activity home = UpLiveStartTest.home(SignInSteps.signUpByEmail("pia@example.com", "Pia"));
        AppServer.get().state().user(AccountManager.getInstance().getUserId()).put("isprivate", 1);
        UpLiveActivity up = UpLiveStartTest.preparePage(home);
        // Paid comes after Game, which the cloud config offers.
        GameUpLiveTest.swipeToMode(up, 6);
        AppHost.click(up, "ll_paid_gold1");
        AppHost.type(up, "et_paid_desc", "Backstage");
        AppHost.click(up, "txt_video_start_live");
        AppHost.settle();

        JSONObject live = AppServer.get().state().find("lives", "vid", up.getVideoId());
        assertEquals("1", live.getString("status"));
        AppServer.get().state().user("10002").put("token", "session-10002");
        JSONObject paid;
        try (Scanner in = new Scanner(new URL(AppServer.get().url() + "/live/getPdesc?token=session-10002&vid="
                + up.getVideoId()).openStream(), "UTF-8")) {
            paid = new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data");
        }
        assertEquals("1", paid.getString("ispvt"));
        assertEquals(String.valueOf(com.cmcm.util.CloudConfigDefine.getPaidLiveGold1()), paid.getString("pgold"));
        assertEquals("Backstage", paid.getString("pdesc"));
    }
}
