/*
 * Shows the cover dialog only while holding the shared exclusive lock, and releases the lock when
 * the dialog is dismissed. If the lock is taken, show retries itself through the handler every 5 s
 * until it succeeds or the activity is finishing; with no lock nothing is shown. liveMessage must
 * be assigned before show. The dialog's callbacks are forwarded to clickListener, which is read
 * each time a callback fires.
 */
package com.cmcm.cmlive.activity.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;

import com.cmcm.cmlive.activity.UploadCoverLiveMessage;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

public class UploadCoverManager {
    private Activity activity;
    public UploadCoverDialog dialog;
    private Handler handler;
    private int type;
    private String videoId;
    private ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock;
    public UploadCoverLiveMessage liveMessage;

    public UploadCoverManager(Activity activity,Handler handler, int type, String vid, ExclusiveDialogBaseManager.ExclusiveDialogLock dialogLock) {
        this.activity = activity;
        this.handler = handler;
        this.dialogLock = dialogLock;
        this.type = type;
        this.videoId = vid;
    }

    public void show() {
        if (activity.isFinishing()) {
            return;
        }
        // A null lock counts as not acquired, and the else branch below then skips the retry too.
        boolean show = dialogLock != null && dialogLock.tryLock(this);

        if (show) {
            dialog = UploadCoverDialog.createDialog(activity);
            dialog.setData(type, videoId,liveMessage);
            dialog.setOnDismissListener(this::onDialogDismissed);
            dialog.clickListener = new onUploadCoverDialogClickListener() {
                @Override
                public void onDialogResult(boolean toUpload) {
                    if (clickListener != null) {
                        clickListener.onDialogResult(toUpload);
                    }
                }

                @Override
                public void onCoverUrlChanged(String cover) {
                    if (clickListener != null) {
                        clickListener.onCoverUrlChanged(cover);
                    }
                }
            };
            dialog.show();

            UploadCoverReport.reportCoverEvent(videoId, 1, 0, 0);
        } else if (dialogLock != null) {
            // The retry reruns the whole method, so a finishing activity stops the loop at its
            // first check.
            handler.postDelayed(this::show, 5000);
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        if (dialogLock != null) {
            dialogLock.unlock(this);
        }
    }

    public onUploadCoverDialogClickListener clickListener;

    public interface onUploadCoverDialogClickListener{
        void onDialogResult(boolean toUpload);
        void onCoverUrlChanged(String cover);
    }
}
