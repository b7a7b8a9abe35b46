package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.SignInSteps;
import com.cmcm.user.personal.MePageTest;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A letter to a user who signed up through the screens, from someone she doesn't follow (one sign-up a class: the app's singletons stay). */
@RunWith(RobolectricTestRunner.class)
public class UnfollowedLetterTest {

    @Test
    public void aNewUsersLetterFromSomeoneNotFollowedIsFoldedOpensAndIsAnswered() throws Exception {
        SignInSteps.device();
        MessagesJobsTest.grantStorage();
        // Lena signs up by e-mail, skips the follow guide and closes the check-in.
        Activity home = MePageTest.skipGuide(SignInSteps.signUpByEmail("lena.ostrova@mail.example", "LenaOstrova"));
        String lena = AccountManager.getInstance().getUserId();
        Activity inbox = AppHost.click(home, "home_tab_message");
        // Mira, whom she doesn't follow, writes to her; the server hands it on over IM.
        AccountSwitchLettersTest.letterFromMira(inbox, lena, "Willkommen Lena!");
        MessagesJobsTest.scrollTo(inbox, "Users you have not follow");
        assertTrue(AppHost.screen(inbox), AppHost.screen(inbox).contains("Users you have not follow") && !AppHost.screen(inbox).contains("Mira"));
        Activity folded = MessagesJobsTest.clickRow(inbox, "Users you have not follow");
        for (int i = 0; i < 10 && !AppHost.screen(folded).contains("Willkommen Lena!"); i++) {
            AppHost.settle();
        }
        assertEquals("UnFolMsgActivity", folded.getClass().getSimpleName());
        assertTrue(AppHost.screen(folded), AppHost.screen(folded).contains("Mira") && AppHost.screen(folded).contains("Willkommen Lena!"));
        Activity chat = MessagesJobsTest.clickRow(folded, "Mira");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        RecyclerView rows = (RecyclerView) AppHost.view(chat, "chat_listview");
        for (int k = 0; k < rows.getAdapter().getItemCount() && !AppHost.screen(chat).contains("Willkommen Lena!"); k++) {
            rows.scrollToPosition(k);
            AppHost.settle();
        }
        assertTrue(AppHost.screen(chat), AppHost.screen(chat).contains("Willkommen Lena!"));
        // She answers from the chat: the letter reaches the server, and the IM server holds it for Mira.
        AppHost.type(chat, "toolbox_et_message", "Danke Mira");
        AppHost.click(chat, "toolbox_btn_send");
        for (int i = 0; i < 10 && ShadowCMIMCore.heldFor("10001").isEmpty(); i++) {
            AppHost.settle();
        }
        JSONArray letters = AppServer.get().state().list("letters");
        JSONObject sent = letters.getJSONObject(letters.length() - 1);
        assertEquals(lena, sent.getString("sid"));
        assertEquals("10001", sent.getString("rid"));
        assertEquals("Danke Mira", sent.getString("content"));
        assertTrue(ShadowCMIMCore.heldFor("10001").toString(), ShadowCMIMCore.heldFor("10001").toString().contains("Danke Mira"));
    }
}
