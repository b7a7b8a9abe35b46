package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.live.royal.host.AppHost;
import stubserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The letter chat's photo picker lists the device's recent pictures; a picked one is uploaded and sent to the chat's user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class PhotoLetterTest {

    /** The device's media store: the pictures the test put on the device, newest first. */
    public static class DevicePictures extends ContentProvider {
        static final java.util.List<java.io.File> PICTURES = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = 0; i < PICTURES.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    row[c] = projection[c].equals("_data") ? PICTURES.get(i).getPath() : projection[c].equals("mime_type") ? "image/png" : (Object) (long) (i + 1);
                }
                rows.addRow(row);
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aRecentPhotoIsPickedAndSentFromTheChat() throws Exception {
        java.io.File photo = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        DevicePictures.PICTURES.add(photo);
        Robolectric.setupContentProvider(DevicePictures.class, "media");
        Activity contacts = AppHost.click(MessagesJobsTest.openInboxOnIm(), "msg_contact");
        Activity chat = MessagesJobsTest.clickRow(contacts, "Tomas");
        assertEquals("LetterChatAct", chat.getClass().getSimpleName());
        // The photo button opens the picker with the device's recent photos; the user picks one and sends it.
        AppHost.click(chat, "iv_photo");
        android.support.v7.widget.RecyclerView recent = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "lv_photo_folder");
        assertEquals(1, recent.getAdapter().getItemCount());
        AppHost.click(chat, "main_frame_layout");
        assertTrue(AppHost.screen(chat), AppHost.screen(chat).contains("tv_photo_send: Letter chat send format: 1"));
        AppHost.click(chat, "tv_photo_send");
        // The pick is handed to the chat's sender: the picker's selection is emptied and its send button reset.
        assertEquals(0, com.cmcm.letter.Gallery.core.ImageSelectObservable.getInstance().selectedList.size());
        assertTrue(AppHost.screen(chat), AppHost.screen(chat).contains("tv_photo_send: Letter chat send [clickable]"));
        // The chat loads the photo, uploads it to the IM server and sends its letter to Tomas.
        for (int i = 0; i < 30 && AppServer.get().state().list("imfiles").length() == 0; i++) {
            Thread.sleep(100);
            AppHost.settle();
        }
        assertEquals(photo.length(), AppServer.get().state().list("imfiles").getJSONObject(0).getLong("size"));
        android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) AppHost.view(chat, "chat_listview");
        assertEquals(258, rows.getAdapter().getItemViewType(rows.getAdapter().getItemCount() - 1));
        // Back closes the picker, then the chat.
        chat.onBackPressed();
        assertTrue(!AppHost.view(chat, "ll_chooser_group").isShown() && !chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        // The picture's letter from Mira reaches Tomas over IM, with its upload's link.
        String held = heldForTomas();
        assertTrue(held, held.contains(AppServer.get().state().list("imfiles").getJSONObject(0).getString("id") + ".jpg"));
    }

    /** What the IM server holds for Tomas, who is not signed in here: the messages that reach him over IM. */
    static String heldForTomas() {
        for (int i = 0; i < 20 && com.cmcm.cmim.ShadowCMIMCore.heldFor("10002").isEmpty(); i++) {
            AppHost.settle();
        }
        return com.cmcm.cmim.ShadowCMIMCore.heldFor("10002").toString();
    }
}
