/*
 * Declares the contract for tracking dialogs and locking each priority, which DialogManager
 * implements, plus a listener for bottom-entry dismissal.
 */
package com.torrovex.cmvideo.chat.manager.dialog;

import android.app.Dialog;

import com.ixvatra.security.util.MemoryDialog;

import java.util.List;

public interface IDialogManager {

    /**
     * DialogManager keeps one lock per value and skips locking for NO_LIMIT; each value carries a
     * weight fixed at construction.
     */
    enum Priority {
        NO_LIMIT(Integer.MAX_VALUE),
        HIGH(2),
        LOW(1);

        private int weight;

        Priority(int i) {
            this.weight = i;
        }
    }

    boolean acquire(Priority priority, Object owner);

    boolean release(Priority priority, Object owner);

    void resetLock(Priority priority);

    void addDialog(MemoryDialog dialog);

    void removeDialog(MemoryDialog dialog);

    void dismissDialogsExcept(List<Dialog> exceptions);

    List<MemoryDialog> getDialogs();

    void refreshBottomEntries();

    interface OnBottomEntryDialogListener {
        void onBottomEntryDismissed();
    }
}
