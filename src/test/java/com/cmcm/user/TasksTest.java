package com.cmcm.user;

import static com.cmcm.user.HomeListsTest.signedInStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.host.AppHost;
import com.torrovex.tasksystem.TaskActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The task list, from a home banner (page 3), as Tomas (seed, 1200 coins). A class of its own: banners are kept per process. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    @Test
    public void claimingATasksRewardPaysItOnce() throws Exception {
        AppServer.get().state().root().put("banners", new org.json.JSONArray().put(new JSONObject().put("id", "1")
                .put("title", "Tasks").put("img", "").put("url", "3").put("type", "2").put("status", "1").put("order", "1")));
        // Tomas checked in today: no check-in is offered over the home.
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", "10002")
                .put("day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
        Activity home = signedInStart("10002");
        Activity tasks = AppHost.click(home, "banner_img");
        assertEquals(TaskActivity.class, tasks.getClass());
        AppHost.settle();
        String screen = AppHost.screen(tasks);
        assertTrue(screen, screen.contains("Watch a live") && screen.contains("Send a gift") && screen.contains("Claim"));
        // Task 1 is claimed from the list: its coins are shown (a dialog that closes itself after
        // 650 ms) and paid.
        AppHost.tap(AppHost.view(tasks, "task_item_button"));
        String reward = "";
        for (int i = 0; i < 40 && !reward.contains("dialog:"); i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(15);
            reward = AppHost.screen(tasks);
        }
        assertTrue(reward, reward.contains("task_dialog_reward_coin: Reward coin: 10"));
        AppHost.settle();
        assertEquals(1210, AppServer.get().state().user("10002").optInt("gold"));
        screen = AppHost.screen(tasks);
        assertTrue(screen, screen.contains("task_item_button: Claimed"));
    }
}
