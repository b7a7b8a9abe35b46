package com.torrovex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cmcm.notification.NotificationCommonAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AppServer;
import stubserver.routes.PushRoutes;

/** Push and notifications (media-games-background.md jobs 22-24, 32), from the start as a new user. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    static void await(BooleanSupplier done) {
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            AppHost.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aServerPushShowsANotificationAndTappingItOpensTheReplay() throws Exception {
        SignInSteps.device();
        SignInSteps.signUpByEmail("pia@example.com", "Pia");
        String me = AccountManager.getInstance().getUserId();
        // The sign-in reports this install's token, which the server keeps under the user.
        await(() -> AppServer.get().state().list("push_tokens").toString().contains("\"uid\":\"" + me + "\""));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5)); // past the quiet time after install
        JSONObject replay = new JSONObject().put("channel", "1").put("pushid", "p1").put("action", "3")
                .put("title", "Aiko").put("content", "Sketching a city").put("uid", "10003").put("vid", "20003");
        assertEquals(1, PushRoutes.push(me, replay));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        shown.contentIntent.send();
        AppHost.settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationCommonAct.class.getName(), opened.getComponent().getClassName());
        Activity next = AppHost.follow(Robolectric.buildActivity(NotificationCommonAct.class, opened).setup().get());
        assertEquals(com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity.class, next.getClass());
        assertTrue(AppHost.screen(next).contains("anchor_nickname: Aiko")); // the pushed replay's host
    }
}
