package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.live.royal.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** A poster added to one's profile from the gallery, as Mira (seed 10001). */
@RunWith(RobolectricTestRunner.class)
public class ProfilePosterTest {

    @After
    public void signOut() {
        com.cmcm.user.account.AccountManager.getInstance().resetAccount();
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsUploadedAndListedAsAPoster() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.application).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity edit = AppHost.click(MyPagesTest.myMeTab(), "personal_edit_img");
        RecyclerView posters = (RecyclerView) AppHost.view(edit, "edit_poster_listview");
        int before = posters.getAdapter().getItemCount();
        uploadAPoster(edit);
        // The server keeps the poster, and the grid lists it before the add cell.
        assertEquals(1, AppServer.get().state().user("10001").getJSONArray("poster").length());
        assertEquals(before + 1, posters.getAdapter().getItemCount());
        // The page fetches the profile again 5 s later: the poster stays.
        for (int i = 0; i < 3; i++) {
            AppHost.settle();
        }
        assertEquals(before + 1, posters.getAdapter().getItemCount());
    }

    @Test
    public void myPagesPosterOpensFullScreen() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.application).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity me = MyPagesTest.myMeTab();
        uploadAPoster(AppHost.click(me, "personal_edit_img"));
        Activity page = AppHost.click(me, "personal_avatar_cover_img");
        AppHost.settle();
        // The page's banner shows the poster (the server serves it as uploaded); a tap opens it full screen.
        View poster = AppHost.view(page, "iv_image_item");
        assertTrue(poster.isShown() && poster.getHeight() > 0);
        android.graphics.drawable.Drawable picture = ((android.widget.ImageView) poster).getDrawable();
        assertEquals(64, ((android.graphics.drawable.BitmapDrawable) picture).getBitmap().getWidth()); // the uploaded photo's
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(AppHost.view(page, "banner_photo"));
        AppHost.tap(poster);
        Activity big = AppHost.follow(page);
        assertEquals(com.cmcm.user.ShowImageActivity.class, big.getClass());
        assertEquals(AppServer.get().state().user("10001").getJSONArray("poster").getJSONObject(0).getString("big_poster"),
                big.getIntent().getStringArrayListExtra("image_urls").get(0));
    }

    /** From the edit page: the poster grid's add cell, a photo from the gallery, cropped; until the grid lists it. */
    private static void uploadAPoster(Activity edit) throws Exception {
        RecyclerView posters = (RecyclerView) AppHost.view(edit, "edit_poster_listview");
        int before = posters.getAdapter().getItemCount();
        // The add cell (the grid's last) opens the photo dialog; "from photos" opens the gallery.
        View add = posters.getLayoutManager().findViewByPosition(before - 1).findViewById(com.live.royal.R.id.item_edit_poster_img);
        assertTrue(add.getTag() instanceof Integer && add.isShown() && add.getWidth() > 0);
        AppHost.tap(add);
        AppHost.settle();
        View fromPhotos = ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.tv_select_from_photo);
        assertTrue(fromPhotos.isShown() && fromPhotos.getWidth() > 0 && fromPhotos.getHeight() > 0);
        AppHost.tap(fromPhotos);
        AppHost.settle();
        ShadowActivity shadow = Shadows.shadowOf(edit);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery hands back a photo; the cropper then writes its crop where the app asked.
        java.io.File photo = new java.io.File(edit.getCacheDir(), "photo.png");
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            image.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHost.settle();
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(photo.toPath(), new java.io.File(cropped.getPath()).toPath());
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        for (int i = 0; i < 5 && posters.getAdapter().getItemCount() == before; i++) {
            AppHost.settle();
        }
    }
}
