/*
 * Ties a dialog to an exclusive dialog lock from ExclusiveDialogBaseManager. It holds the dialog
 * only weakly, so unlock dismisses it only while it is still reachable. When the dialog is
 * dismissed, onDismiss releases the lock for this manager and drops the reference.
 */
package com.cmcm.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.cmcm.util.HandlerUtils;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.lang.ref.WeakReference;

/**
 * live show活动弹窗
 */

public class ThanksgivingDialog extends ExclusiveDialogBaseManager implements DialogInterface.OnDismissListener {

    private String url = "http://www.streaming.example/activity/2016/thanksgiving";

    /**
     * A weak reference keeps this manager from holding the dialog in memory.
     */
    private WeakReference<Dialog> dialogRef;

    private Context context;

    private Handler handler = null;

    private boolean flag;

    private String message;

    public ThanksgivingDialog(Context context, boolean flag, String message,
                              ExclusiveDialogLock lock) {
        super(lock);
        this.context = context;
        this.flag = flag;
        this.message = message;
        handler = HandlerUtils.getHandler(this.context);
    }

    @Override
    public final void unlock() {
        // The base lock state is released before the live dialog, if any, is dismissed.
        super.unlock();
        if (dialogRef != null && null != dialogRef.get()) {
            dialogRef.get().dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (lock != null) {
            // Releasing the lock on dismiss lets another exclusive dialog take its turn.
            lock.unlock(this);
        }
        dialogRef = null;
    }
}
