/*
 * Lets dialogs claim a shared exclusive lock, so one owner holds it at a time. If the lock has an
 * IDialogManager, tryLock and unlock go to its acquire and release with the lock's priority.
 * Otherwise an AtomicBoolean and an owner reference decide. Subclasses keep the lock they are
 * given and release it with themselves as owner.
 */
package com.torrovex.cmvideo.chat.util;

import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.manager.dialog.IDialogManager;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ExclusiveDialogBaseManager {
    protected ExclusiveDialogLock lock;

    public static class ExclusiveDialogLock {
        public IDialogManager dialogManager;
        public AtomicBoolean locked = new AtomicBoolean(false);
        public Object owner = null;
        public IDialogManager.Priority priority = IDialogManager.Priority.NO_LIMIT;

        public ExclusiveDialogLock() {
        }

        public ExclusiveDialogLock(IDialogManager iDialogManager, IDialogManager.Priority priority) {
            this();
            this.dialogManager = iDialogManager;
            this.priority = priority;
        }

        /**
         * Without a dialog manager a null owner is refused, and the compare-and-set lets only one
         * caller win; a repeat call gets false even from the current owner.
         */
        public final boolean tryLock(Object obj) {
            if (this.dialogManager != null) {
                return this.dialogManager.acquire(this.priority, obj);
            }
            if (obj == null) {
                return false;
            }
            KewlLiveLogger.log(toString() + " tryLock my " + (this.owner == null ? "null" : this.owner.toString()) + " target " + obj.toString());
            if (this.locked.compareAndSet(false, true)) {
                this.owner = obj;
                KewlLiveLogger.log(toString() + " tryLocktrue " + obj.toString());
                return true;
            }
            return false;
        }

        public final boolean unlock(Object obj) {
            if (this.dialogManager != null) {
                return this.dialogManager.release(this.priority, obj);
            }
            if (obj == null) {
                return false;
            }
            KewlLiveLogger.log(toString() + " unlock my " + (this.owner == null ? "null" : this.owner.toString()) + " target " + obj.toString());
            // Owners are compared by reference, so only the object that locked can unlock; owner
            // is cleared before the flag is reset.
            if (this.owner == obj) {
                KewlLiveLogger.log(toString() + " unLocktrue " + obj.toString());
                this.owner = null;
                return this.locked.compareAndSet(true, false);
            }
            return false;
        }
    }

    public ExclusiveDialogBaseManager(ExclusiveDialogLock exclusiveDialogLock) {
        this.lock = exclusiveDialogLock;
    }

    /**
     * Passes this as owner, so without a dialog manager the unlock succeeds only if this instance
     * was the one given to tryLock.
     */
    public void unlock() {
        if (this.lock != null) {
            this.lock.unlock(this);
        }
    }
}
