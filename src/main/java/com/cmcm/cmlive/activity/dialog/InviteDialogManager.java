/*
 * Shows the invite dialog only after acquiring a shared exclusive lock, and releases that lock
 * from the dialog's dismiss callback. The manager installs itself as the dialog's click listener
 * and forwards button types to its own listener. It holds the dialog through a weak reference, so
 * unlock can dismiss a dialog that is still alive without keeping it in memory.
 */
package com.cmcm.cmlive.activity.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.lang.ref.WeakReference;

/**
 * 通过互斥锁控制邀请弹窗的显示
 */
public class InviteDialogManager extends ExclusiveDialogBaseManager implements DialogInterface
        .OnDismissListener, InviteDialog.OnClickBtnListener {

    private WeakReference<InviteDialog> dialogRef;
    private Context context;
    private OnClickBtnListener clickListener;

    public InviteDialogManager(ExclusiveDialogBaseManager.ExclusiveDialogLock lock,
                               Context context,
                               OnClickBtnListener listener) {
        super(lock);
        this.context = context;
        this.clickListener = listener;
    }

    public final void showDialog() {
        // With no lock, or a lock held by another owner, nothing is shown.
        if (lock == null || !lock.tryLock(this)) {
            return;
        }
        InviteDialog dialog = InviteDialog.bindDialogManager(context);
        dialogRef = new WeakReference<>(dialog);
        dialog.setOnDismissListener(this);
        dialog.clickListener = this;
        dialog.show();
    }

    @Override
    public final void unlock() {
        super.unlock();
        // Besides releasing the lock, this dismisses any dialog still reachable and detaches both
        // listeners, so later clicks and dismiss callbacks no longer reach this manager.
        if (dialogRef != null && dialogRef.get() != null) {
            InviteDialog dialog = dialogRef.get();
            dialog.dismiss();
            dialog.clickListener = null;
            dialog.setOnDismissListener(null);
        }
    }


    @Override
    public final void onButtonClick(int type) {
        if (clickListener != null) {
            clickListener.onButtonClick(type);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (lock != null) {
            lock.unlock(this);
        }
        // The reference is cleared so that a later unlock does not try to dismiss a dialog that is
        // already closed.
        dialogRef = null;
    }

    /**
     * Receives InviteDialog.TYPE_DETAIL or TYPE_SHARE, forwarded unchanged by onButtonClick.
     */
    public interface OnClickBtnListener {
        void onButtonClick(int type);
    }
}
