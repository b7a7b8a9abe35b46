package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.cmcm.user.account.AccountManager;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** A bag item's info dialog, as Mira (seed, 5000 coins) who bought a Star frame in the mall. */
@RunWith(RobolectricTestRunner.class)
public class BagItemUseTest {

    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    /** Taps the bag's item card (its name's row: the menu above shows the name too). */
    private static void openCard(Activity bag, String name) {
        View card = AppHost.view(bag, name);
        while (!card.isClickable()) {
            card = (View) card.getParent();
        }
        AppHost.tap(card);
        AppHost.settle();
    }

    /** Taps the bag's item card, and its info dialog's button of these words. */
    private static void use(Activity bag, int words) {
        openCard(bag, "bag_normal_name");
        TextView button = (TextView) AppHost.view(bag, "bag_info_btn");
        assertEquals(bag.getString(words), button.getText().toString());
        AppHost.tap(button);
        AppHost.settle();
    }

    @Test
    public void theItemIsRenewedWornAndTakenOff() throws Exception {
        Activity home = MePageTest.startSignedIn();
        Activity mall = MePageTest.meEntry(home, "Personal mall entrance");
        Activity detail = MePageTest.clickText(mall, "Star frame");
        AppHost.click(detail, "mall_purchase_btn");
        AppHost.click(detail, "result_ok");
        AppHost.settle();
        // A week on, its time has run out: the dialog renews it for its price, 7 days more.
        JSONObject item = AppServer.get().state().find("bag", "goods_id", "1");
        item.put("expiration", System.currentTimeMillis() / 1000 - 60);
        Activity bag = AppHost.click(mall, "result_view");
        AppHost.settle();
        use(bag, R.string.bagproduct_btn_delay);
        JSONObject mira = AppServer.get().state().user("10001");
        assertEquals(4600, mira.optInt("gold"));
        assertEquals(7 * 86400, item.getLong("expiration") - System.currentTimeMillis() / 1000, 60);
        // Its button now wears it, then takes it off; the close leaves it as it is.
        use(bag, R.string.bagproduct_btn_use);
        assertEquals(1, item.getInt("chosen"));
        use(bag, R.string.bagproduct_btn_unuse);
        assertEquals(0, item.getInt("chosen"));
        openCard(bag, "bag_normal_name");
        AppHost.click(bag, "bag_info_close");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theCardShowsBesideHerItemsAndOpensItsInfo() throws Exception {
        // Beside the seed's two Experience cards, she holds a Star frame for a week.
        AppServer.get().state().list("bag").put(new JSONObject().put("uid", "10001").put("goods_id", "1").put("count", 1)
                .put("chosen", 0).put("expiration", System.currentTimeMillis() / 1000 + 7 * 86400));
        Activity bag = MePageTest.meEntry(MePageTest.startSignedIn(), "My bag");
        AppHost.settle();
        assertEquals("Star frame", ((TextView) AppHost.view(bag, "bag_normal_name")).getText().toString());
        assertEquals("Experience card", ((TextView) AppHost.view(bag, "bag_card_name")).getText().toString());
        assertEquals("2", ((TextView) AppHost.view(bag, "bag_card_cnt")).getText().toString());
        // A finger on it opens its info dialog, as on any item: its name, and its button wears it.
        openCard(bag, "bag_card_name");
        assertEquals("Experience card", ((TextView) AppHost.view(bag, "bag_info_name")).getText().toString());
        assertEquals(bag.getString(R.string.bagproduct_btn_use), ((TextView) AppHost.view(bag, "bag_info_btn")).getText().toString());
    }

    @Test
    public void anItemOfAKindTheAppHasNoRowForLeavesTheBagOpen() throws Exception {
        // Beside the seed's Experience cards, a Sticker: a kind the server sells (type 99) that this app has no row for.
        AppServer.get().state().list("mall_menus").put(new JSONObject().put("productType", 99).put("name", "Stickers"));
        AppServer.get().state().list("bag").put(new JSONObject().put("uid", "10001").put("goods_id", "301").put("name", "Sticker")
                .put("productType", 99).put("count", 1).put("chosen", 0).put("expiration", -1));
        Activity bag = MePageTest.meEntry(MePageTest.startSignedIn(), "My bag");
        AppHost.settle();
        assertEquals("Experience card", ((TextView) AppHost.view(bag, "bag_card_name")).getText().toString());
    }
}
