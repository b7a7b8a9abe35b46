package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvatra.imutil.IMManager;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.user.login.SignInSteps;
import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A viewer's jobs in a live room, from the start: signed up, home, the live's card, then the room's controls. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomViewerTest {

    @Before
    public void device() {
        SignInSteps.device();
    }

    @After
    public void signOut() {
        IMManager.instance().onUserLogout();
    }

    /** This class's device and sign-out, for the room's classes of their own. */
    static org.junit.rules.TestRule deviceAndSignOut() {
        LiveRoomViewerTest steps = new LiveRoomViewerTest();
        return new org.junit.rules.ExternalResource() {
            @Override
            protected void before() {
                steps.device();
            }

            @Override
            protected void after() {
                steps.signOut();
            }
        };
    }

    /** Signs up, then opens Mira's live "Evening songs" from the home list: the room's chat fragment. */
    static Fragment openMirasLive(String email) throws Exception {
        // A new account is first offered users to follow: skipped; the day's check-in over the home: closed.
        Activity home = com.cmcm.user.personal.MePageTest.skipGuide(SignInSteps.signUpByEmail(email, "Vera"));
        tap(home, "Evening songs");
        CMVideoPlayerActivity player = (CMVideoPlayerActivity) AppHost.follow(home);
        AppHost.settle();
        CMVideoPlayerFragment page = player.currentFragment;
        return page.getChildFragmentManager().findFragmentById(page.chatContainer.getId());
    }

    /** The shown text view with the text. */
    static View shown(View view, String text) {
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static JSONObject me() {
        return AppServer.get().state().find("users", "nickname", "Vera");
    }

    /** Clicks the shown item with the text, as a user taps it. */
    static void tap(Activity a, String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View item = shown((dialog != null && dialog.isShowing() ? dialog.getWindow() : a.getWindow()).getDecorView(), text);
        assertTrue(AppHost.screen(a), item != null);
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        assertTrue(item.getWidth() > 0 && item.getHeight() > 0);
        AppHost.tap(item);
        AppHost.settle();
    }

    @Test
    public void aViewerSendsAGiftThatTakesTheirCoins() throws Exception {
        Fragment room = openMirasLive("gift@example.com");
        Activity a = room.getActivity();
        AppHost.click(a, "gift_icon");
        // The panel lists the server's gifts by price; a new account has no coins for the Heart (10) in the app
        // (the day's check-in, passed at sign-up, put its coins on the server's account only).
        assertEquals(0, AccountManager.getInstance().getCurrentAccount().gold);
        String gold = me().getString("gold");
        tap(a, "10");
        AppHost.click(a, "gift_send_btn_grade");
        // The app's own answer: no request, the buy-coins flow.
        assertEquals(gold, me().getString("gold"));
        assertEquals(0, AppServer.get().state().user("10001").optInt("diamond"));
        // The buy-coins page, over the room: its back closes it.
        AppHost.click(a, "img_left");

        // Coins bought (the store is not rebuilt here): the server's balance and the app's, as a recharge ends.
        me().put("gold", "50");
        AccountManager.getInstance().updateGold(50);
        AppHost.click(a, "gift_send_btn_grade");
        assertEquals("40", me().getString("gold"));
        assertEquals(10, AppServer.get().state().user("10001").getInt("diamond"));
        // The room shows the gift in its chat.
        assertTrue(LiveRoomChatTest.chatShown(room).contains("Heart"));
    }
}
