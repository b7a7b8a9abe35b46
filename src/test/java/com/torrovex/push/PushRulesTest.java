package com.torrovex.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.AppServer;
import stubserver.routes.PushRoutes;

/** The rules a server push rests on: what is shown, and whom the device's token belongs to. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    static JSONObject replay(String pushId, String hostUid) throws Exception {
        return new JSONObject().put("channel", "1").put("pushid", pushId).put("action", "3")
                .put("title", "Replay").put("content", "Watch it again").put("uid", hostUid).put("vid", "20003");
    }

    static List<String> shownPushIds(NotificationManager manager) {
        List<String> ids = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            Intent click = shadowOf(n.contentIntent).getSavedIntent();
            ids.add(((Intent) click.getParcelableExtra("value_intent")).getStringExtra("gcm_key_push_id"));
        }
        return ids;
    }

    @Test
    public void aRepeatedPushOrOneAboutOneselfIsNotShownAndSignOutUnlinksTheDevice() throws Exception {
        SignInSteps.device();
        Activity home = SignInSteps.signUpByEmail("ria@example.com", "Ria");
        String me = AccountManager.getInstance().getUserId();
        PushJobsTest.await(() -> AppServer.get().state().list("push_tokens").toString().contains("\"uid\":\"" + me + "\""));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5)); // past the quiet time after install
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        PushRoutes.push(me, replay("p1", "10003"));
        PushJobsTest.await(() -> shownPushIds(manager).size() == 1);
        manager.cancelAll(); // the user clears it
        PushRoutes.push(me, replay("p1", "10003")); // the same push again
        PushRoutes.push(me, replay("p2", me)); // about the user's own replay
        PushRoutes.push(me, replay("p3", "10002"));
        PushJobsTest.await(() -> !shownPushIds(manager).isEmpty());
        AppHost.settle();
        assertEquals(List.of("p3"), shownPushIds(manager));

        SignInSteps.signOut(home);
        PushJobsTest.await(() -> !AppServer.get().state().list("push_tokens").toString().contains("\"uid\":\"" + me + "\""));
        assertEquals(0, PushRoutes.push(me, replay("p4", "10003")));
    }
}
