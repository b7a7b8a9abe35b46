package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Recording a clip of the live from the watch room: screen capture is the device's, not rebuilt here. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomRecordTest {

    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    /** The shown view of the text in the app's latest window that has it (the room's fold panel is a popup), or null. */
    static android.view.View shownText(String text) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<Object> roots = new java.util.ArrayList<>((java.util.List<?>) views.get(global));
        java.util.Collections.reverse(roots); // the latest window first
        for (Object root : roots) {
            android.view.View found = com.cmcm.media.MediaJobsTest.find((android.view.View) root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A tap on the view lands on it or, as a touch does, on the nearest clickable view around it. */
    static void tap(android.view.View view) {
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        AppHost.tap(view);
    }

    @Test
    public void theRecordEntryAsksForTheScreenAndOpensTheRecorder() throws Exception {
        // Mira's live takes calls: the fold panel's entries (quality, record, call) all show.
        stubserver.AppServer.get().state().find("lives", "vid", "20001").put("vcall_play_mode", 1);
        Fragment room = LiveRoomChatTest.openMirasLive();
        Activity activity = room.getActivity();
        // The room asks for its entries' switches 3 s after it opens; then the fold panel's record entry.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        AppHost.settle();
        tap(shownText("More"));
        AppHost.settle();
        android.view.View entry = shownText("Record");
        assertTrue(entry.getWidth() > 0 && entry.getHeight() > 0);
        tap(entry);
        AppHost.settle();
        // The device's screen capture asks the user, who allows it: the recorder opens.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4660, ask.requestCode);
        assertTrue(String.valueOf(ask.intent), ask.intent.getComponent().getClassName().endsWith("MediaProjectionPermissionActivity"));
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
        AppHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.view.View record = dialog.findViewById(com.cmcm.livesdk.R.id.record_btn);
        assertTrue(dialog.isShowing() && record.isShown());
        // A press let go at once records nothing (the device's screen capture is not rebuilt): the app's "too short" tip.
        // The dialog times the press on the wall clock (500 ms at most), so nothing waits between the press and the lift.
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.settle();
        assertEquals(activity.getString(com.cmcm.livesdk.R.string.short_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());

        // Record again (its panel stays open); Back closes the dialog as a press starts a recording: the recording stops, and
        // the room's close, hidden while it records, shows again.
        tap(shownText("Record"));
        AppHost.settle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        AppHost.settle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(com.cmcm.livesdk.R.id.record_btn).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        dialog.onBackPressed();
        AppHost.settle();
        assertTrue(!dialog.isShowing() && AppHost.view(activity, "img_close").isShown());
    }
}
