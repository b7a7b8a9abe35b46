package com.cmcm.util;

public final class UIInitPendingActionClosure implements Runnable {
    final UIInitPendingAction action;
    final Runnable runnable;
    public UIInitPendingActionClosure(UIInitPendingAction uIInitPendingAction, Runnable runnable) {
        this.action = uIInitPendingAction;
        this.runnable = runnable;
    }
    @Override
    public final void run() {
        // The built string is never used, so this line has no effect.
        new StringBuilder("======add mHasSignal : ").append(action.hasSignal);
        // Before the signal the runnable is queued and runs only if something later drains
        // pendingActions; afterwards it runs at once on the caller's thread.
        if (!action.hasSignal) {
            action.pendingActions.add(runnable);
        } else {
            this.runnable.run();
        }
    }
}
