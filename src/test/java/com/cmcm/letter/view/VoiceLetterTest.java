package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.live.royal.host.AppHost;
import stubserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A voice letter recorded with the chat's hold-to-talk control goes out over IM and reaches the other user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class VoiceLetterTest {

    @Test
    public void aVoiceLetterHeldAndLiftedIsSentToTheChatsUser() throws Exception {
        Activity contacts = AppHost.click(MessagesJobsTest.openInboxOnIm(), "msg_contact");
        Activity chat = MessagesJobsTest.clickRow(contacts, "Tomas");
        AppHost.click(chat, "iv_audio");
        View talk = AppHost.view(chat, "toolbox_audio");
        assertTrue(talk.isShown() && talk.getWidth() > 0 && talk.getHeight() > 0);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Robolectric's recorder writes nothing: the test leaves the file the recorder would.
        java.lang.reflect.Field recorded = chat.getClass().getDeclaredField("audioFile");
        recorded.setAccessible(true);
        java.io.File file = (java.io.File) recorded.get(chat);
        java.nio.file.Files.write(file.toPath(), "#!AMR\n hello Tomas".getBytes("UTF-8"));
        Thread.sleep(1200);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1200, MotionEvent.ACTION_UP, 10, 10, 0));
        // The chat uploads the recording to the IM server and sends its letter to Tomas.
        for (int i = 0; i < 30 && (AppServer.get().state().list("imfiles").length() == 0
                || !com.cmcm.letter.util.LetterDispatcher.getInstance().pendingMsgs.isEmpty()); i++) {
            Thread.sleep(100);
            AppHost.settle();
        }
        assertEquals(file.length(), AppServer.get().state().list("imfiles").getJSONObject(0).getLong("size"));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview");
        assertEquals(260, rows.getAdapter().getItemViewType(rows.getAdapter().getItemCount() - 1));
        // The voice letter from Mira reaches Tomas over IM with the link of its upload, which holds the recording.
        org.json.JSONObject upload = AppServer.get().state().list("imfiles").getJSONObject(0);
        String held = PhotoLetterTest.heldForTomas();
        assertTrue(held, held.contains(upload.getString("id") + "." + upload.getString("suffix")) && held.contains("[Audio]"));
        assertEquals("#!AMR\n hello Tomas", upload.getString("body"));
    }
}
