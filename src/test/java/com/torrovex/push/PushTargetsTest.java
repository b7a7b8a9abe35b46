package com.torrovex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.notification.ActivityAct;
import com.cmcm.notification.NotificationCommonAct;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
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

/** A server push's targets besides the replay (media-games-background.md job 23), tapped by Tomas, a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class PushTargetsTest {

    /** Starts signed in as Tomas, with the account the app's sign-in saves and its push token linked as the sign-in's end does. */
    static void signedInStart() throws Exception {
        com.cmcm.user.HomeListsTest.saveAccount("10002");
        ServiceConfigManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("privacy_authorized", true);
        AppHost.start();
        LoginDataHelper.getInstance().saveLoginInfo(new JSONObject().put("sso_token", "sso-10002").toString());
        PushHelper.reportPushState();
        PushJobsTest.await(() -> AppServer.get().state().list("push_tokens").toString().contains("\"uid\":\"10002\""));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5)); // past the quiet time after install
    }

    /** The server pushes the message to Tomas; he taps its notification, which opens its target through NotificationCommonAct. */
    static Activity pushAndTap(JSONObject message) throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        assertEquals(1, PushRoutes.push("10002", message.put("channel", "1").put("title", "Live Royal")));
        PushJobsTest.await(() -> shadowOf(manager).getAllNotifications().size() == 1);
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        AppHost.settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationCommonAct.class.getName(), opened.getComponent().getClassName());
        Robolectric.buildActivity(NotificationCommonAct.class, opened).setup();
        Intent target = null;
        for (int i = 0; i < 10 && target == null; i++) {
            AppHost.settle();
            target = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The platform hands the target its intent through a parcel, as the target's extras are built to be read.
        Parcel parcel = Parcel.obtain();
        target.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        target = Intent.CREATOR.createFromParcel(parcel);
        target.setExtrasClassLoader(PushTargetsTest.class.getClassLoader());
        parcel.recycle();
        return AppHost.follow(Robolectric.buildActivity(Class.forName(target.getComponent().getClassName()).asSubclass(Activity.class), target).setup().get());
    }

    @Test
    public void aLiveAShortVideoAndAWebPagePushOpenTheirTargets() throws Exception {
        signedInStart();
        // A live: the host's latest replay if she has one, else the pushed live (Mira has none).
        Activity room = pushAndTap(new JSONObject().put("pushid", "p1").put("action", "2").put("content", "Mira is live")
                .put("uid", "10001").put("vid", "20001"));
        assertEquals(AppHost.screen(room), CMVideoPlayerActivity.class, room.getClass());
        assertEquals("20001", ((CMVideoPlayerActivity) room).currentFragment.videoInfo.vid);
        assertTrue(AppHost.screen(room).contains("Mira"));
        room.finish();

        // A short video: its feed plays in the short-video layer.
        Activity player = pushAndTap(new JSONObject().put("pushid", "p2").put("action", "20").put("content", "Aiko posted a video")
                .put("uid", "10003").put("vid", "31002").put("feed_id", "30012"));
        AppHost.settle();
        assertEquals(AppHost.screen(player), CMVideoPlayerActivity.class, player.getClass());
        assertEquals("A city in ink", ((TextView) AppHost.view(player, "short_title_tv")).getText().toString());
        player.finish();

        // A web page: the pushed address opens in the app's web page.
        String url = AppServer.get().url() + "/app/activity.html";
        Activity page = pushAndTap(new JSONObject().put("pushid", "p3").put("action", "1").put("content", "This week's event")
                .put("url", url));
        assertEquals(AppHost.screen(page), ActivityAct.class, page.getClass());
        WebView web = (WebView) ((ViewGroup) AppHost.view(page, "webViewContainer")).getChildAt(0);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(page.getWindow().getDecorView());
    }
}
