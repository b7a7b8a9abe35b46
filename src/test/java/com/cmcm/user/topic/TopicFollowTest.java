package com.cmcm.user.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cmcm.user.HomeWorldTabsTest;
import com.cmcm.user.topic.activity.TopicDetailActivity;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A topic followed from its page, reached from the search page's topic flow. */
@RunWith(RobolectricTestRunner.class)
public class TopicFollowTest {

    @Test
    public void aTopicIsFollowedFromItsPage() throws Exception {
        // Four lives of Music on air: the search page shows a topic's row from four lives.
        JSONArray lives = AppServer.get().state().list("lives");
        for (int i = 0; i < lives.length(); i++) {
            lives.getJSONObject(i).put("status", "1").put("topicid", "1").put("topic", "Music");
        }
        Activity search = AppHost.click(HomeWorldTabsTest.signedInStart("10002"), "home_search_img");
        AppHost.settle();
        RecyclerView page = (RecyclerView) AppHost.view(search, "content_recycler_view");
        for (int i = 0; i < page.getAdapter().getItemCount() && HomeWorldTabsTest.shownItem(page, "#Music") == null; i++) {
            page.scrollToPosition(i);
            AppHost.settle();
        }
        AppHost.tap(HomeWorldTabsTest.shown(search, "#Music"));
        Activity topic = AppHost.follow(search);
        assertEquals(TopicDetailActivity.class, topic.getClass());

        AppHost.click(topic, "topic_subscribe_status_iv");
        AppHost.settle();
        assertNotNull(AppServer.get().state().find("topic_follows", "uid", "10002"));
    }
}
