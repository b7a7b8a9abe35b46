/*
 * Shows the check-in result dialog only while holding an exclusive dialog lock. When show gets the
 * lock, it replaces any previous dialog with a new CheckInResultDialog, fills it and shows it.
 * When that dialog is dismissed, the lock is released and the caller's listener is called. If the
 * lock is not obtained, show is reposted on the handler every 4000 ms until it succeeds.
 */
package com.cmcm.user.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.user.checkin.presenter.info.CheckInResult;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

/**
 * @Description: 用于管理checkin结果弹窗
 */

public class CheckInResultManager {
    private Context context;
    private CheckInResultDialog dialog;
    private ExclusiveDialogBaseManager.ExclusiveDialogLock lock;
    private DialogInterface.OnDismissListener dismissListener;
    private Handler handler;
    private CheckInResult result;
    private int[] targetLocation;

    public CheckInResultManager(ExclusiveDialogBaseManager.ExclusiveDialogLock lock, Context context, CheckInResult result, int[] targetLocation, Handler handler, DialogInterface.OnDismissListener listener) {
        this.lock = lock;
        this.context = context;
        this.result = result;
        this.targetLocation = targetLocation;
        this.handler = handler;
        this.dismissListener = listener;
    }

    public final void show() {
        if (result == null) {
            return;
        }
        boolean success = false;
        // Without a lock, success stays false, so show keeps rescheduling itself.
        if (lock != null) {
            success = lock.tryLock(this);
        }
        if (success) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            dialog = new CheckInResultDialog(context);
            // The host's new-user flag is passed as isClaimed; checkedIn selects result type 1,
            // otherwise type 2.
            dialog.showResult(result, ApplicationDelegate.getHost().isNewUser(), targetLocation, result.checkedIn ? 1 : 2);
            // Set after showResult but before show, so it is in place for dismissal. The caller's
            // listener is called unconditionally and must be non-null.
            dialog.dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (lock != null) {
                        lock.unlock(CheckInResultManager.this);
                    }
                    dismissListener.onDismiss(dialog);
                }
            };
            dialog.show();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    CheckInResultManager.this.show();
                }
            }, 4000);
        }
    }

    public final boolean isDialogShowing() {
        return dialog != null && dialog.dialog != null && dialog.dialog.isShowing();
    }

}
