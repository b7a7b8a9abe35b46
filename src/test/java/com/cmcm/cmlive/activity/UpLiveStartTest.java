package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.cmcm.cmim.ShadowCMIMCore;
import com.cmcm.cmlive.activity.fragment.UpLiveEndFragment;
import com.cmcm.cmlive.activity.fragment.UpLivePrepareFragment;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MyAlertDialog;
import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;
import com.torrovex.cmvideo.chat.msgcontent.ChatMsgContent;
import com.cmcm.livesdk.R;

import java.io.FileOutputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** The broadcaster's jobs, from the home screen's uplive button. */
@RunWith(RobolectricTestRunner.class)
public class UpLiveStartTest {

    @Before
    public void setUp() {
        SignInSteps.device();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A back and a front camera on the device.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** A new user's follow guide, over the home screen, skipped, and the home's dialogs closed: the home screen. */
    static Activity home(Activity guide) {
        AppHost.click(guide, "guide_skip_layout");
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            guide = a instanceof VideoListActivity ? a : guide;
        }
        return SignInSteps.closeDialogs(guide);
    }

    /** The uplive button: a new user sets her cover (a photo the picker crops), then the prepare page. */
    static UpLiveActivity preparePage(Activity home) throws Exception {
        UpLiveActivity up = (UpLiveActivity) AppHost.click(home, "uplive");
        AppHost.click(up, "edit_live_cover");
        Intent pick = shadowOf(up).getNextStartedActivityForResult().intent;
        Uri crop = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(crop.getPath())) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(up).receiveResult(pick, Activity.RESULT_OK, new Intent());
        AppHost.settle();
        AppHost.settle();
        UpLivePrepareFragment prepare = up.prepareFragment;
        assertTrue(prepare.isResumed());
        // The preview surface comes up: the page opens the front camera for its preview.
        for (SurfaceHolder.Callback callback : shadowOf(up.previewSurface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(up.previewSurface.getHolder());
        }
        AppHost.settle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        return up;
    }

    /** Shown in the room's chat list: the texts of its messages. */
    static String chatShown(Fragment room) {
        return LiveRoomChatTest.chatShown(room);
    }

    /** The prepare page's controls; start opens the room: listed for others, a viewer's chat shows; Back stops it on the end page. */
    @Test
    public void aBroadcastStartsFromHomeAndEndsOnItsEndPage() throws Exception {
        UpLiveActivity up = preparePage(home(SignInSteps.signUpByEmail("bea@example.com", "Bea")));
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(up.prepareFragment.getView());
        AppHost.click(up, "txt_video_start_live");
        AppHost.settle();
        Fragment room = up.getSupportFragmentManager().findFragmentById(R.id.chat_uplive_fragment_container);
        String screen = AppHost.screen(up);
        RecyclerView chat = room.getView().findViewById(R.id.scrollView_linearlayout);
        assertTrue(screen, chat.isShown() && chat.getHeight() > 0 && screen.contains("Chat"));

        // Other users find the live on air in Featured.
        String me = AccountManager.getInstance().getCurrentAccount().userId;
        JSONObject featured;
        try (Scanner in = new Scanner(new URL(AppServer.get().url() + "/live/featured?page=1").openStream(), "UTF-8")) {
            featured = new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("data");
        }
        JSONObject mine = null;
        for (int i = 0; i < featured.getJSONArray("video_info").length(); i++) {
            JSONObject live = featured.getJSONArray("video_info").getJSONObject(i);
            mine = me.equals(live.getString("userid")) ? live : mine;
        }
        String vid = mine.getString("vid");
        assertEquals("1", mine.getString("status"));

        // A viewer's chat in the room reaches the broadcaster's list.
        for (int i = 0; i < 10 && !ShadowCMIMCore.roomMembers(vid).contains(me); i++) {
            AppHost.settle();
        }
        ShadowCMIMCore.pushToRoom("10002", vid, new ChatMsgContent("Tomas", "", "Hi Bea", "10002").createTxtMsgFromChatMsg());
        for (int i = 0; i < 5 && !chatShown(room).contains("Hi Bea"); i++) {
            AppHost.settle();
        }
        assertTrue(AppHost.screen(up), chatShown(room).contains("Hi Bea"));
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(room.getView());

        // Back asks to stop; finishing ends the live on the end page.
        up.onBackPressed();
        AppHost.settle();
        MyAlertDialog stop = (MyAlertDialog) ShadowDialog.getLatestDialog();
        AppHost.tap(stop.getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.settle();
        assertTrue(up.getSupportFragmentManager().findFragmentById(R.id.layout_uplive_end) instanceof UpLiveEndFragment);
        assertTrue(AppHost.view(up, "img_close").isShown());
        // Its share channels, fans row and more data have a size and a word.
        for (String id : new String[] {"img_share_first", "img_share_second", "img_share_third"}) {
            assertTrue(id, AppHost.view(up, id).isShown() && ((android.widget.ImageView) AppHost.view(up, id)).getDrawable() != null);
        }
        assertTrue(AppHost.view(up, "ll_fans").getHeight() > 0 && AppHost.view(up, "ll_more_data").getHeight() > 0);
        assertEquals("2", AppServer.get().state().find("lives", "vid", vid).getString("status"));
    }
}
