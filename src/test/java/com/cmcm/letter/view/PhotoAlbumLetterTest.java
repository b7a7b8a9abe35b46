package com.cmcm.letter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.host.AppHost;
import stubserver.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The letter chat's albums: a photo is picked from its album and handed back to the chat (a class of its own: the picker's lists are kept per process). */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.SavedAccountApp.class)
public class PhotoAlbumLetterTest {

    /** The album's photo grid, opened from the chat with Tomas. */
    static Activity[] albumGrid() throws Exception {
        MessagesJobsTest.grantStorage();
        java.io.File album = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "Holiday");
        album.mkdirs();
        java.io.File photo = new java.io.File(album, "hill.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoLetterTest.DevicePictures.PICTURES.clear();
        PhotoLetterTest.DevicePictures.PICTURES.add(photo);
        Robolectric.setupContentProvider(PhotoLetterTest.DevicePictures.class, "media");
        Activity contacts = AppHost.click(AppHost.click(MessagesJobsTest.startSignedIn(), "home_tab_message"), "msg_contact");
        Activity chat = MessagesJobsTest.clickRow(contacts, "Tomas");
        AppHost.click(chat, "iv_photo");
        // Albums lists the device's albums; the user opens one, picks its photo and sends it.
        Activity albums = AppHost.click(chat, "tv_photo");
        assertEquals("FolderListActivity", albums.getClass().getSimpleName());
        assertTrue(AppHost.screen(albums), AppHost.screen(albums).contains("tv_file_name: Holiday"));
        Activity grid = AppHost.click(albums, "card_view");
        assertEquals("ImageSelectActivity", grid.getClass().getSimpleName());
        AppHost.click(grid, "main_frame_layout");
        return new Activity[]{albums, grid};
    }

    @Test
    public void aPhotoIsPickedFromItsAlbum() throws Exception {
        Activity[] opened = albumGrid();
        Activity albums = opened[0];
        Activity grid = opened[1];
        AppHost.click(grid, "tv_photo_ok");
        assertTrue(grid.isFinishing() && albums.isFinishing());
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void aPickedPhotoShowsItsOrderOnItsCorner() throws Exception {
        Activity grid = albumGrid()[1];
        AppHost.settle();
        // The first photo picked shows 1 on its corner mark.
        assertTrue(AppHost.screen(grid), AppHost.screen(grid).contains("tv_select: 1"));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void aPickedPhotoIsPreviewedAndSentFromThePreview() throws Exception {
        Activity grid = albumGrid()[1];
        MessagesJobsTest.awaitIm();
        Activity preview = AppHost.click(grid, "tv_photo_scan");
        assertEquals("PreviewImageActivity", preview.getClass().getSimpleName());
        assertTrue(AppHost.screen(preview), AppHost.screen(preview).contains("tv_title_preview: 1/1"));
        AppHost.click(preview, "tv_send_preview");
        for (int i = 0; i < 30 && AppServer.get().state().list("imfiles").length() == 0; i++) {
            Thread.sleep(100);
            AppHost.settle();
        }
        assertTrue(preview.isFinishing());
        assertEquals(1, AppServer.get().state().list("imfiles").length());
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }

    @Test
    public void aPhotoUnpickedInThePreviewIsUnpickedOnTheGrid() throws Exception {
        Activity grid = albumGrid()[1];
        Activity preview = AppHost.click(grid, "tv_photo_scan");
        AppHost.click(preview, "tv_select_v"); // the one picked photo is unpicked
        AppHost.click(preview, "iv_close_preview");
        // The grid gets back what the preview left as its result.
        org.robolectric.shadows.ShadowActivity shown = org.robolectric.Shadows.shadowOf(preview);
        org.robolectric.Shadows.shadowOf(grid).receiveResult(org.robolectric.Shadows.shadowOf(grid).getNextStartedActivityForResult().intent,
                shown.getResultCode(), shown.getResultIntent());
        AppHost.settle();
        String screen = AppHost.screen(grid);
        assertTrue(screen, !screen.contains("tv_select: 1")
                && screen.contains("tv_photo_ok: " + grid.getString(com.live.royal.R.string.letter_chat_send_format, 0)));
        com.calvatra.imutil.IMManager.instance().onUserLogout();
    }
}
