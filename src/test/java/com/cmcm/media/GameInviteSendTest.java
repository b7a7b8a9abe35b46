package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.find;
import static com.cmcm.media.MediaJobsTest.signedInStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** Game invites between mutual friends in the letter chat (one a class: the sender starts from a first start's agreement). */
@RunWith(RobolectricTestRunner.class)
public class GameInviteSendTest {

    @Test
    public void aGameInviteFromTheLetterChatReachesTheFriend() throws Exception {
        grantStorage();
        // A first start where the user gives the usage agreement, then the signed-in start, which
        // fetches the config.
        com.cmcm.user.login.SignInSteps.startAndAgree();
        Activity home = signedInStart();
        for (int i = 0; i < 20 && !com.cmcm.util.CloudConfigDefine.isMessageH5GameOn(); i++) {
            AppHost.settle();
        }
        // Mira opens the chat with Tomas (a mutual friend), then its games.
        Activity chat = openChatWithTomas(home);
        AppHost.click(chat, "iv_game");
        AppHost.settle();
        android.view.View game = find(chat.getWindow().getDecorView(), "Four in a row");
        AppHost.tap(((android.view.View) game.getParent()));
        AppHost.settle();
        org.json.JSONArray invites = AppServer.get().state().list("game_invites");
        assertEquals(1, invites.length());
        assertEquals("41002", invites.getJSONObject(0).getString("game_id"));
        assertEquals("10002", invites.getJSONObject(0).getString("friend_uid"));
    }

    @Test
    public void aFriendsGameInviteShowsInTheOpenChatAndOpensTheGameWhenAccepted() throws Exception {
        grantStorage();
        Activity home = signedInStart();
        // The account's creation time, which the sign-in saves, and the sign-in to IM, as it ends.
        com.cmcm.user.account.AccountManager.getInstance().getCurrentAccount().createTime = 12;
        com.calvatra.imutil.IMManager.instance().onUserLogin();
        for (int i = 0; i < 40 && !com.calvatra.imutil.IMManager.instance().isAuthorized(); i++) {
            AppHost.settle();
        }
        Activity chat = openChatWithTomas(home);
        // Tomas's app invites Mira (a mutual friend) to a game.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(AppServer.get().url() + "/gameHub/inviteFriendPlayGame").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("tuid=10002&game_id=41002&friend_uid=10001&timestamp=" + System.currentTimeMillis()).getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        // The user scrolls the chat to the invite: its game, with the button to accept, once its row is bound as received.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview");
        for (int i = 0; i < 10 && !AppHost.screen(chat).contains("Message game accept"); i++) {
            AppHost.settle();
            list.scrollToPosition(i % Math.max(1, list.getAdapter().getItemCount()));
        }
        assertEquals("Four in a row", ((android.widget.TextView) AppHost.view(chat, "tv_title")).getText().toString());
        assertTrue(AppHost.view(chat, "game_state").isShown());
        // Mira accepts (the camera and microphone allowed, as the game's permission screen asks):
        // the invite is used up, the play of both begins and the game opens.
        org.robolectric.Shadows.shadowOf(chat.getApplication()).grantPermissions(com.cmcm.util.PermissionUtil.cameraMicPhonePermissions);
        // The invite's own bubble, which holds its title (the chat shows other rows beside it).
        android.view.View bubble = AppHost.view(chat, "tv_title");
        while (bubble.getId() != com.live.royal.R.id.chat_item_layout_content) {
            bubble = (android.view.View) bubble.getParent();
        }
        AppHost.tap(bubble);
        Activity game = AppHost.follow(chat);
        assertEquals("GamePlayActivity", game.getClass().getSimpleName());
        assertEquals(0, AppServer.get().state().list("game_invites").length());
        assertEquals("41002", AppServer.get().state().list("game_plays").getJSONObject(0).getString("game_id"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    static void grantStorage() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The message tab's contacts, then the row of Tomas, a mutual friend. */
    static Activity openChatWithTomas(Activity home) {
        Activity contacts = AppHost.click(AppHost.click(home, "home_tab_message"), "msg_contact");
        java.util.ArrayList<android.view.View> rows = new java.util.ArrayList<>();
        contacts.getWindow().getDecorView().findViewsWithText(rows, "Tomas", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View row = rows.get(0);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        AppHost.tap(row);
        return AppHost.follow(contacts);
    }
}
