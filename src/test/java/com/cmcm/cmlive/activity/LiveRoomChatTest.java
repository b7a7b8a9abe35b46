package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.calvatra.imutil.IMManager;
import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.R;
import com.torrovex.cmvideo.chat.event.ReceiveMsgEvent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AppServer;

/** A viewer in a live room of the server's seed: the chat, the host's card and follow. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomChatTest {

    /** Signed in as seed user Tomas (10002), the room of Mira's live 20001 opens. */
    static Fragment openMirasLive() throws Exception {
        return open("20001", "rtmp://127.0.0.1/live/20001");
    }

    static Fragment open(String vid, String source) throws Exception {
        AccountInfo account = new AccountInfo();
        account.userId = "10002";
        account.nickname = "Tomas";
        account.loginType = new ILoginRunner.LOGIN_TYPE(102);
        account.createTime = 12;
        AccountManager.getInstance().setCurrentAccount(account);
        // Signed in as the app's sign-in ends: the server's session, then IM.
        AppServer.get().state().user("10002").put("token", "session-10002");
        SessionManager.getInstance().setToken("session-10002");
        IMManager.instance().onUserLogin();
        for (int i = 0; i < 40 && !IMManager.instance().isAuthorized(); i++) {
            AppHost.settle();
        }
        JSONObject live = new JSONObject(AppServer.get().state().find("lives", "vid", vid).toString());
        live.put("videosource", source);
        Application app = RuntimeEnvironment.getApplication();
        CMVideoPlayerFragment.launch(app, VideoDataInfo.fromJson(live), null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CMVideoPlayerActivity activity = Robolectric.buildActivity(CMVideoPlayerActivity.class, intent).setup().get();
        AppHost.settle();
        CMVideoPlayerFragment page = activity.currentFragment;
        return page.getChildFragmentManager().findFragmentById(page.chatContainer.getId());
    }

    @After
    public void signOut() {
        IMManager.instance().onUserLogout();
    }

    /** Shown in the room's chat list: the texts of its messages. */
    static String chatShown(Fragment room) {
        RecyclerView list = room.getView().findViewById(R.id.scrollView_linearlayout);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.message_content);
            shown.append(text != null ? text.getText() + "\n" : "");
        }
        return shown.toString();
    }

    @Test
    public void aViewerSendsChatThatTheRoomShows() throws Exception {
        Fragment room = openMirasLive();
        assertTrue(ShadowCMIMCore.roomMembers("20001").contains("10002"));
        AppHost.click(room.getActivity(), "layout_chat");
        AppHost.type(room.getActivity(), "emoji_input_view", "Lovely song");
        AppHost.click(room.getActivity(), "send_button");
        AppHost.settle();
        assertTrue(AppHost.screen(room.getActivity()), chatShown(room).contains("Lovely song"));
    }

    @Test
    public void theViewerFollowsTheRoomsHost() throws Exception {
        // Tomas doesn't follow Mira yet.
        JSONArray follows = AppServer.get().state().list("follows");
        for (int i = follows.length() - 1; i >= 0; i--) {
            if (follows.getJSONObject(i).getString("uid").equals("10002") && follows.getJSONObject(i).getString("fuid").equals("10001")) {
                follows.remove(i);
            }
        }
        Fragment room = openMirasLive();
        // The room takes the follow guide's words (seed "follow_guide_words") to remind him with.
        assertEquals(java.util.Arrays.asList("Follow me so you never miss a live!", "Enjoying the live? Follow to see the next one."),
                com.cmcm.user.follow.manager.FollowRemindManager.getInstance().candidates);
        AppHost.click(room.getActivity(), "txt_invite");
        AppHost.settle();
        JSONObject follow = follows.getJSONObject(follows.length() - 1);
        assertEquals("10002", follow.getString("uid"));
        assertEquals("10001", follow.getString("fuid"));
    }

    @Test
    public void aLiveItsHostEndedOpensOnItsEndPage() throws Exception {
        Fragment end = open("20004", "");
        assertTrue(String.valueOf(end), end instanceof com.cmcm.cmlive.activity.fragment.WatchVideoEndFragment);
        assertTrue(end.getView().isShown());
        assertTrue(AppHost.view(end.getActivity(), "img_close").getWidth() > 0);
    }

    @Test
    public void aViewerIsCountedInTheRoomAndSeesItsChat() throws Exception {
        Fragment room = openMirasLive();
        // The count report went out, as the room's speaking rights come with its answer.
        JSONArray viewers = AppServer.get().state().find("lives", "vid", "20001").getJSONArray("viewers");
        assertEquals("10002", viewers.getString(0));

        EventBus.getDefault().post(new ReceiveMsgEvent("20001", new ChatMsgContent("Aiko", "", "Hello Mira", "10003")));
        AppHost.settle();
        assertTrue(AppHost.screen(room.getActivity()), chatShown(room).contains("Hello Mira"));
    }
    @Test
    public void theGiftPanelsBagTabListsTheGiftsTheViewerHolds() throws Exception {
        Fragment room = openMirasLive();
        AppHost.click(room.getActivity(), "gift_icon");
        // The bag tab, the panel's first: Tomas holds three Hearts (10 coins each) in his bag.
        android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) AppHost.view(room.getActivity(), "gift_tabs")).getChildAt(0);
        AppHost.tap(tabs.getChildAt(0));
        AppHost.settle();
        android.view.View heart = AppHost.view(room.getActivity(), "gift_cnt");
        assertEquals("3", ((TextView) heart).getText().toString());
        // The Hearts' cell lies inside the list on the screen, wholly shown: half the list across (two to a row), a cell's height.
        android.view.View cell = (android.view.View) heart.getParent();
        android.view.View list = cell;
        while (list.getId() != R.id.gift_view_pager) {
            list = (android.view.View) list.getParent();
        }
        android.graphics.Rect in = new android.graphics.Rect();
        android.graphics.Rect at = new android.graphics.Rect();
        assertTrue(AppHost.screen(room.getActivity()), list.getGlobalVisibleRect(in) && cell.getGlobalVisibleRect(at) && in.contains(at));
        assertEquals(list.getWidth() / 2, at.width());
        assertEquals(com.torrovex.cmvideo.chat.gift_v2.GiftUtils.getGiftHeight(), at.height());
        // A finger on it chooses the Hearts: the panel shows the experience they give (+10, their coins).
        AppHost.tap(cell);
        assertEquals("+10", ((TextView) AppHost.view(room.getActivity(), "gift_exp_progress")).getText().toString());
    }

    /** A shown view the room makes clickable: its word (its text, a child's, a description or an image). */
    static String word(android.view.View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            return ((TextView) v).getText().toString();
        }
        if (v.getContentDescription() != null
                || v instanceof android.widget.ImageView && (((android.widget.ImageView) v).getDrawable() != null || v.getBackground() != null)) {
            return String.valueOf(v.getContentDescription());
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            String w = word(((android.view.ViewGroup) v).getChildAt(i));
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    static void controls(android.view.View v, java.util.List<android.view.View> out) {
        // A constraint helper (a Group) draws nothing and takes no touch: it is no control.
        if (v.isShown() && v.hasOnClickListeners() && !(v instanceof android.support.constraint.ConstraintHelper)) {
            out.add(v);
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            controls(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Each shown view the room makes clickable (its touch layer aside) has a size and a word. */
    static void assertControlsHaveASizeAndAWord(Fragment room) {
        assertControlsHaveASizeAndAWord(room.getView());
    }

    /** The same for a screen's part (a page's decor, a list's row). */
    public static void assertControlsHaveASizeAndAWord(android.view.View root) {
        java.util.List<android.view.View> shown = new java.util.ArrayList<>();
        controls(root, shown);
        for (android.view.View v : shown) {
            if (v != root && v.getId() != R.id.chat_fragment_layout) {
                String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
                assertTrue(name + " " + v.getWidth() + "x" + v.getHeight() + " " + word(v), v.getHeight() > 0 && v.getWidth() > 0 && word(v) != null);
            }
        }
    }

    @Test
    public void theWatchRoomsControlsHaveASizeAndAWordAndTheHostsRowLiesApart() throws Exception {
        Fragment room = openMirasLive();
        assertControlsHaveASizeAndAWord(room);
        // The host's head, card, follow and the contributions lie apart.
        String[] ids = {"img_user_head", "user_title", "txt_invite", "img_invite", "kcoin_container"};
        for (int i = 0; i < ids.length; i++) {
            for (int j = i + 1; j < ids.length; j++) {
                android.graphics.Rect a = new android.graphics.Rect();
                android.graphics.Rect b = new android.graphics.Rect();
                AppHost.view(room.getActivity(), ids[i]).getGlobalVisibleRect(a);
                AppHost.view(room.getActivity(), ids[j]).getGlobalVisibleRect(b);
                assertTrue(ids[i] + " " + ids[j], !android.graphics.Rect.intersects(a, b));
            }
        }
    }
}
