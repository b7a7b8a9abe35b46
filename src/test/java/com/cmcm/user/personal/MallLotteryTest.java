package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.cmcm.game.livestar.dialog.DrawResultDia;
import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** The mall's lottery tab, from the me tab's grid, as Mira (seed, 5000 coins). */
@RunWith(RobolectricTestRunner.class)
public class MallLotteryTest {

    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    /** Mira, who checked in today, scrolls her me tab to the entry grid, opens the mall and its lottery tab. */
    private static Activity lotteryTab() throws Exception {
        Activity mall = MePageTest.meEntry(MePageTest.startCheckedIn("10001", "Mira"), "Personal mall entrance");
        AppHost.click(mall, "market_tab_lottery");
        AppHost.settle();
        return mall;
    }

    @Test
    public void oneDrawTakesItsPriceAndShowsThePrizeWon() throws Exception {
        Activity mall = lotteryTab();
        String screen = AppHost.screen(mall);
        assertTrue(screen, screen.contains("luck_name: Golden car") && screen.contains("lottery_rules: One draw 10 coins"));
        AppHost.click(mall, "draw_one");
        Dialog result = null;
        for (int i = 0; i < 30 && !(result instanceof DrawResultDia); i++) {
            AppHost.settle(); // the wheel turns until it reaches the prize
            result = ShadowDialog.getLatestDialog();
        }
        assertEquals(4990, AppServer.get().state().user("10001").optInt("gold"));
        JSONObject won = AppServer.get().state().find("lottery_draws", "uid", "10001");
        // The dialog shows one of the prize won, and says when it was none (type 9).
        String shown = AppHost.screen(mall) + ((android.widget.TextView) result.findViewById(com.live.royal.R.id.result_content)).getText();
        android.widget.TextView count = result.findViewById(com.live.royal.R.id.item_text);
        assertEquals("X1", count.getText().toString());
        assertEquals(won.getInt("type") == 9, shown.contains(mall.getString(com.live.royal.R.string.market_lottery_none)));
    }

    @Test
    public void aUserShortOfTheTenDrawsPriceMayDrawOnlyOnce() throws Exception {
        AppServer.get().state().user("10001").put("gold", "50");
        Activity mall = lotteryTab();
        assertTrue(AppHost.view(mall, "draw_one").isEnabled());
        assertTrue(!AppHost.view(mall, "draw_ten").isEnabled());
    }
}
