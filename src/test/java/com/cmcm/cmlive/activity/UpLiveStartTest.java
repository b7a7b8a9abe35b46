package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.fragment.UpLivePrepareFragment;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.livesdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class UpLiveStartTest {

    /** Static state outlives a test (all tests share one sandbox): the next start has no account. */
    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    @Test
    public void aSignedInUserOpensThePreparePageWithTheCameraPreview() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BloodEyeApplication);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        // A back and a front camera on the device.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
        AccountInfo account = new AccountInfo();
        account.userId = "3000001";
        account.nickname = "Bea";
        account.birthday = "1996-04-02";
        account.face = "https://img.example.invalid/face/3000001.jpg";
        account.bigFace = "https://img.example.invalid/face/3000001_big.jpg";
        account.loginType = new ILoginRunner.LOGIN_TYPE(102);
        AccountManager.getInstance().setCurrentAccount(account);

        UpLiveActivity.launch(app, 7);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(UpLiveActivity.class.getName(), intent.getComponent().getClassName());

        UpLiveActivity activity = Robolectric.buildActivity(UpLiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        UpLivePrepareFragment prepare = activity.prepareFragment;
        assertNotNull(prepare);
        assertTrue(prepare.isResumed());
        View start = prepare.getView().findViewById(R.id.txt_video_start_live);
        assertEquals(View.VISIBLE, prepare.getView().getVisibility());
        assertTrue(start.isShown());

        // The preview surface comes up: the page opens the front camera for its preview.
        for (SurfaceHolder.Callback callback : shadowOf(activity.previewSurface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(activity.previewSurface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(activity.isFinishing());
    }
}
