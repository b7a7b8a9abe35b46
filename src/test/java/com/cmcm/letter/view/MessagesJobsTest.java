package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.activity.GroupQuaSetActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.AppServer;

/** The jobs of letters, contacts and families, from the start, as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class MessagesJobsTest {

    /** Signs in as the app's own completed sign-in does: the account of seed user 10001 saved. */
    static Activity startSignedIn() {
        return startSignedIn(12);
    }

    /** The saved account's level is read as its createTime. */
    static Activity startSignedIn(int level) {
        AccountInfo account = new AccountInfo();
        account.userId = "10001";
        account.nickname = "Mira";
        account.createTime = level;
        account.accessToken = "token-10001";
        account.loginType = new ILoginRunner.LOGIN_TYPE(102);
        AccountManager.getInstance().setCurrentAccount(account);
        // Mira checked in today: no check-in is offered over the home.
        AppServer.get().state().list("check_ins").put(new JSONObject(java.util.Map.of("uid", "10001",
                "day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date()))));
        return AppHost.start();
    }

    @Test
    public void inboxOpensFromTheMessageTabAndMarksAllRead() {
        Activity home = AppHost.click(startSignedIn(), "home_tab_message");
        String inbox = AppHost.screen(home);
        assertTrue(inbox, inbox.contains("msg_contact") && inbox.contains("msg_read"));
        AppHost.click(home, "msg_read");
        AppHost.click(home, "layout_mark_read");
        assertTrue(AppHost.screen(home).contains("msg_contact"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(home.getWindow().getDecorView());
    }

    @Test
    public void contactsListMutualFriendsAndSearchThem() {
        Activity home = AppHost.click(startSignedIn(), "home_tab_message");
        Activity contacts = AppHost.click(home, "msg_contact");
        assertEquals("MsgContactActivity", contacts.getClass().getSimpleName());
        assertTrue(AppHost.screen(contacts), AppHost.screen(contacts).contains("Tomas"));
        EditText search = (EditText) AppHost.view(contacts, "friend_search_content");
        search.requestFocus();
        AppHost.type(contacts, "friend_search_content", "aiko");
        assertTrue(AppHost.screen(contacts).contains("friend_search_cancel"));
        assertTrue(!AppHost.screen(contacts).contains("Tomas"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(contacts.getWindow().getDecorView());
    }

    /** Clicks the list row that shows the text, as a user taps it, and follows where the app goes. */
    /** The inbox scrolled, as the user scrolls it, until a row shows the text: her own family is kept at its top. */
    static void scrollInboxTo(Activity inbox, String text) {
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) AppHost.view(inbox, "list_msg");
        for (int i = 0; i < 10 && !AppHost.screen(inbox).contains(text); i++) {
            rows.scrollToPosition(i % Math.max(1, rows.getAdapter().getItemCount()));
            AppHost.settle();
        }
    }

    static Activity clickRow(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View row = found.get(0);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        AppHost.tap(row);
        return AppHost.follow(activity);
    }

    @Test
    public void aLetterSentFromTheChatReachesTheServer() throws Exception {
        // The user has let the app use the storage, as the chat asks before it opens.
        grantStorage();
        Activity contacts = AppHost.click(AppHost.click(startSignedIn(), "home_tab_message"), "msg_contact");
        Activity chat = clickRow(contacts, "Tomas");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        AppHost.type(chat, "toolbox_et_message", "Hello Tomas");
        AppHost.click(chat, "toolbox_btn_send");
        AppHost.settle();
        org.json.JSONObject letter = AppServer.get().state().list("letters").getJSONObject(0);
        assertEquals("10002", letter.getString("rid"));
        assertEquals("Hello Tomas", letter.getString("content"));
        assertTrue(AppHost.screen(chat), !AppHost.screen(chat).contains("toast: Letter chat send fail"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(chat.getWindow().getDecorView());
    }

    @Test
    public void aLetterFromAnotherUserShowsInTheInboxAndTheChat() throws Exception {
        Activity home = openInboxOnIm();
        // Tomas's app sends the letter to the server, which hands it on over IM.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/converse/pushConverseData").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("sid=10002&rid=10001&type=1&content=Hello+Mira".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        // The open inbox lists the new conversation once the letter is stored.
        scrollInboxTo(home, "Hello Mira");
        assertTrue(AppHost.screen(home), AppHost.screen(home).contains("Tomas") && AppHost.screen(home).contains("Hello Mira"));
        Activity chat = clickRow(home, "Tomas");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        AppHost.settle();
        // The chat opens on its newest letter.
        assertInList(chat, "Hello Mira");
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void aChatWithAContactWhoGaveNoAgeOpens() throws Exception {
        grantStorage();
        // Tomas gave no age, as a user signed up through the screens.
        AppServer.get().state().user("10002").remove("age");
        Activity chat = clickRow(AppHost.click(AppHost.click(startSignedIn(), "home_tab_message"), "msg_contact"), "Tomas");
        // The chat reads his profile and stays open.
        AppHost.settle();
        assertTrue(AppHost.screen(chat), !chat.isFinishing() && AppHost.view(chat, "toolbox_et_message").isShown());
    }

    /** The view showing the text lies inside the chat list's visible rectangle, where the user sees it. */
    static void assertInList(Activity chat, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        assertTrue(AppHost.screen(chat), !found.isEmpty() && found.get(0).isShown());
        android.graphics.Rect list = new android.graphics.Rect();
        AppHost.view(chat, "chat_listview").getGlobalVisibleRect(list);
        int[] at = new int[2];
        found.get(0).getLocationInWindow(at);
        android.graphics.Rect shown = new android.graphics.Rect(at[0], at[1], at[0] + found.get(0).getWidth(), at[1] + found.get(0).getHeight());
        assertTrue(text + " at " + shown + ", the list at " + list, list.contains(shown));
    }

    @Test
    public void aLetterReceivedWithTheTranslateSwitchOnShowsItsTranslation() throws Exception {
        Activity home = openInboxOnIm();
        // Aiko's letter, whom Mira doesn't follow; Mira's chat with her translates (its switch on, as she never turned it off).
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/converse/pushConverseData").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("sid=10003&rid=10001&type=1&content=Bom+dia".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        scrollInboxTo(home, "Users you have not follow");
        Activity strangers = clickRow(home, "Users you have not follow");
        Activity chat = clickRow(strangers, "Aiko");
        for (int i = 0; i < 10 && !AppHost.screen(chat).contains("[US] Bom dia"); i++) {
            AppHost.settle();
        }
        // Under the newest letter, the translation stand-in's answer: its text marked with Mira's language.
        assertInList(chat, "[US] Bom dia");
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    /** Scrolls the inbox through its rows (from the top again at its end), as a user does, until one shows the text. */
    static void scrollTo(Activity home, String text) {
        android.support.v7.widget.RecyclerView inbox = (android.support.v7.widget.RecyclerView) AppHost.view(home, "list_msg");
        for (int i = 0; i < 30 && !AppHost.screen(home).contains(text); i++) {
            inbox.scrollToPosition(i % Math.max(1, inbox.getAdapter().getItemCount()));
            AppHost.settle();
        }
    }

    /** Taps the view that shows the text (or the nearest clickable view around it), as a user does. */
    static Activity tap(Activity activity, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View view = found.get(0);
        while (!view.isClickable()) {
            view = (android.view.View) view.getParent();
        }
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        AppHost.tap(view);
        return AppHost.follow(activity);
    }

    /**
     * Tomas's app sends a media letter to Mira as its chat and IM client do: the letter's IM
     * message, its file uploaded, then the message with the upload's link over IM.
     */
    static void sendMediaAsTomas(com.cmcm.letter.message.rong.LetterMsg msg, java.io.File file) throws Exception {
        com.cmcm.letter.message.rong.MessageTools.fillDisplayContent(msg);
        msg.sid = "10002";
        msg.rid = "10001";
        msg.uname = "Tomas";
        msg.relation = 50008;
        msg.localTime = System.currentTimeMillis();
        msg.time = String.valueOf(msg.localTime);
        io.rong.imlib.model.MessageContent content = com.cmcm.letter.message.rong.MessageTools.toMessageContent(msg);
        String[] link = new String[1];
        com.cmcm.cmim.uploader.CMIMUploadListener listener = new com.cmcm.cmim.uploader.CMIMUploadListener() {
            @Override
            public void onCMIMUploadProgress(com.cmcm.cmim.uploader.CMIMUploaderContext context) {
            }

            @Override
            public void onCMIMUploadSuccessed(com.cmcm.cmim.uploader.CMIMUploaderContext context) {
                link[0] = context.tokenModel.data.fdl;
            }

            @Override
            public void onCMIMUploadFailed(com.cmcm.cmim.uploader.CMIMUploaderContext context, int ecode, String emsg, int rcode, String rmsg) {
                link[0] = "failed " + ecode + " " + emsg;
            }
        };
        assertEquals(0, msg.type == 5 ? com.cmcm.cmim.uploader.CMIMUploaderHelper.uploadPicture(2, file.getPath(), listener)
                : com.cmcm.cmim.uploader.CMIMUploaderHelper.uploadAudio(2, file.getPath(), listener));
        for (int i = 0; i < 10 && link[0] == null; i++) {
            AppHost.settle();
        }
        assertTrue(link[0], link[0] != null && link[0].startsWith("http"));
        io.rong.imlib.model.Message sent = io.rong.imlib.model.Message.obtain("10001", io.rong.imlib.model.Conversation.ConversationType.PRIVATE, content);
        sent.setSenderUserId("10002");
        sent.setObjectName(com.calvatra.imutil.RCMsgBridger.getRongyunMessageTypeId(content));
        com.cmcm.cmim.CMIMMsg wire = com.calvatra.imutil.RCMsgBridger.toCMIMMessage(sent, link[0], null, msg.type == 5 ? file.getPath() : null);
        com.cmcm.cmim.ShadowCMIMCore.pushToUser("10002", "10001", wire.subType, wire.getMessageType(), new String(wire.contentBytes, "UTF-8"));
    }

    /** Mira's inbox lists Tomas's letter with its text; her chat with him holds a row of the view type. */
    static Activity assertMediaLetterShown(Activity inbox, String text, int rowType) throws Exception {
        scrollInboxTo(inbox, text);
        assertTrue(AppHost.screen(inbox), AppHost.screen(inbox).contains("Tomas") && AppHost.screen(inbox).contains(text));
        Activity chat = clickRow(inbox, "Tomas");
        AppHost.settle();
        // The server keeps the file, and the chat shows the letter in its row.
        assertTrue(AppServer.get().state().list("imfiles").getJSONObject(0).has("body"));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview");
        boolean shown = false;
        for (int k = 0; k < rows.getAdapter().getItemCount(); k++) {
            shown |= rows.getAdapter().getItemViewType(k) == rowType;
        }
        assertTrue(shown);
        return chat;
    }

    @Test
    public void anImageLetterFromAnotherUserShowsInTheInboxTheChatAndTheGallery() throws Exception {
        Activity home = openInboxOnIm();
        java.io.File photo = new java.io.File(home.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.cmcm.letter.message.rong.LetterMsg msg = new com.cmcm.letter.message.rong.LetterMsg();
        msg.type = 5;
        io.rong.message.ImageMessage picked = new io.rong.message.ImageMessage();
        picked.setRemoteUri(android.net.Uri.parse(photo.getPath()));
        msg.extra1 = com.cmcm.letter.message.rong.MessageTools.buildImageExtra(picked, null, 4, 4);
        sendMediaAsTomas(msg, photo);
        Activity chat = assertMediaLetterShown(home, msg.content, 514);
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview");
        // The user scrolls to the picture's row and taps the picture.
        int at = 0;
        while (rows.getAdapter().getItemViewType(at) != 514) {
            at++;
        }
        rows.scrollToPosition(at);
        AppHost.settle();
        android.view.View picture = rows.findViewHolderForAdapterPosition(at).itemView.findViewById(com.live.royal.R.id.chat_item_layout_content);
        assertTrue(picture.getWidth() > 0 && picture.getHeight() > 0);
        AppHost.tap(picture);
        Activity gallery = AppHost.follow(chat);
        assertEquals("LetterGalleryActivity", gallery.getClass().getSimpleName());
        assertEquals(1, ((android.support.v4.view.ViewPager) AppHost.view(gallery, "viewPagerBrowser")).getAdapter().getCount());
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void aVoiceLetterFromAnotherUserShowsInTheInboxAndTheChat() throws Exception {
        Activity home = openInboxOnIm();
        java.io.File voice = new java.io.File(home.getCacheDir(), "voice.amr");
        java.nio.file.Files.write(voice.toPath(), "#!AMR\n recorded".getBytes("UTF-8"));
        com.cmcm.letter.message.rong.LetterMsg msg = new com.cmcm.letter.message.rong.LetterMsg();
        msg.type = 20;
        msg.extra1 = com.cmcm.letter.message.rong.MessageTools.buildVoiceExtra(
                io.rong.message.VoiceMessage.obtain(android.net.Uri.fromFile(voice), 3), null);
        sendMediaAsTomas(msg, voice);
        Activity chat = assertMediaLetterShown(home, msg.content, 516);
        // The user taps the voice row: it plays the file the app saved from the letter's bytes.
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview");
        int at = 0;
        while (rows.getAdapter().getItemViewType(at) != 516) {
            at++;
        }
        rows.scrollToPosition(at);
        AppHost.settle();
        android.view.View row = rows.findViewHolderForAdapterPosition(at).itemView;
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(row);
        // The device's player plays any file it is given, a clip of 3 s.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        AppHost.tap(row.findViewById(com.live.royal.R.id.rl_audio_box));
        AppHost.settle();
        android.media.MediaPlayer player = com.cmcm.letter.util.AudioPlyerUtil.getInstance().player;
        String path = com.cmcm.letter.util.AudioPlyerUtil.getInstance().currentPath;
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(path), org.robolectric.Shadows.shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        java.io.File saved = new java.io.File(android.net.Uri.parse(path).getPath());
        assertTrue(path, !saved.equals(voice));
        assertEquals("#!AMR\n recorded", new String(java.nio.file.Files.readAllBytes(saved.toPath()), "UTF-8"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    /** The user has let the app use the storage. */
    static void grantStorage() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Signed in, on IM, on the message tab. */
    static Activity openInboxOnIm() throws Exception {
        grantStorage();
        Activity home = startSignedIn();
        awaitIm();
        return AppHost.click(home, "home_tab_message");
    }

    /** The app signed the saved account in to IM at its start (SavedAccountApp): until IM has taken it. */
    static void awaitIm() {
        for (int i = 0; i < 40 && !com.calvatra.imutil.IMManager.instance().isAuthorized(); i++) {
            AppHost.settle();
        }
    }

    /** The me tab, scrolled down to its entry grid, then the entry of that word. */
    static Activity openMeEntry(Activity home, String word) {
        Activity me = AppHost.click(home, "me_page");
        AppHost.settle();
        ((android.widget.ListView) me.findViewById(android.R.id.list)).setSelection(1);
        AppHost.settle();
        return tap(me, word);
    }

    /** The me tab's "My fam" entry. */
    static Activity openMyFamilies(Activity home) {
        Activity families = openMeEntry(home, "My fam");
        for (int i = 0; i < 10 && !AppHost.screen(families).contains("Night singers"); i++) {
            AppHost.settle();
        }
        return families;
    }

    @Test
    public void myFamiliesListTheFamiliesTheUserIsIn() {
        Activity families = openMyFamilies(startSignedIn());
        assertEquals("MyFamAct", families.getClass().getSimpleName());
        assertTrue(AppHost.screen(families), AppHost.screen(families).contains("Night singers"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(families.getWindow().getDecorView());
    }

    @Test
    public void aFamilyMessageReachesTheMembersAndShowsInTheFamilyChat() throws Exception {
        grantStorage();
        Activity home = startSignedIn();
        awaitIm();
        Activity families = openMyFamilies(home);
        // Tomas's app sends a text to the family, as its chat builds it; IM hands it to the members.
        com.cmcm.letter.message.rong.GroupMsg msg = new com.cmcm.letter.message.rong.GroupMsg();
        msg.type = 1048577;
        msg.sid = "10002";
        msg.uname = "Tomas";
        msg.gid = "30001";
        msg.rid = "30001";
        msg.gname = "Night singers";
        msg.content = "Hi family";
        msg.localTime = System.currentTimeMillis();
        msg.time = String.valueOf(msg.localTime);
        com.cmcm.letter.message.rong.GroupTxtMsgContent content = new com.cmcm.letter.message.rong.GroupTxtMsgContent();
        content.setGroupMsg(msg);
        com.cmcm.cmim.ShadowCMIMCore.pushToGroup("10002", "30001", content);
        AppHost.settle();
        Activity chat = tap(families, "Night singers");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        AppHost.settle();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview");
        for (int i = 0; i < rows.getAdapter().getItemCount() && !AppHost.screen(chat).contains("Hi family"); i++) {
            rows.scrollToPosition(i);
            AppHost.settle();
        }
        assertTrue(AppHost.screen(chat), AppHost.screen(chat).contains("Hi family"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void joinPolicyIsSentToTheServer() throws Exception {
        Activity home = startSignedIn();
        GroupDetailBo group = GroupDetailBo.fromJson(AppServer.get().state().find("groups", "gid", "30001"));
        GroupQuaSetActivity.launch(home, group);
        Activity policy = AppHost.follow(home);
        AppHost.click(policy, "btn_none");
        AppHost.settle();
        assertEquals("2", AppServer.get().state().find("groups", "gid", "30001").optString("invitepolicy"));
    }

    @Test
    public void aMemberWhoIsNoAdminCannotChangeTheJoinPolicy() throws Exception {
        Activity home = startSignedIn();
        AppServer.get().state().find("groups", "gid", "30001").put("uidowner", "10002");
        GroupDetailBo group = GroupDetailBo.fromJson(AppServer.get().state().find("groups", "gid", "30001"));
        GroupQuaSetActivity.launch(home, group);
        Activity policy = AppHost.follow(home);
        AppHost.click(policy, "btn_none");
        AppHost.settle();
        assertEquals("0", AppServer.get().state().find("groups", "gid", "30001").optString("invitepolicy"));
        // The refused change is taken back on the page, and the user is told.
        assertEquals(android.view.View.VISIBLE, AppHost.view(policy, "img_all").getVisibility());
        assertEquals(android.view.View.GONE, AppHost.view(policy, "img_none").getVisibility());
        assertTrue(AppHost.screen(policy), AppHost.screen(policy).contains("toast:"));
    }

    @Test
    public void chatSettingsPutTheOtherUserOnTheBlacklist() throws Exception {
        grantStorage();
        Activity contacts = AppHost.click(AppHost.click(startSignedIn(), "home_tab_message"), "msg_contact");
        Activity settings = AppHost.click(clickRow(contacts, "Tomas"), "letter_chat_setup");
        assertEquals("MsgSetActivity", settings.getClass().getSimpleName());
        assertTrue(AppHost.screen(settings), AppHost.screen(settings).contains("msg_set_username: Tomas"));
        AppHost.click(settings, "msg_set_block");
        AppHost.click(settings, "id_select_black");
        AppHost.click(settings, "blockade_positive");
        JSONObject entry = AppServer.get().state().find("blacklist", "blackuid", "10002");
        assertEquals("10001", entry.getString("hostid"));
        assertTrue(AppHost.screen(settings), AppHost.screen(settings).contains("msg_set_block: Remove block list"));
    }

    @Test
    public void theBlacklistFromTheSettingsListsAndUnblocksAUser() throws Exception {
        Activity home = startSignedIn();
        AppServer.get().state().list("blacklist").put(new JSONObject().put("hostid", "10001").put("blackuid", "10002"));
        Activity blacklist = AppHost.click(AppHost.click(AppHost.click(home, "me_page"), "personal_settings_img"), "item_black_list");
        assertEquals("BlacklistActivity", blacklist.getClass().getSimpleName());
        assertTrue(AppHost.screen(blacklist), AppHost.screen(blacklist).contains("nameTv: Tomas"));
        AppHost.click(blacklist, "deleteBtn");
        android.view.View confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.deleteBtn);
        assertTrue(confirm.getWidth() > 0 && confirm.getHeight() > 0);
        AppHost.tap(confirm);
        AppHost.settle();
        assertEquals(null, AppServer.get().state().find("blacklist", "blackuid", "10002"));
        assertTrue(AppHost.screen(blacklist), !AppHost.screen(blacklist).contains("nameTv: Tomas"));
    }

    @Test
    public void theBanListListsAMutedUserAndLiftsTheMute() throws Exception {
        Activity home = startSignedIn();
        AppServer.get().state().user("10001").put("muted", new org.json.JSONArray().put("10002"));
        Activity blacklist = AppHost.click(AppHost.click(AppHost.click(home, "me_page"), "personal_settings_img"), "item_black_list");
        tap(blacklist, "Banner title");
        for (int i = 0; i < 10 && !AppHost.screen(blacklist).contains("nameTv: Tomas"); i++) {
            AppHost.settle();
        }
        assertTrue(AppHost.screen(blacklist), AppHost.screen(blacklist).contains("nameTv: Tomas"));
        tap(blacklist, "Banner btn");
        android.view.View confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.deleteBtn);
        assertTrue(confirm.getWidth() > 0 && confirm.getHeight() > 0);
        AppHost.tap(confirm);
        AppHost.settle();
        assertEquals(0, AppServer.get().state().user("10001").getJSONArray("muted").length());
        assertTrue(AppHost.screen(blacklist), !AppHost.screen(blacklist).contains("nameTv: Tomas"));
    }

    /** Mira's contacts, with her chat with Tomas opened from them, then its settings. */
    static Activity openChatSettings(Activity contacts) {
        grantStorage();
        return AppHost.click(clickRow(contacts, "Tomas"), "letter_chat_setup");
    }

    static Activity openContacts() {
        return AppHost.click(AppHost.click(startSignedIn(), "home_tab_message"), "msg_contact");
    }

    @Test
    public void chatSettingsTurnTranslationOffForTheChat() throws Exception {
        Activity contacts = openContacts();
        AppHost.click(openChatSettings(contacts), "msg_set_trans");
        AppHost.settle();
        assertEquals(1, AppServer.get().state().find("translate_prefs", "tid", "10002").getInt("status"));
        // The chat, opened again, reads it back from the server and shows it in its settings.
        Activity again = openChatSettings(contacts);
        assertEquals(com.live.royal.R.drawable.check_off,
                org.robolectric.Shadows.shadowOf(((android.widget.ImageView) AppHost.view(again, "msg_set_trans")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chatSettingsMuteTheChatsNotices() throws Exception {
        Activity settings = openChatSettings(openContacts());
        AppHost.click(settings, "msg_set_switch");
        AppHost.settle();
        assertTrue(AppServer.get().state().user("10001").getJSONArray("notice_off").toString().contains("10002"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(settings.getWindow().getDecorView());
    }

    @Test
    public void chatSettingsReportTheOtherUser() throws Exception {
        Activity settings = openChatSettings(openContacts());
        AppHost.click(settings, "msg_set_report");
        AppHost.click(settings, "id_select_spam");
        AppHost.settle();
        JSONObject report = AppServer.get().state().list("private_reports").getJSONObject(0);
        assertEquals("10002", report.getString("ruid"));
        assertEquals("Spam", report.getString("report_reason"));
        assertEquals("10002", AppServer.get().state().find("user_reports", "from_uid", "10001").getString("uid"));
        assertTrue(AppHost.screen(settings), AppHost.screen(settings).contains("toast: Report submit"));
    }

    @Test
    public void chatSettingsClearTheChatHistory() throws Exception {
        grantStorage();
        Activity contacts = openContacts();
        Activity chat = clickRow(contacts, "Tomas");
        AppHost.type(chat, "toolbox_et_message", "Hello Tomas");
        AppHost.click(chat, "toolbox_btn_send");
        AppHost.settle();
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview");
        for (int i = 0; i < rows.getAdapter().getItemCount() && !AppHost.screen(chat).contains("Hello Tomas"); i++) {
            rows.scrollToPosition(i);
            AppHost.settle();
        }
        assertTrue(AppHost.screen(chat), AppHost.screen(chat).contains("Hello Tomas"));
        Activity settings = AppHost.click(chat, "letter_chat_setup");
        AppHost.click(settings, "msg_set_clear");
        AppHost.click(settings, "id_select_clear");
        AppHost.settle();
        assertTrue(AppHost.screen(settings), AppHost.screen(settings).contains("toast: History deleted"));
        // The chat, opened again, holds no letters.
        Activity again = clickRow(contacts, "Tomas");
        AppHost.settle();
        rows = (android.support.v7.widget.RecyclerView) AppHost.view(again, "chat_listview");
        for (int i = 0; i < rows.getAdapter().getItemCount() && !AppHost.screen(again).contains("Hello Tomas"); i++) {
            rows.scrollToPosition(i);
            AppHost.settle();
        }
        assertTrue(AppHost.screen(again), !AppHost.screen(again).contains("Hello Tomas"));
    }

    @Test
    public void aCommentOnTheUsersMomentShowsInTheInboxAndItsNotices() throws Exception {
        grantStorage();
        // Mira has posted a moment.
        AppServer.get().state().list("feeds").put(new JSONObject().put("feed_id", "30013").put("uid", "10001")
                .put("type", "SHORT_VIDEO").put("sid", "31003").put("text", "Evening warm-up").put("path", "/video/file/31003.mp4")
                .put("videocapture", "").put("watchnumber", "0").put("add_time", "1700000200"));
        Activity home = startSignedIn();
        awaitIm();
        home = AppHost.click(home, "home_tab_message");
        // Aiko's app comments on it; the server tells Mira over IM.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/comment/add").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("tuid=10003&feed_id=30013&content=Nice+chords".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        scrollTo(home, "txt_name: Moment");
        assertTrue(AppHost.screen(home), AppHost.screen(home).contains("txt_name: Moment"));
        Activity notices = clickRow(home, "Moment");
        for (int i = 0; i < 10 && !AppHost.screen(notices).contains("Nice chords"); i++) {
            AppHost.settle();
        }
        assertEquals("LetterNoticeActivity", notices.getClass().getSimpleName());
        assertTrue(AppHost.screen(notices), AppHost.screen(notices).contains("Aiko") && AppHost.screen(notices).contains("Nice chords"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(notices.getWindow().getDecorView());
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void aNewFollowersNoticeIsListedUnderItsEntry() throws Exception {
        Activity home = openInboxOnIm();
        // Aiko, with her picture, follows Mira (anew) from her app; the server tells Mira over IM,
        // as a follow letter.
        AppServer.get().state().user("10003").put("face", AppServer.get().url() + "/face/10003.png");
        AppServer.get().state().list("follows").remove(2);
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/follow/following").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("tuid=10003&open_id=10001".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        scrollTo(home, "Live me official");
        Activity pending = clickRow(home, "Live me official");
        for (int i = 0; i < 10 && !AppHost.screen(pending).contains("Aiko"); i++) {
            AppHost.settle();
        }
        assertEquals("SysMsgActivity", pending.getClass().getSimpleName());
        assertTrue(AppHost.screen(pending), AppHost.screen(pending).contains("Aiko"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(pending.getWindow().getDecorView());
    }

    @Test
    public void visitorsOfTheProfileAreListedFromTheMeTab() throws Exception {
        AppServer.get().state().user("10001").put("level", "60");
        Activity home = startSignedIn(60);
        // Aiko's app opens Mira's profile.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/home/getprofile?tuid=10003&userid=10001").openConnection();
        assertEquals(200, get.getResponseCode());
        Activity visitors = openMeEntry(home, "Live visitor");
        for (int i = 0; i < 10 && !AppHost.screen(visitors).contains("Aiko"); i++) {
            AppHost.settle();
        }
        assertEquals("MsgVisitListActivity", visitors.getClass().getSimpleName());
        assertTrue(AppHost.screen(visitors), AppHost.screen(visitors).contains("Aiko"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(visitors.getWindow().getDecorView());
    }

    @Test
    public void familyInfoOpensFromTheFamilyChatAndListsItsMembers() throws Exception {
        grantStorage();
        Activity chat = tap(openMyFamilies(startSignedIn()), "Night singers");
        Activity info = AppHost.click(chat, "letter_chat_group_setup");
        assertEquals("GroupInfoActivity", info.getClass().getSimpleName());
        assertTrue(AppHost.screen(info), AppHost.screen(info).contains("txt_fam_name: Night singers"));
        // The user scrolls past the family's picture and name to its members' row.
        for (int i = 0; i < 10 && !AppHost.screen(info).contains("txt_info_member_num: 2"); i++) {
            ((android.widget.ListView) AppHost.view(info, "group_info_list")).setSelection(2);
            AppHost.settle();
        }
        assertTrue(AppHost.screen(info), AppHost.screen(info).contains("txt_info_member_num: 2"));
        Activity members = AppHost.click(info, "layout_info_member");
        for (int i = 0; i < 10 && !AppHost.screen(members).contains("Tomas"); i++) {
            ((com.handmark.pulltorefresh.library.PullToRefreshListView) AppHost.view(members, "group_momber_listview")).getRefreshableView().setSelection(i);
            AppHost.settle();
        }
        assertEquals("GroupMemeberListActivity", members.getClass().getSimpleName());
        assertTrue(AppHost.screen(members), AppHost.screen(members).contains("Tomas"));
    }

    @Test
    public void theOwnerRenamesTheFamilyFromItsInfo() throws Exception {
        grantStorage();
        Activity info = AppHost.click(tap(openMyFamilies(startSignedIn()), "Night singers"), "letter_chat_group_setup");
        Activity edit = AppHost.click(info, "group_info_edit");
        assertEquals("GroupInfoEditActivity", edit.getClass().getSimpleName());
        AppHost.type(edit, "edit_group_name", "Night owls");
        AppHost.click(edit, "group_edit_save");
        AppHost.settle();
        assertEquals("Night owls", AppServer.get().state().find("groups", "gid", "30001").getString("name"));
    }

    @Test
    public void theUserAppliesToJoinARecommendedFamily() throws Exception {
        // Tomas's family, which Mira is not in.
        AppServer.get().state().list("groups").put(new JSONObject().put("gid", "30002").put("name", "Guitar club")
                .put("desc", "Chords and talk").put("uidowner", "10002").put("avatar", "").put("invitepolicy", "0").put("level", 1)
                .put("mbrlmt", 100).put("members", new org.json.JSONArray().put("10002")).put("admins", new org.json.JSONArray())
                .put("tags", new org.json.JSONArray()));
        Activity families = openMyFamilies(startSignedIn());
        // The user scrolls down to the recommended families.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) AppHost.view(families, "my_fam_list");
        for (int i = 0; i < 10 && !AppHost.screen(families).contains("Guitar club"); i++) {
            list.scrollToPosition(Math.min(i, list.getAdapter().getItemCount() - 1));
            AppHost.settle();
        }
        Activity info = tap(families, "Guitar club");
        assertEquals("GroupInfoActivity", info.getClass().getSimpleName());
        Activity apply = AppHost.click(info, "group_info_dismiss");
        assertEquals("GroupApplyActivity", apply.getClass().getSimpleName());
        AppHost.type(apply, "apply_group_edit", "I play too");
        AppHost.click(apply, "apply_group_submit");
        AppHost.settle();
        JSONObject request = AppServer.get().state().list("join_requests").getJSONObject(0);
        assertEquals("30002", request.getString("gid"));
        assertEquals("10001", request.getString("uid"));
        assertEquals("I play too", request.getString("comment"));
        assertTrue(AppHost.screen(apply), AppHost.screen(apply).contains("toast: Group apply ok"));
    }

    @Test
    public void anAtSignInTheFamilyChatOpensTheMemberPicker() throws Exception {
        grantStorage();
        Activity chat = tap(openMyFamilies(startSignedIn()), "Night singers");
        // The user types "@" into the message box.
        ((EditText) AppHost.view(chat, "toolbox_et_message")).append("@");
        Activity picker = AppHost.follow(chat);
        for (int i = 0; i < 10 && !AppHost.screen(picker).contains("Tomas"); i++) {
            AppHost.settle();
        }
        assertEquals("GroupAtMemberActivity", picker.getClass().getSimpleName());
        assertTrue(AppHost.screen(picker), AppHost.screen(picker).contains("Tomas"));
    }

    @Test
    public void theFamilyTagsAreListedFromTheFamilyInfo() throws Exception {
        grantStorage();
        Activity info = AppHost.click(tap(openMyFamilies(startSignedIn()), "Night singers"), "letter_chat_group_setup");
        // The user scrolls down to the family's tag row and taps it.
        android.widget.ListView rows = (android.widget.ListView) AppHost.view(info, "group_info_list");
        for (int i = 0; i < rows.getCount() && !AppHost.screen(info).contains("layout_info_name: Group tag null"); i++) {
            rows.setSelection(i);
            AppHost.settle();
        }
        Activity tags = tap(info, "Group tag null");
        for (int i = 0; i < 10 && !AppHost.screen(tags).contains("Music"); i++) {
            AppHost.settle();
        }
        assertEquals("GroupTagAct", tags.getClass().getSimpleName());
        assertTrue(AppHost.screen(tags), AppHost.screen(tags).contains("Music") && AppHost.screen(tags).contains("Art"));
        // A tap on a tag family's row opens it to its tags.
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) AppHost.view(tags, "group_tag_list");
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        list.findViewsWithText(found, "Music", android.view.View.FIND_VIEWS_WITH_TEXT);
        int at = list.getPositionForView(found.get(0));
        list.performItemClick(found.get(0), at, list.getItemIdAtPosition(at));
        AppHost.settle();
        assertTrue(AppHost.screen(tags), AppHost.screen(tags).contains("group_tag_child_name: Singing"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(tags.getWindow().getDecorView());
    }

    @Test
    public void whoSharedTheUsersLiveIsListedFromItsLink() throws Exception {
        // Aiko's app shares Mira's live; Mira opens the share list from its app link.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/live/sharedone?videoid=20001&userid=10003").openConnection();
        assertEquals(200, get.getResponseCode());
        Activity shares = com.cmcm.user.HomeDeepLinksTest.startFromLink("10001", "cmlive://openapp/page_16");
        for (int i = 0; i < 10 && !AppHost.screen(shares).contains("Aiko"); i++) {
            AppHost.settle();
        }
        assertEquals("MsgVisitListActivity", shares.getClass().getSimpleName());
        assertTrue(AppHost.screen(shares), AppHost.screen(shares).contains("Aiko"));
    }

    @Test
    public void aGiftIsSentFromTheChatsGiftChooser() throws Exception {
        grantStorage();
        Activity home = startSignedIn();
        awaitIm();
        Activity chat = clickRow(AppHost.click(AppHost.click(home, "home_tab_message"), "msg_contact"), "Tomas");
        AppHost.click(chat, "iv_gift");
        for (int i = 0; i < 10 && !AppHost.screen(chat).contains("Rose"); i++) {
            AppHost.settle();
        }
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, "Rose", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View rose = found.get(0);
        while (!(rose.getParent() instanceof android.widget.AbsListView)) {
            rose = (android.view.View) rose.getParent();
        }
        android.widget.AbsListView gifts = (android.widget.AbsListView) rose.getParent();
        gifts.performItemClick(rose, gifts.getPositionForView(rose), 0);
        for (int i = 0; i < 10 && AppServer.get().state().user("10001").getInt("gold") == 5000; i++) {
            AppHost.settle();
        }
        assertEquals(4999, AppServer.get().state().user("10001").getInt("gold"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }
}
