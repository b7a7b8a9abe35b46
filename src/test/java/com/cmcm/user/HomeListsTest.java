package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The home screen and its lists, from the start with the account a sign-in saved. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /** Saves the account as the app's own sign-in does, for a user of the server's data, then starts. */
    static Activity signedInStart(String uid) throws Exception {
        JSONObject user = AppServer.get().state().user(uid);
        user.put("token", "token-" + uid);
        AccountInfo account = new AccountInfo();
        account.userId = uid;
        account.nickname = user.getString("nickname");
        account.countryCode = user.getString("countryCode");
        account.area = user.getString("area");
        account.loginType = new ILoginRunner.LOGIN_TYPE(2);
        SessionManager.getInstance().setToken("token-" + uid);
        AccountManager.getInstance().setCurrentAccount(account);
        return AppHost.start();
    }

    /** The shown view holding the text (the list item itself when it is clickable). */
    static View shownItem(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownItem(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found.isClickable() || !view.isClickable() ? found : view;
            }
        }
        return null;
    }

    @Test
    public void featuredListsTheServersLivesAndALiveOpensItsRoom() throws Exception {
        Activity home = signedInStart("10002");
        assertTrue(home instanceof VideoListActivity);
        AppHost.settle();
        String screen = AppHost.screen(home);
        assertTrue(screen, screen.contains("Evening songs") && screen.contains("Guitar chat"));

        View item = shownItem(home.getWindow().getDecorView(), "Evening songs");
        assertTrue(item.isClickable() && item.getHeight() > 0);
        item.performClick();
        Activity room = AppHost.follow(home);
        assertEquals(CMVideoPlayerActivity.class, room.getClass());
    }

    @Test
    public void searchFindsTheServersUsersByName() throws Exception {
        Activity home = signedInStart("10002");
        Activity search = AppHost.click(home, "home_search_img");
        AppHost.type(search, "search_content", "mi");
        AppHost.settle();
        String screen = AppHost.screen(search);
        assertTrue(screen, screen.contains("Mira") && !screen.contains("Aiko"));
        // The result opens the user's page (its own screen, another part's job).
        AppHost.view(search, "search_item").performClick();
        AppHost.settle();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(search.getApplication()).getNextStartedActivity();
        assertEquals(AnchorAct.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("uid"));
    }
}
