/*
 * Receives show, dismiss and cancel events through three wrapper listeners, each of which forwards
 * to this manager while its target is set. Dismiss or cancel clears the dialog reference and then
 * clears all three targets. After that, later callbacks reaching the wrappers are ignored and the
 * wrappers no longer refer to this manager. Show events reach the manager but do nothing.
 */
package com.torrovex.cmvideo.chat.util;

import android.app.Dialog;
import android.content.DialogInterface;

public class DialogManager implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    /**
     * All three wrappers are created with this instance as their target; the wrappers are the
     * objects to register on a dialog.
     */
    private WrapCancelListener cancelWrapper = WrapCancelListener.wrap(this);
    private Dialog dialog;
    private WrapDismissListener dismissWrapper = WrapDismissListener.wrap(this);
    private WrapShowListener showWrapper = WrapShowListener.wrap(this);

    /**
     * MOnCancelListener, MOnDismissListener and MOnShowListener declare no methods.
     */
    public interface MOnCancelListener {
    }

    public interface MOnDismissListener {
    }

    public interface MOnShowListener {
    }

    /**
     * Forwards onCancel only while target is non-null; the field is package-visible so the outer
     * class can detach it.
     */
    public static class WrapCancelListener implements DialogInterface.OnCancelListener {
        DialogInterface.OnCancelListener target;

        public static WrapCancelListener wrap(DialogInterface.OnCancelListener onCancelListener) {
            return new WrapCancelListener(onCancelListener);
        }

        private WrapCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.target = onCancelListener;
        }

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            if (this.target != null) {
                this.target.onCancel(dialogInterface);
            }
        }
    }

    /**
     * Uses the same null-checked forwarding for dismiss events.
     */
    public static class WrapDismissListener implements DialogInterface.OnDismissListener {
        DialogInterface.OnDismissListener target;

        public static WrapDismissListener wrap(DialogInterface.OnDismissListener onDismissListener) {
            return new WrapDismissListener(onDismissListener);
        }

        private WrapDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.target = onDismissListener;
        }

        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (this.target != null) {
                this.target.onDismiss(dialogInterface);
            }
        }
    }

    /**
     * Uses the same null-checked forwarding for show events.
     */
    public static class WrapShowListener implements DialogInterface.OnShowListener {
        DialogInterface.OnShowListener target;

        public static WrapShowListener wrap(DialogInterface.OnShowListener onShowListener) {
            return new WrapShowListener(onShowListener);
        }

        private WrapShowListener(DialogInterface.OnShowListener onShowListener) {
            this.target = onShowListener;
        }

        @Override
        public void onShow(DialogInterface dialogInterface) {
            if (this.target != null) {
                this.target.onShow(dialogInterface);
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (this.dialog != null) {
            this.dialog = null;
        }
        // Nothing in this class sets the targets again, so after the first dismiss or cancel none
        // of the wrappers forwards anything.
        clearListeners();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (this.dialog != null) {
            this.dialog = null;
        }
        // Cancel clears the same state as dismiss, so whichever event arrives first detaches all
        // three wrappers.
        clearListeners();
    }

    private void clearListeners() {
        if (this.dismissWrapper != null) {
            this.dismissWrapper.target = null;
        }
        if (this.showWrapper != null) {
            this.showWrapper.target = null;
        }
        if (this.cancelWrapper != null) {
            this.cancelWrapper.target = null;
        }
    }
}
