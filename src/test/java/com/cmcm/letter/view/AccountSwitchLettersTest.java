package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.cmcm.user.personal.MePageTest;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import stubserver.AppServer;

/** Letters on the device's next account: one user signs out, another signs in, and gets her own letters only. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchLettersTest {

    /** Mira's app sends a letter to the user, which the server hands on over IM. */
    static void letterFromMira(Activity inbox, String to, String text) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(AppServer.get().url() + "/converse/pushConverseData").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("sid=10001&rid=" + to + "&type=1&content=" + text.replace(' ', '+')).getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        for (int i = 0; i < 10 && !AppHost.screen(inbox).contains(text); i++) {
            AppHost.settle();
        }
    }

    @Test
    public void theNextUserSignedInAfterSignOutGetsHerLettersAndNotTheFirstUsers() throws Exception {
        SignInSteps.device();
        MessagesJobsTest.grantStorage();
        // Tomas signs in through the sign-in screens, and has a letter from Mira.
        Activity inbox = AppHost.click(signInByPhone(SignInSteps.startAndAgree(), "10002", "2015550166", "Tomas"), "home_tab_message");
        letterFromMira(inbox, "10002", "Hello Tomas");
        assertTrue(AppHost.screen(inbox), AppHost.screen(inbox).contains("Hello Tomas"));

        // He signs out from the settings page.
        Activity login = signOut(inbox);
        assertEquals("LoginMainAct", login.getClass().getSimpleName());

        // Aiko signs in on the same device through the sign-in screens.
        Activity home = signInByPhone(login, "10003", "2015550177", "Aiko K");
        assertEquals("VideoListActivity", home.getClass().getSimpleName());
        assertEquals("10003", AccountManager.getInstance().getUserId());

        // Her inbox and chat show Mira's letter to her, and not Tomas's.
        inbox = AppHost.click(home, "home_tab_message");
        letterFromMira(inbox, "10003", "Hello Aiko");
        String shown = AppHost.screen(inbox);
        assertTrue(shown, shown.contains("Mira") && shown.contains("Hello Aiko") && !shown.contains("Hello Tomas"));
        Activity chat = MessagesJobsTest.clickRow(inbox, "Mira");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        RecyclerView rows = (RecyclerView) AppHost.view(chat, "chat_listview");
        rows.scrollToPosition(1);
        AppHost.settle();
        shown = AppHost.screen(chat);
        assertTrue(shown, shown.contains("Hello Aiko") && !shown.contains("Hello Tomas"));

        // She answers from the chat: the letter reaches the server and shows in her chat.
        AppHost.type(chat, "toolbox_et_message", "Hi Mira");
        AppHost.click(chat, "toolbox_btn_send");
        AppHost.settle();
        JSONArray letters = AppServer.get().state().list("letters");
        JSONObject sent = letters.getJSONObject(letters.length() - 1);
        assertEquals("10003", sent.getString("sid"));
        assertEquals("Hi Mira", sent.getString("content"));
        for (int k = 0; k < rows.getAdapter().getItemCount() && !AppHost.screen(chat).contains("Hi Mira"); k++) {
            rows.scrollToPosition(k);
            AppHost.settle();
        }
        assertTrue(AppHost.screen(chat), AppHost.screen(chat).contains("Hi Mira"));
    }

    /**
     * A seed user signs in through the sign-in screens with her phone number (the sign-in service's
     * account of that number is hers on the server): the home screen.
     */
    static Activity signInByPhone(Activity login, String uid, String number, String name) throws Exception {
        AppServer.get().state().user(uid).put("cm_account", UUID.nameUUIDFromBytes(("1" + number).getBytes()).toString().replace("-", ""));
        Activity a = SignInSteps.typeCode(SignInSteps.enterNumber(login, number), SignInSteps.smsCode("1" + number));
        AppHost.type(a, "et_password", "secret12");
        return MePageTest.skipGuide(SignInSteps.fillInfo(AppHost.click(a, "btn_next"), name));
    }

    /** The settings page's sign-out, confirmed: the sign-in page. */
    static Activity signOut(Activity home) {
        Activity settings = AppHost.click(AppHost.click(home, "me_page"), "personal_settings_img");
        AppHost.click(settings, "item_logout");
        ArrayList<View> ok = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, settings.getString(com.live.royal.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        AppHost.tap(ok.get(0));
        Activity login = AppHost.follow(settings);
        return login;
    }
}
