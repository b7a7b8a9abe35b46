/*
 * Shared state for deferring work: callers and AddActionRunnable read and change the public
 * hasSignal flag, the pendingActions list and the handler directly, with no locking.
 */
package com.cmcm.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds tasks queued before UI init signals readiness; hasSignal tells AddActionRunnable
 * whether to run now or queue.
 */
public class UIInitPendingAction {
    public boolean hasSignal = false;
    public List<Runnable> pendingActions = new ArrayList<>();
    public Handler handler;

    public UIInitPendingAction(Handler handler) {
        this.handler = handler;
    }

    /**
     * Drops queued tasks without running them.
     */
    public final void clearPendingActions() {
        this.pendingActions.clear();
    }

    public static final class AddActionRunnable implements Runnable {
        final UIInitPendingAction action;
        final Runnable runnable;
        public AddActionRunnable(UIInitPendingAction uIInitPendingAction, Runnable runnable) {
            this.action = uIInitPendingAction;
            this.runnable = runnable;
        }
        @Override
        public final void run() {
            new StringBuilder("======add mHasSignal : ").append(action.hasSignal);
            // Before the signal is set the task is queued; after that it runs at once, on whatever
            // thread runs this wrapper.
            if (!action.hasSignal) {
                action.pendingActions.add(runnable);
            } else {
                this.runnable.run();
            }
        }
    }
}
