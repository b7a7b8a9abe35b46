package com.cmcm.util;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds tasks queued before UI init signals readiness; hasSignal tells UIInitPendingActionClosure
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
}
