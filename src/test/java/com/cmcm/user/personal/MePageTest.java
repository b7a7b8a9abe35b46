package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The me tab and the pages its entries open, from the start as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

    /** Signs in as the app's own completed sign-in leaves it: the account of seed user 10001 saved. */
    static Activity startSignedIn() {
        AccountInfo account = new AccountInfo();
        account.userId = "10001";
        account.nickname = "Mira";
        account.loginType = new ILoginRunner.LOGIN_TYPE(102);
        AccountManager.getInstance().setCurrentAccount(account);
        return AppHost.start();
    }

    @Test
    public void theMeTabHoldsTheEntryGrid() {
        Activity a = AppHost.click(startSignedIn(), "me_page");
        AppHost.settle();
        // The page's list: its header, then the entry grid card (1008).
        android.widget.ListView list = (android.widget.ListView) a.findViewById(android.R.id.list);
        assertEquals(BaseCard.CardType.CARD_PERSONAL_FIXED_ITEM.ordinal(), list.getAdapter().getItemViewType(1));
    }

    @Test
    public void theFansBlockListsWhoFollowsMe() {
        Activity fans = AppHost.click(AppHost.click(startSignedIn(), "me_page"), "personal_fans_layout");
        AppHost.settle();
        // Seed: Tomas (10002, followed back) and Aiko (10003) follow Mira.
        String screen = AppHost.screen(fans);
        assertTrue(screen, screen.contains("Tomas") && screen.contains("Aiko"));
    }
}
