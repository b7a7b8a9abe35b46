package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.task.DailyCheckInDialog;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** The daily check-in dialog over the home, from /NewSign/status, and checking in from it. */
@RunWith(RobolectricTestRunner.class)
public class DailyCheckInTest {

    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    @Test
    public void checkingInKeepsTheDayAndPaysTheDaysGift() throws Exception {
        JSONObject mira = AppServer.get().state().user("10001").put("gold", "0");
        Activity home = MePageTest.startWithAccount("10001", "Mira");
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof DailyCheckInDialog && dialog.isShowing());
        AppHost.click(home, "check_in_positive");
        AppHost.settle();
        // The first day of the streak: kept for today, and its gift (10 coins) paid.
        JSONObject checkIn = AppServer.get().state().find("check_ins", "uid", "10001");
        assertEquals(1, checkIn.optInt("count"));
        assertEquals(10, mira.optInt("gold"));
        assertFalse(dialog.isShowing());
        // The result over the home closes by its close.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.screen(home), result != dialog && result.isShowing());
        AppHost.tap(result.findViewById(com.live.royal.R.id.check_in_result_close));
        AppHost.settle();
        assertFalse(result.isShowing());
    }

    @Test
    public void aUserWhoCheckedInTodayGetsNoDialog() throws Exception {
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", "10001").put("day", today).put("count", 3));
        MePageTest.startWithAccount("10001", "Mira");
        AppHost.settle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof DailyCheckInDialog);
    }
}
