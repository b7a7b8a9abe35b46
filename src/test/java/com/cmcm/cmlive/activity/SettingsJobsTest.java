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
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.login.SignInSteps;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** Jobs of the settings, account and web pages, from the start as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {

    /** Signs in as the app's own completed sign-in leaves it: the seed user 10001 saved, its token stored. */
    static Activity startSignedIn() throws Exception {
        return startSignedIn("10001", "Mira", "108");
    }

    /** The same for a seed user signed in by another way (104: phone). */
    static Activity startSignedIn(String uid, String name, String loginType) throws Exception {
        AccountInfo info = new AccountInfo();
        info.userId = uid;
        info.nickname = name;
        info.email = loginType.equals("108") ? name.toLowerCase() + "@example.com" : "";
        info.loginType = ILoginRunner.LOGIN_TYPE.parse(loginType);
        AccountManager.getInstance().setCurrentAccount(info);
        SessionManager.getInstance().setToken("tk" + uid);
        serverUser(uid).put("token", "tk" + uid);
        return SignInSteps.closeDialogs(AppHost.start());
    }

    /** The me tab, then its settings icon (personal_settings_img). */
    static Activity openSettings() throws Exception {
        return meTabSettings(startSignedIn());
    }

    static Activity meTabSettings(Activity home) {
        assertEquals(VideoListActivity.class, home.getClass());
        return AppHost.click(AppHost.click(home, "me_page"), "personal_settings_img");
    }

    static String me() {
        return AccountManager.getInstance().getUserId();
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
    public void aNewUserOpensTheSettingsHubAndTheAccountPageFromThePortal() throws Exception {
        SignInSteps.device(); // runs first of the class (name order): the first start asks for the usage agreement
        SignInSteps.signUpByEmail("nia@example.com", "Nia");
        Activity settings = meTabSettings(AppHost.start());
        assertEquals(SettingAct.class, settings.getClass());
        assertTrue(screen(settings).contains("item_logout: Sign out"));
        Activity page = AppHost.click(settings, "item_account_safety");
        assertEquals(ActivityAct.class, page.getClass());
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppServer.get().url() + "/app/account/dist/account.html"));
        assertTrue(get(url).contains("/app/account/dist/account.html"));
    }

    @Test
    public void signOutEndsTheSessionAndOpensSignIn() throws Exception {
        Activity settings = openSettings();
        AppHost.click(settings, "item_logout");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AppHost.tap(withText(dialog.getWindow().getDecorView(), settings.getString(com.live.royal.R.string.ok)));
        Activity next = AppHost.follow(settings);
        assertEquals(LoginMainAct.class, next.getClass());
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals("", SessionManager.getInstance().getToken());
    }

    @Test
    public void signingInElsewhereReopensSignInWithTheSavedAccount() throws Exception {
        Activity settings = openSettings();
        serverUser("10001").put("token", "tk-elsewhere"); // the account signed in on another device
        Activity login = AppHost.click(AppHost.click(settings, "layout_normal"), "switch_remind");
        assertEquals(LoginMainAct.class, login.getClass());
        String shown = screen(login);
        assertTrue(shown, shown.contains("txt_user_name: Mira"));
        assertTrue(shown, shown.contains("dialog:"));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void anExpiredSessionReopensSignInWithTheSavedAccount() throws Exception {
        Activity settings = openSettings();
        serverUser("10001").put("token_expiry", System.currentTimeMillis() / 1000 - 60); // the session's expiry has passed
        Activity login = AppHost.click(AppHost.click(settings, "layout_normal"), "switch_remind");
        assertEquals(LoginMainAct.class, login.getClass());
        String shown = screen(login);
        assertTrue(shown, shown.contains("txt_user_name: Mira"));
        assertTrue(shown, shown.contains("toast: " + login.getString(com.live.royal.R.string.token_expire_hint)));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void generalSettingsPostTheSwitches() throws Exception {
        Activity a = AppHost.click(openSettings(), "layout_normal");
        AppHost.click(a, "switch_remind");
        AppHost.click(a, "msg_set_trans");
        JSONObject switches = serverUser(me()).getJSONObject("switches");
        assertEquals(1, switches.getInt("userfollowtipsoff"));
        assertTrue(switches.has("translate"));
    }

    @Test
    public void notificationSettingsListTheBigSpenders() throws Exception {
        Activity a = AppHost.click(openSettings(), "item_notications");
        Activity rich = AppHost.click(a, "item_setting_rich");
        android.support.v7.widget.RecyclerView list =
                (android.support.v7.widget.RecyclerView) AppHost.view(rich, "content_layout");
        assertEquals(2, list.getAdapter().getItemCount());
        AppHost.tap(list.getChildAt(0).findViewById(com.live.royal.R.id.notice_switch)); // Tomas's notices off
        AppHost.settle();
        assertEquals(0, AppServer.get().state().find("big_r", "uid", "10002").getInt("remindstate"));
    }

    @Test
    public void livingNoticesGoOffWhenEveryFollowedHostIsSwitchedOff() throws Exception {
        Activity a = AppHost.click(AppHost.click(openSettings(), "item_notications"), "item_setting_living");
        assertEquals(com.cmcm.notification.LivingNotificationSettingAct.class, a.getClass());
        String shown = screen(a);
        assertTrue(shown, shown.contains("user_name: Tomas")); // the only host Mira follows
        AppHost.click(a, "notifi_switch");
        screen(a);
        assertTrue(serverUser("10001").getJSONArray("notice_off").toString().contains("10001"));
    }

    @Test
    public void aboutOpensTheLegalPagesFromThePortal() throws Exception {
        Activity about = AppHost.click(openSettings(), "item_about");
        Activity terms = AppHost.click(about, "eula");
        assertEquals(AboutWebViewActivity.class, terms.getClass());
        String url = shadowOf(webView(terms)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppServer.get().url() + "/protocol/"));
        assertTrue(get(url).contains("/protocol/"));
    }

    @Test
    public void tenTapsOnTheLogoOpenTheTestSwitches() throws Exception {
        Activity about = AppHost.click(openSettings(), "item_about");
        for (int i = 0; i < 11; i++) {
            AppHost.tap(AppHost.view(about, "debug_switch"));
        }
        AppHost.settle();
        Activity a = AppHost.click(about, "test_switch");
        assertEquals(com.cmcm.user.TestSwitchAct.class, a.getClass());
        android.widget.Spinner broadcast = (android.widget.Spinner) AppHost.view(a, "bcast_spin");
        assertEquals(6, broadcast.getAdapter().getCount());
        broadcast.setSelection(2);
        AppHost.settle();
        assertEquals(1, com.cmcm.user.config.ConfigManager.getInstance().getInt("config_force_bcast", -1));
        assertTrue(((android.widget.Spinner) AppHost.view(a, "lan_spinner")).getAdapter().getCount() > 0);
    }

    @Test
    public void ratingBelowFiveStarsSendsFeedback() throws Exception {
        Activity settings = openSettings();
        AppHost.click(settings, "item_rating");
        ViewGroup stars = (ViewGroup) AppHost.view(settings, "rating_bar");
        AppHost.tap(stars.getChildAt(2));
        Activity feedback = AppHost.click(settings, "rating_positive");
        assertEquals(RatingFeedBackAct.class, feedback.getClass());
        AppHost.type(feedback, "rating_detail", "The room list is slow");
        AppHost.type(feedback, "rating_email", "mira@example.com");
        AppHost.click(feedback, "rating_submit");
        JSONObject appeal = AppServer.get().state().list("appeals").getJSONObject(0);
        assertEquals("3", appeal.getString("score"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void ratingFeedbackDetailStopsAt500() throws Exception {
        Activity settings = openSettings();
        AppHost.click(settings, "item_rating");
        ViewGroup stars = (ViewGroup) AppHost.view(settings, "rating_bar");
        AppHost.tap(stars.getChildAt(2));
        Activity feedback = AppHost.click(settings, "rating_positive");
        android.widget.EditText detail = (android.widget.EditText) AppHost.view(feedback, "rating_detail");
        AppHost.type(feedback, "rating_detail", new String(new char[500]).replace('\0', 'a'));
        // One more character typed in the middle of the 500.
        detail.setSelection(250);
        detail.getText().insert(250, "b");
        AppHost.settle();
        assertEquals(500, detail.getText().length());
    }

    @Test
    public void hostCheckRunsFromSettings() throws Exception {
        Activity a = AppHost.click(openSettings(), "item_host_check");
        assertEquals(com.cm.http.check.HostCheckActivity.class, a.getClass());
        String shown = screen(a);
        assertTrue(shown, shown.contains("btnCheck: "));
        assertTrue(shown, shown.contains("startCheckList  " + com.cmcm.http.check.HostDefine.HOST_REPLACE_ARRAY.length));
    }

    @Test
    public void contactFaqOpensTheLocalFeedbackList() throws Exception {
        Activity contact = AppHost.click(openSettings(), "contest_contact");
        Activity faq = AppHost.click(contact, "layout_faq");
        assertEquals(ActivityAct.class, faq.getClass());
        Activity list = AppHost.click(faq, "bottomBtn");
        assertEquals(com.cmcm.notification.ActivityActLocal.class, list.getClass());
        WebView web = webView(list);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/feedbacklist/index.html"));
        String page = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(new java.net.URI(url))), "UTF-8");
        assertTrue(page.contains("feedbackByType"));
        com.cmcm.webview.CalvatraJSInterfaceBase bridge =
                (com.cmcm.webview.CalvatraJSInterfaceBase) shadowOf(web).getJavascriptInterface("jsi_feedback");
        bridge.callDeviceJSInterfaceFunction("{\"function\": \"feedbackByType\", \"params\": {\"fbTypeId\": 2, \"fbTypeTitle\": \"Live room\"}}");
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Feedback 2", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void socialAccountsConnectingFacebookEndsInTheAppsFailure() throws Exception {
        Activity home = startSignedIn();
        for (int i = 0; i < 3; i++) {
            AppHost.settle(); // a few seconds on the home: its delayed load lists the account kinds to bind
        }
        Activity a = AppHost.click(meTabSettings(home), "layout_social_account");
        AppHost.tap(((View) withText(a.getWindow().getDecorView(), "Facebook").getParent())); // the unbound row
        Activity next = AppHost.follow(a);
        String shown = screen(next);
        assertEquals(com.cmcm.user.account.social.view.activity.SnsConnectActivity.class, next.getClass());
        assertTrue(shown, shown.contains("toast: " + a.getString(com.live.royal.R.string.connect_failure)));
    }

    @Test
    public void socialAccountsDisconnectABoundAccount() throws Exception {
        JSONObject bind = new JSONObject().put("uid", "10001").put("bind_type", "101").put("bind_uid", "fb-mira")
                .put("bind_uname", "@mira").put("bind_status", "1").put("isshow", "1");
        AppServer.get().state().list("binds").put(bind); // Mira's Facebook account, bound before
        Activity home = startSignedIn();
        for (int i = 0; i < 3; i++) {
            AppHost.settle(); // a few seconds on the home: its delayed load lists the account kinds to bind
        }
        Activity a = AppHost.click(meTabSettings(home), "layout_social_account");
        assertEquals(com.cmcm.user.account.social.view.activity.SnsConnectActivity.class, a.getClass());
        String shown = screen(a);
        assertTrue(shown, shown.contains("txt_account_id: @mira"));
        AppHost.click(a, "img_setting");
        AppHost.click(a, "layout_disconnect");
        for (int i = 0; i < 20 && (!"2".equals(bind.getString("bind_status")) || screen(a).contains("@mira")); i++) {
            AppHost.settle(); // under load the request and its answer can take longer than the click's settle
        }
        assertEquals("2", bind.getString("bind_status"));
        shown = screen(a);
        assertFalse(shown, shown.contains("txt_account_id: @mira"));
    }

    @Test
    public void aPhoneUserBindsAnEmailFromTheBindAccountLink() throws Exception {
        startSignedIn("10002", "Tomas", "104");
        for (int i = 0; i < 3; i++) {
            AppHost.settle(); // a few seconds on the home: its delayed load lists the account kinds to bind
        }
        Activity link = org.robolectric.Robolectric.buildActivity(H5TransActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("cmlive://openBindAccountPage?category=2"))).setup().get();
        Activity sns = agree(link);
        assertEquals(com.cmcm.user.account.social.view.activity.SnsConnectActivity.class, sns.getClass());
        AppHost.tap(((View) withText(sns.getWindow().getDecorView(), "Email").getParent())); // the e-mail row
        Activity bind = AppHost.follow(sns);
        AppHost.type(bind, "edit_email_account_input", "tomas@example.com");
        AppHost.click(bind, "email_bind_input_botton_btn");
        String code = AppServer.get().state().find("mail_codes", "mail", "tomas@example.com").getString("code");
        AppHost.type(bind, "email_verifi_editer", code.equals("111111") ? "222222" : "111111");
        AppHost.click(bind, "email_verifi_botton_btn"); // a wrong code: refused with the app's tip
        assertEquals(bind.getString(com.live.royal.R.string.email_bind_checkcode_error), SignInSteps.text(bind, "register_invalid_tip_tv"));
        AppHost.type(bind, "email_verifi_editer", code);
        AppHost.click(bind, "email_verifi_botton_btn");
        assertTrue(bind.isFinishing());
        assertEquals("10002", AppServer.get().state().find("binds", "bind_uid", "tomas@example.com").getString("uid"));
        shadowOf(sns).receiveResult(new Intent(sns, bind.getClass()), shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        AppHost.settle();
        String shown = screen(sns);
        assertTrue(shown, shown.contains("txt_account_id: tomas@example.com"));
    }

    @Test
    public void thePlaygroundsRankButtonOpensTheFullScreenRankPage() throws Exception {
        startSignedIn();
        Activity link = org.robolectric.Robolectric.buildActivity(H5TransActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("cmlive://openPlayground"))).setup().get();
        Activity playground = agree(link);
        assertEquals(PlaygroundActivity.class, playground.getClass());
        Activity page = AppHost.click(playground, "iv_rank");
        assertEquals(com.cmcm.notification.TransparentActivityAct.class, page.getClass());
        assertFalse(AppHost.view(page, "title").isShown()); // full screen: no title bar
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppServer.get().url() + "/app/rank-list/index.html?country_code="));
        assertTrue(get(url).contains("/app/rank-list/index.html"));
    }

    /** The signed-in user's account is forbidden on the server (sub type 1 of type 1: forbidden again). */
    static Activity appealOfAForbiddenAccount(int subType) throws Exception {
        Activity settings = openSettings();
        serverUser("10001").put("forbid_info", new JSONObject().put("type", 1).put("sub_type", subType)
                .put("warningmsg", "Spam in the rooms").put("images", new JSONArray()));
        Activity login = AppHost.click(AppHost.click(settings, "layout_normal"), "switch_remind");
        assertEquals(LoginMainAct.class, login.getClass());
        Dialog forbid = ShadowDialog.getLatestDialog();
        assertTrue(forbid instanceof com.cmcm.user.login.view.ui.ForbidUserDialog);
        AppHost.tap(forbid.findViewById(com.live.royal.R.id.forbid_appeal));
        Activity appeal = AppHost.follow(login);
        assertEquals(com.cmcm.user.login.view.activity.UserAppealActivity.class, appeal.getClass());
        return appeal;
    }

    @Test
    public void forbiddenAccountIsSentToSignInAndAppeals() throws Exception {
        Activity appeal = appealOfAForbiddenAccount(2);
        AppHost.type(appeal, "edit_email_account_input", "mira@example.com");
        AppHost.type(appeal, "edit_user_appeal_dis", "I only sang");
        AppHost.click(appeal, "appeal_ok_button");
        JSONObject sent = AppServer.get().state().list("appeals").getJSONObject(0);
        assertEquals("10001", sent.getString("uid"));
        assertEquals("mira@example.com", sent.getString("email"));
        assertTrue(appeal.isFinishing());
    }

    @Test
    public void theAppealsCameraAsksForItsPermissionFirst() throws Exception {
        Activity appeal = appealOfAForbiddenAccount(1);
        android.support.v7.widget.RecyclerView posters =
                (android.support.v7.widget.RecyclerView) AppHost.view(appeal, "appeal_poster_listview");
        View add = posters.getChildAt(0).findViewById(com.live.royal.R.id.item_edit_poster_img);
        AppHost.tap(add);
        AppHost.settle();
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.appeal_tips_positive));
        AppHost.tap(add);
        AppHost.settle();
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.id_take_photo));
        Activity gate = AppHost.follow(appeal);
        assertEquals(PermissionsActivity.class, gate.getClass());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(gate).getLastRequestedPermission();
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.CAMERA));
        int[] granted = new int[asked.requestedPermissions.length]; // PERMISSION_GRANTED is 0
        gate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(gate).getNextStartedActivity().getAction());
    }

    @Test
    public void theAccountPagesBridgeAnswersAndClosesThePage() throws Exception {
        Activity page = AppHost.click(openSettings(), "item_account_safety");
        com.cmcm.util.JsInterface bridge = (com.cmcm.util.JsInterface) shadowOf(webView(page)).getJavascriptInterface("android");
        assertEquals(me(), bridge.getUserId());
        bridge.closePage("");
        AppHost.settle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aWebPagesShareShowsThePlatformsItNames() throws Exception {
        Activity page = AppHost.click(openSettings(), "item_account_safety");
        com.cmcm.util.JsInterface bridge = (com.cmcm.util.JsInterface) shadowOf(webView(page)).getJavascriptInterface("android");
        bridge.showShareMenu("{\"isShowShare\": true, \"shareTypes\": \"1,4\", \"url\": \"" + AppServer.get().url()
                + "/app/account/dist/account.html\", \"content\": \"Mira's page\", \"image\": \"\", \"callback\": \"shared\"}");
        AppHost.settle();
        AppHost.click(page, "share_btn");
        String screen = screen(page);
        assertTrue(screen, screen.contains("dlg_uplive_share_first_title: Facebook")
                && screen.contains("dlg_uplive_share_second_title: Whatsapp") && !screen.contains("dlg_uplive_share_third"));
        View facebook = page.findViewById(com.live.royal.R.id.dlg_uplive_share_first);
        assertTrue(facebook.isClickable() && facebook.getWidth() > 0 && facebook.getHeight() > 0);
    }

    @Test
    public void aTappedNotificationOpensItsPage() throws Exception {
        Activity home = startSignedIn();
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(5)); // past the quiet time after install
        com.cmcm.util.NotificationsUtils.showNotification("Daily check-in", "Come back for your gift");
        android.app.NotificationManager manager = (android.app.NotificationManager) home.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        shadowOf(manager).getNotification(100).contentIntent.send();
        AppHost.settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.cmcm.notification.NotificationCommonAct.class.getName(), opened.getComponent().getClassName());
        Activity tapped = org.robolectric.Robolectric.buildActivity(com.cmcm.notification.NotificationCommonAct.class, opened).setup().get();
        Activity next = agree(tapped);
        assertEquals(com.cmcm.market.NewActivityHomePage.class, next.getClass());
    }

    @Test
    public void customerServiceOpensItsChatAfterAFailedSignIn() throws Exception {
        com.cmcm.user.login.presenter.AbstractLoginRunner.logout(); // no account left by an earlier test of this process
        agree(AppHost.start());
        Activity login = AppHost.start();
        SignInSteps.tapBottomIcon(login, 0);
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.rl_container));
        Activity chat = AppHost.follow(login);
        assertEquals(com.cmcm.qiyu.QiyuWebViewActivity.class, chat.getClass());
        String url = shadowOf(webView(chat)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(com.cmcm.qiyu.QiyuService.serviceUrl) && url.endsWith("&groupid=397629492"));
    }

    @Test
    public void customerServiceChatLoadsNoOtherSite() throws Exception {
        com.cmcm.user.login.presenter.AbstractLoginRunner.logout();
        agree(AppHost.start());
        Activity login = AppHost.start();
        SignInSteps.tapBottomIcon(login, 0);
        AppHost.tap(ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.rl_container));
        WebView chat = webView(AppHost.follow(login));
        // The chat's page has the app's bridge: a link of its own site loads there, another site's doesn't.
        String page = com.cmcm.qiyu.QiyuService.serviceUrl + "&page=faq";
        shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, page);
        shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, "https://www.example.org/");
        assertEquals(page, shadowOf(chat).getLastLoadedUrl());
    }

    /** Taps agree if the app asks for the usage agreement over the activity (once per process here), then follows where the app goes. */
    static Activity agree(Activity on) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof com.cmcm.cmlive.activity.dialog.UsageAgreeDialog && dialog.isShowing()) {
            return AppHost.click(on, "agree_tv");
        }
        return AppHost.follow(on);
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
