package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.cmcm.user.personal.InviteCodeTest;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/**
 * The invite page's trivia code and the verified application, each from its entry. The cloud
 * config that shows the invite entry is fetched once a process: the invite test goes first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class UserMoreJobsTest {

    @After
    public void signOut() {
        com.cmcm.user.account.AccountManager.getInstance().resetAccount();
    }

    @Test
    public void aTriviaInviteCodeIsTakenOnce() throws Exception {
        Activity invite = InviteCodeTest.openInvitePage(); // as Tomas
        AppHost.type(invite, "trivia_code", "10001"); // Mira's code
        AppHost.click(invite, "trivia_bound");
        AppHost.settle();
        String screen = AppHost.screen(invite);
        assertTrue(screen, screen.contains("toast: " + invite.getString(R.string.trivia_invite_bound_back1)));
        assertEquals("10001", AppServer.get().state().user("10002").optString("trivia_invited_by"));
        // A second code is refused (5003, the app's result 101), and the first stays.
        AppHost.type(invite, "trivia_code", "10003");
        AppHost.click(invite, "trivia_bound");
        AppHost.settle();
        screen = AppHost.screen(invite);
        assertTrue(screen, screen.contains("toast: " + invite.getString(R.string.trivia_invite_bound_back3)));
        assertEquals("10001", AppServer.get().state().user("10002").optString("trivia_invited_by"));
    }

    @Test
    public void aVerifiedApplicationSendsItsCroppedSocialPicture() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.application).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity apply = AnchorApplyTest.filledApplication("cmlive://openapp/page_33?apply=2");
        // The picture's tile opens the photo dialog; "from photos" opens the gallery.
        AppHost.click(apply, "iv_capture");
        android.view.View fromPhotos = ShadowDialog.getLatestDialog().findViewById(R.id.id_local_photo);
        assertTrue(fromPhotos.isShown() && fromPhotos.getHeight() > 0);
        AppHost.tap(fromPhotos);
        AppHost.settle();
        ShadowActivity shadow = Shadows.shadowOf(apply);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The gallery crops the picked photo where the app asked (the pick carries the crop).
        Uri cropped = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap image = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cropped.getPath())) {
            image.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(cropped));
        AppHost.settle();
        assertTrue(AppHost.view(apply, "iv_capture_close").isShown()); // the picture shows, with its remove
        Thread.sleep(600); // the page's clicks are throttled on the wall clock
        AppHost.click(apply, "next_talent_apply");
        AppHost.settle();
        // The server keeps the verified application, with its picture; the page says it was sent.
        JSONObject kept = AppServer.get().state().find("anchor_applies", "uid", "10001");
        assertEquals("v", kept.getString("apply_type"));
        assertEquals("1", kept.getString("status"));
        assertTrue(kept.toString(), kept.getString("social_pic").endsWith("/social/10001.jpg"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_got_it).isShown());
    }

    @Test
    public void theTalentApplicationSendsItsUploadedVideo() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.cmcm.util.PermissionUtil.cameraMicStoragePermissions);
        Activity apply = AnchorApplyTest.filledApplication("cmlive://openapp/page_33?apply=1");
        // The video's tile opens the recorder for a talent video (from 6).
        android.view.View tile = AppHost.view(apply, "iv_talent_video");
        assertTrue(tile.isShown() && tile.getWidth() > 0 && tile.getHeight() > 0);
        AppHost.tap(tile);
        Intent record = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.cmcm.cmlive.activity.ShortVideoRecorderActivity.class.getName(), record.getComponent().getClassName());
        // The editor's generated clip, as its generator hands it on (its GL encoder is the device's, not rebuilt).
        java.io.File video = new java.io.File(apply.getCacheDir(), "talent.mp4");
        java.io.File cover = new java.io.File(apply.getCacheDir(), "talent.jpg");
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        com.cmcm.shortvideo.presenter.NormalVidInfo clip = new com.cmcm.shortvideo.presenter.NormalVidInfo();
        clip.uploadType = 6;
        clip.videoPath = video.getPath();
        clip.coverPath = cover.getPath();
        clip.duration = 3;
        de.greenrobot.event.EventBus.getDefault().post(clip);
        for (int i = 0; i < 5; i++) {
            AppHost.settle();
        }
        Thread.sleep(600); // the page's clicks are throttled on the wall clock
        AppHost.click(apply, "next_talent_apply");
        AppHost.settle();
        // The application names the uploaded video (its 12 bytes reached the upload stand-in).
        JSONObject kept = AppServer.get().state().find("anchor_applies", "uid", "10001");
        assertEquals("t", kept.getString("apply_type"));
        JSONObject upload = AppServer.get().state().find("uploads", "url", kept.getString("t_video_url"));
        assertEquals(12, upload.getInt("size"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_got_it).isShown());
    }
}
