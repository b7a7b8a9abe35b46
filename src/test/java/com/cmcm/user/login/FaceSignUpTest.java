package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.personal.MePageTest;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.AppServer;

/** A new user who picks her face while filling in her profile (a sign-up through the screens: a class of its own). */
@RunWith(RobolectricTestRunner.class)
public class FaceSignUpTest {

    @Test
    public void aFacePickedAtSignUpShowsOnHerMeTab() throws Exception {
        SignInSteps.device();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity fill = AppHost.click(SignInSteps.registerEmail("eve@example.com", "secret12"), "btn_verify");
        assertEquals("FillInfoAct", fill.getClass().getSimpleName());
        // The face: its dialog's local photo opens the gallery, which crops the photo picked where the app asks.
        AppHost.click(fill, "add_avatar");
        AppHost.click(fill, "id_local_photo");
        ShadowActivity shadow = Shadows.shadowOf(fill);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri cropped = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(cropped.getPath()))) {
            Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent());
        JSONObject user = null;
        for (int i = 0; i < 5 && (user == null || user.optString("face").isEmpty()); i++) {
            AppHost.settle();
            user = AppServer.get().state().user(AccountManager.getInstance().getUserId());
        }
        assertTrue(String.valueOf(user), user != null && user.optString("face").contains("/face/"));

        // Her profile filled in, the home's guide skipped: her me tab shows the face she uploaded.
        Activity home = MePageTest.skipGuide(SignInSteps.fillInfo(fill, "Eve"));
        Activity me = AppHost.click(home, "me_page");
        for (int i = 0; i < 3; i++) {
            AppHost.settle();
        }
        assertEquals(user.optString("big_face"), AccountManager.getInstance().getCurrentAccount().bigFace);
        ImageView face = (ImageView) AppHost.view(me, "personal_avatar_cover_img");
        assertTrue(face.isShown() && face.getDrawable() instanceof BitmapDrawable);
        assertEquals(72, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth()); // the uploaded photo's
    }
}
