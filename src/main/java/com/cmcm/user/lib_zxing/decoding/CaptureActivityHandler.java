/*
 * Runs on the UI thread and drives the scan loop together with a DecodeThread. The constructor
 * starts that thread and the camera preview, then restartPreview asks the camera for one preview
 * frame, delivered to the decode thread's handler, plus one auto-focus pass. The decode thread
 * answers with decode_failed, which at once requests the next frame, or decode_succeeded, which
 * sets SUCCESS and hands the text to the fragment's analyzeCallback. After a success no frame is
 * requested until a restart_preview message arrives. The shared state field gates all of this:
 * PREVIEW while frames are in flight, SUCCESS after a result, DONE after quitSynchronously.
 */
package com.cmcm.user.lib_zxing.decoding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcm.user.lib_zxing.activity.CaptureFragment;
import com.cmcm.user.lib_zxing.camera.CameraManager;
import com.cmcm.user.lib_zxing.view.ViewfinderResultPointCallback;
import com.cmcm.user.lib_zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.live.royal.R;

import java.util.Vector;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 */
public final class CaptureActivityHandler extends Handler {

    private static final String TAG = CaptureActivityHandler.class.getSimpleName();

    public final CaptureFragment fragment;
    public final DecodeThread decodeThread;
    /**
     * Holds one of the State constants. It is written here and by handleMessage, and it is read by
     * the auto-focus branch and by restartPreview.
     */
    public int state;

    public CaptureActivityHandler(CaptureFragment fragment, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet, ViewfinderView viewfinderView) {
        this.fragment = fragment;
        decodeThread = new DecodeThread(fragment, decodeFormats, characterSet,
                new ViewfinderResultPointCallback(viewfinderView));
        decodeThread.start();
        // Set to SUCCESS before restartPreview because restartPreview acts only in that state.
        // Without this line the first frame and focus requests would never be made.
        state = State.SUCCESS;

        // The preview is started before restartPreview requests its first frame.
        CameraManager.get().startPreview();

        // Start ourselves capturing previews and decoding.
        restartPreview();
    }

    @Override
    public void handleMessage(Message message) {
        // Focus is requested again only while state is PREVIEW, so a success or shutdown stops the
        // focus loop on its own.
        if (message.what == R.id.auto_focus) {
            // When one auto focus pass finishes, start another.
            if (state == State.PREVIEW) {
                CameraManager.get().requestAutoFocus(this);
            }
        } else if (message.what == R.id.restart_preview) {
            restartPreview();
        } else if (message.what == R.id.decode_succeeded) {
            // Leaving PREVIEW stops both the focus loop and the frame loop until restart_preview
            // is handled.
            state = State.SUCCESS;
            Bundle bundle = message.getData();

            if (bundle != null) {
                bundle.getParcelable("barcode_bitmap");
            }

            Result result = (Result) message.obj;
            // Any decoded message, even one with empty text, pushes back the inactivity timer's
            // automatic finish.
            fragment.inactivityTimer.restart();
            // A null result or empty text is reported to the callback as a failure, not a success.
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                if (fragment.analyzeCallback != null) {
                    fragment.analyzeCallback.onAnalyzeSuccess(result.getText());
                }
            } else if (fragment.analyzeCallback != null) {
                fragment.analyzeCallback.onAnalyzeFailed();
            }
        } else if (message.what == R.id.decode_failed) {
            // We're decoding as fast as possible, so when one decode fails, start another.
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler());
        } else if (message.what == R.id.return_scan_result) {
            // message.obj must be an Intent; -1 is Activity.RESULT_OK, and the activity finishes
            // right after.
            fragment.getActivity().setResult(-1, (Intent) message.obj);
            fragment.getActivity().finish();
        } else if (message.what == R.id.launch_product_query) {
            String url = (String) message.obj;

            // message.obj must be a URL string; it is opened with ACTION_VIEW, and the flag clears
            // the launched activity when the task is reset.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            fragment.getActivity().startActivity(intent);
        }
    }

    /**
     * 预览
     */
    public final void restartPreview() {
        // The guard makes repeated calls harmless: while already in PREVIEW or DONE, no second
        // frame or focus request is queued.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler());
            CameraManager.get().requestAutoFocus(this);
            // Removes the result image left from the previous scan.
            fragment.viewfinderView.clearResultImage();
        }
    }

    /**
     * Stops the preview and the decode thread, and drops the results still queued.
     */
    public final void quitSynchronously() {
        // DONE is set first so late auto_focus messages stop re-requesting focus and
        // restartPreview does nothing.
        state = State.DONE;
        CameraManager.get().stopPreview();
        // DecodeHandler handles quit by quitting its looper, which ends the decode thread so that
        // join below can return.
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            // Blocks the calling thread until the decode thread has ended; an interrupt is ignored
            // and cleanup continues.
            decodeThread.join();
        } catch (InterruptedException e) {
            // continue
        }
        // Runs after join so that results the decode thread posted before it stopped are dropped
        // rather than handled after shutdown.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Plain int constants used as the values of state; no instance is ever needed.
     */
    public static final class State {
        public static final int PREVIEW = 1;
        public static final int SUCCESS = 2;
        public static final int DONE = 3;

        protected State() {
        }
    }

}
