package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.user.topic.activity.TopicDetailActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class H5TransActivityTest {

    private static H5TransActivity open(String link) {
        ServiceConfigManager.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("privacy_authorized", true);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        view.setClass(RuntimeEnvironment.getApplication(), H5TransActivity.class);
        return Robolectric.buildActivity(H5TransActivity.class, view).setup().get();
    }

    @Test
    public void topicLinkOpensTheTopicPageAndTheTrampolineClosesItself() {
        H5TransActivity activity = open("cmlive://openTopicDetail?topicId=7&topicName=dance");
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("extra_topic_id"));
        assertEquals("dance", next.getStringExtra("extra_topic_name"));

        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagesThatNeedAnAccountSendAGuestToSignIn() {
        H5TransActivity activity = open("cmlive://openbozhupage?id=u9");
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginMainAct.class.getName(), next.getComponent().getClassName());

        // a web link to a user page takes the same gate
        activity = open("https://www.streaming.example/user/page?s=u9");
        next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginMainAct.class.getName(), next.getComponent().getClassName());
    }
}
