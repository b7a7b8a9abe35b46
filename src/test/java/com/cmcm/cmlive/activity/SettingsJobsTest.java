package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cmcm.notification.ActivityAct;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** Jobs of the settings, account and web pages, from the start as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Signs in as the app's own completed sign-in leaves it: the seed user 10001 saved, its token stored. */
    static Activity startSignedIn() {
        AccountInfo info = new AccountInfo();
        info.userId = "10001";
        info.nickname = "Mira";
        info.email = "mira@example.com";
        info.loginType = ILoginRunner.LOGIN_TYPE.parse("108");
        AccountManager.getInstance().setCurrentAccount(info);
        SessionManager.getInstance().setToken("tk10001");
        return AppHost.start();
    }

    /** The me tab's settings icon (MyAttributeFragment's personal_settings_img) opens SettingAct. */
    static Activity openSettings() {
        Activity home = startSignedIn();
        assertEquals(VideoListActivity.class, home.getClass());
        home.startActivity(new Intent(home, SettingAct.class));
        return AppHost.follow(home);
    }

    static String screen(Activity activity) {
        String screen = AppHost.screen(activity);
        System.out.println(screen);
        return screen;
    }

    static JSONObject serverUser(String uid) {
        return AppServer.get().state().user(uid);
    }

    @Test
    public void settingsHubOpensTheAccountPageFromThePortal() throws Exception {
        Activity settings = openSettings();
        assertEquals(SettingAct.class, settings.getClass());
        assertTrue(screen(settings).contains("item_logout: Sign out"));
        Activity page = AppHost.click(settings, "item_account_safety");
        assertEquals(ActivityAct.class, page.getClass());
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppServer.get().url() + "/app/account/dist/account.html"));
        assertTrue(get(url).contains("/app/account/dist/account.html"));
    }

    @Test
    public void signOutEndsTheSessionAndOpensSignIn() {
        Activity settings = openSettings();
        AppHost.click(settings, "item_logout");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        withText(dialog.getWindow().getDecorView(), settings.getString(com.live.royal.R.string.ok)).performClick();
        Activity next = AppHost.follow(settings);
        assertEquals(LoginMainAct.class, next.getClass());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", SessionManager.getInstance().getToken());
    }

    @Test
    public void anExpiredSessionReopensSignInWithTheSavedAccount() {
        Activity home = startSignedIn();
        SessionManager.getInstance().callback.onSessionResult("/x", 201, "{}");
        Activity login = AppHost.follow(home);
        assertEquals(LoginMainAct.class, login.getClass());
        String shown = screen(login);
        assertTrue(shown, shown.contains("txt_user_name: Mira"));
        assertTrue(shown, shown.contains("dialog:"));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void generalSettingsPostTheSwitches() throws Exception {
        System.setProperty("trace", "1");
        Activity a = AppHost.click(openSettings(), "layout_normal");
        AppHost.click(a, "switch_remind");
        AppHost.click(a, "msg_set_trans");
        screen(a);
        System.out.println(serverUser("10001"));
    }

    @Test
    public void notificationSettingsListFollowsAndBigSpenders() throws Exception {
        System.setProperty("trace", "1");
        serverUser("10001").put("follows", new JSONArray().put("10002").put("10003"));
        Activity a = AppHost.click(openSettings(), "item_notications");
        screen(a);
        Activity living = AppHost.click(a, "item_setting_living");
        screen(living);
        Activity rich = AppHost.click(a, "item_setting_rich");
        screen(rich);
    }

    @Test
    public void aboutOpensTheLegalPagesFromThePortal() {
        Activity about = AppHost.click(openSettings(), "item_about");
        screen(about);
        Activity terms = AppHost.click(about, "terms");
        screen(terms);
    }

    @Test
    public void tenTapsOnTheLogoOpenTheTestSwitches() {
        Activity about = AppHost.click(openSettings(), "item_about");
        Activity a = about;
        for (int i = 0; i < 10 && a == about; i++) {
            a = AppHost.click(about, "logo");
        }
        screen(a);
    }

    @Test
    public void ratingFeedback() {
        Activity settings = openSettings();
        AppHost.click(settings, "item_rating");
        screen(settings);
    }

    @Test
    public void hostCheck() {
        Activity a = AppHost.click(openSettings(), "item_host_check");
        screen(a);
        a = AppHost.click(a, "btnCheck");
        AppHost.settle();
        AppHost.settle();
        screen(a);
    }

    @Test
    public void contactFaqOpensTheLocalFeedbackList() {
        Activity contact = AppHost.click(openSettings(), "contest_contact");
        Activity faq = AppHost.click(contact, "layout_faq");
        screen(faq);
        Activity list = AppHost.click(faq, "bottomBtn");
        AppHost.settle();
        screen(list);
        System.out.println(shadowOf(webView(list)).getLastLoadedUrl());
    }

    @Test
    public void socialConnect() {
        System.setProperty("trace", "1");
        Activity a = AppHost.click(openSettings(), "layout_social_account");
        screen(a);
    }

    static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView(), WebView.class);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View withText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
