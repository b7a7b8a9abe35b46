package com.torrovex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.notification.NotificationCommonAct;
import com.cmcm.user.GuideFollowList;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubserver.AppServer;
import stubserver.routes.PushRoutes;

/** A push that suggests users to follow opens the follow list (page 10), one signed-up test a class. */
@RunWith(RobolectricTestRunner.class)
public class GuideFollowListTest {

    @Test
    public void aFollowPushOpensTheSuggestionsAndFollowsTheChosen() throws Exception {
        SignInSteps.device();
        SignInSteps.signUpByEmail("ida@example.com", "Ida");
        String me = AccountManager.getInstance().getUserId();
        PushJobsTest.await(() -> AppServer.get().state().list("push_tokens").toString().contains("\"uid\":\"" + me + "\""));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        assertEquals(1, PushRoutes.push(me, new JSONObject().put("channel", "1").put("pushid", "p2").put("action", "10")
                .put("title", "Live Royal").put("content", "Broadcasters to follow")));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        PushJobsTest.await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        shown.contentIntent.send();
        AppHost.settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity list = AppHost.follow(Robolectric.buildActivity(NotificationCommonAct.class, opened).setup().get());
        assertEquals(GuideFollowList.class, list.getClass());
        AppHost.settle();
        // The users on air first (Mira, Tomas): the new user follows none of them, and picks Mira.
        String screen = AppHost.screen(list);
        assertTrue(screen, screen.indexOf("Mira") > 0 && screen.indexOf("Tomas") > screen.indexOf("Mira"));
        com.cmcm.user.HomeListsTest.controls(list);
        ListView rows = (ListView) AppHost.view(list, "guide_follow_list");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("Mira".contentEquals(((TextView) row.findViewById(R.id.guide_follow_name)).getText())) {
                View follow = row.findViewById(R.id.follow_area);
                assertTrue(follow.getWidth() > 0 && follow.isClickable());
                AppHost.tap(follow);
            }
        }
        AppHost.click(list, "done");
        assertTrue(list.isFinishing());
        assertTrue(AppServer.get().state().list("follows").toString().contains("{\"uid\":\"" + me + "\",\"fuid\":\"10001\"}"));
        assertTrue(!AppServer.get().state().list("follows").toString().contains("{\"uid\":\"" + me + "\",\"fuid\":\"10002\"}"));
    }
}
