/*
 * Tracks the dialogs shown over a live screen and gives out one exclusive lock per priority, so
 * only one owner at a time can claim a given priority. Adding a dialog shows it and removing one
 * dismisses it. Removal and bulk dismissal edit the list in runnables posted to the main thread.
 * Changes then reach the bottom entry manager and keyboard manager through the shared live
 * context. A live-state change dismisses every tracked dialog.
 */
package com.torrovex.cmvideo.chat.manager.dialog;

import android.app.Dialog;

import com.cm.common.run.MainThreadHandler;
import com.cmcm.live.utils.CommonsSDK;
import com.ixvatra.security.util.MemoryDialog;
import com.torrovex.cmvideo.chat.manager.ILiveContext;
import com.torrovex.cmvideo.chat.manager.ILiveManager;
import com.torrovex.cmvideo.chat.manager.entry.IEntryManager;
import com.torrovex.cmvideo.chat.manager.keyboard.KeyboardManager;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DialogManager extends ILiveManager implements IDialogManager {

    /**
     * Plain ArrayList with no synchronization; addDialog runs the main-thread check first, and the
     * other edits are posted to the main thread.
     */
    private final List<MemoryDialog> dialogs = new ArrayList<>();
    /**
     * One lock per Priority value, filled by the initializer below, so a non-null priority always
     * finds a lock here.
     */
    private final Map<Priority, ExclusiveDialogBaseManager.ExclusiveDialogLock> locks = new ConcurrentHashMap<>();
    /**
     * When set, this listener replaces the default reaction to a dismissal in removeDialog, which
     * otherwise makes the bottom entry panel visible again.
     */
    public OnBottomEntryDialogListener bottomEntryDialogListener;

    {
        for (int i = 0; i < Priority.values().length; i++) {
            locks.put(Priority.values()[i], new ExclusiveDialogBaseManager.ExclusiveDialogLock());
        }
    }

    public DialogManager(ILiveContext context) {
        super(context);
    }

    @Override
    public final boolean acquire(Priority priority, Object owner) {
        // Acquiring is refused while the live context reports live; && binds tighter than ||, so a
        // null context does not block acquiring.
        if (priority == null || owner == null || liveContext != null && liveContext.isLive()) return false;

        // NO_LIMIT always succeeds without touching its lock, and release short-circuits it the
        // same way.
        if (priority == Priority.NO_LIMIT) {
            return true;
        }

        ExclusiveDialogBaseManager.ExclusiveDialogLock lock = locks.get(priority);

        return lock.tryLock(owner);
    }

    @Override
    public final boolean release(Priority priority, Object owner) {
        // Unlike acquire, release ignores the live state, so a lock taken before going live can
        // still be given back.
        if (priority == null || owner == null) return false;

        if (priority == Priority.NO_LIMIT) {
            return true;
        }

        ExclusiveDialogBaseManager.ExclusiveDialogLock lock = locks.get(priority);

        return lock.unlock(owner);
    }

    @Override
    public final void resetLock(Priority priority) {
        if (priority == null) return;

        ExclusiveDialogBaseManager.ExclusiveDialogLock lock = locks.get(priority);
        // A lock tied to another dialog manager forwards the reset to that manager under the
        // lock's own priority instead of clearing itself.
        if (lock.dialogManager != null) {
            lock.dialogManager.resetLock(lock.priority);
            return;
        }
        // Clearing both the flag and the owner lets any owner acquire next, whoever held it
        // before.
        lock.locked.set(false);
        lock.owner = null;
    }

    /**
     * Resets every priority, NO_LIMIT included, through resetLock so that forwarded locks are
     * honored.
     */
    public final void resetAllLocks() {
        Iterator<Map.Entry<Priority, ExclusiveDialogBaseManager.ExclusiveDialogLock>> iter = locks.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Priority, ExclusiveDialogBaseManager.ExclusiveDialogLock> next = iter.next();
            resetLock(next.getKey());
        }
    }

    @Override
    public final void addDialog(MemoryDialog dialog) {
        CommonsSDK.checkMainThread();
        // The dialog is shown before it is recorded; adding a dialog that is already tracked shows
        // it again but keeps a single list entry.
        dialog.showDirect();

        if (!dialogs.contains(dialog)) {
            dialogs.add(dialog);
        }

        refreshBottomEntries();
    }

    @Override
    public final void removeDialog(final MemoryDialog dialog) {
        // Dismissal happens at once, but list removal and the follow-up run later on the main
        // thread, so getDialogs may still hold the dialog right after this returns.
        dialog.dismissDirect();
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialogs.contains(dialog)) {
                    dialogs.remove(dialog);
                }
                // Only a dialog that reports dismissed when the runnable runs triggers the
                // bottom-entry restore.
                if (dialog.isDismissed()) {
                    if (bottomEntryDialogListener != null) {
                        bottomEntryDialogListener.onBottomEntryDismissed();
                    } else {
                        IEntryManager entryManager = (IEntryManager) liveContext.getManager("MANAGER_BOTTOM_ENTRY");
                        if (entryManager != null) {
                            entryManager.setVisible(true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void dismissDialogsExcept(final List<Dialog> exceptDialogs) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialogs.size() == 0) return;
                ListIterator<MemoryDialog> iterator = dialogs.listIterator();
                while (iterator.hasNext()) {
                    MemoryDialog next = iterator.next();
                    // A null or empty exception list drops every tracked dialog; matching uses the
                    // list's contains, so equals decides.
                    if (exceptDialogs != null && exceptDialogs.size() != 0 && exceptDialogs.contains(next)) continue;

                    // Removing through the iterator avoids a ConcurrentModificationException; the
                    // dialog leaves the list even if it is not showing.
                    iterator.remove();
                    if (next != null && next.isShowing()) {
                        next.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public final List<MemoryDialog> getDialogs() {
        // Returns the internal list itself, not a copy, so edits made by callers change what this
        // manager tracks.
        return dialogs;
    }

    @Override
    public final void refreshBottomEntries() {
        if (liveContext != null) {
            IEntryManager entryManager = (IEntryManager) liveContext.getManager("MANAGER_BOTTOM_ENTRY");
            if (entryManager != null) {
                // These entry types match ids that EntryFactory registers; in EntryManager each
                // updateEntry call only fires the callback's onEntryHidden.
                entryManager.updateEntry(1);
                entryManager.updateEntry(10);
                entryManager.updateEntry(101);
                entryManager.updateEntry(104);
                entryManager.updateEntry(103);
                entryManager.updateEntry(108);
            }

            KeyboardManager keyboardManager = (KeyboardManager) liveContext.getManager("MANAGER_KEYBOARD");
            if (keyboardManager != null) {
                // The keyboard manager is notified through its live-state hook after the entries
                // are updated.
                keyboardManager.onLiveStateChanged();
            }
        }
    }

    @Override
    public final void onLiveStateChanged() {
        // A live-state change drops every tracked dialog, with no exceptions.
        dismissDialogsExcept(null);
    }
}
