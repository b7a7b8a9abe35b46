package com.cmcm.user;

import static com.cmcm.user.HomeListsTest.shown;
import static com.cmcm.user.HomeListsTest.signedInStart;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.live.royal.host.AppHost;
import com.torrovex.tasksystem.TaskActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The Featured tab's operation cards. A class of its own: the home's cards stay for the process. */
@RunWith(RobolectricTestRunner.class)
public class HomeOperationCardsTest {

    @Test
    public void anOperationCardShowsInFeaturedAndOpensItsPage() throws Exception {
        // A card after the first live, leading to the task list (page 3).
        AppServer.get().state().root().put("operations", new JSONArray().put(new JSONObject().put("id", "7")
                .put("title", "Tasks").put("img", "").put("url", "3").put("type", "2").put("order", "1")
                .put("programme", new JSONObject().put("programme_title", "Weekly tasks"))));
        Activity home = signedInStart("10002");
        AppHost.tap(shown(home, "Weekly tasks"));
        assertEquals(TaskActivity.class, AppHost.follow(home).getClass());
    }
}
