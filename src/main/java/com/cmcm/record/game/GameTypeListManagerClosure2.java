package com.cmcm.record.game;

import com.cm.common.common.AsyncActionCallback;

/**
 * Passes the result straight to the wrapped callback; the manager reference is kept but never
 * used.
 */
public final class GameTypeListManagerClosure2 implements AsyncActionCallback {
    final GameTypeListManager manager;
    final AsyncActionCallback callback;

    public GameTypeListManagerClosure2(GameTypeListManager gameTypeListManager, AsyncActionCallback asyncActionCallback) {
        this.manager = gameTypeListManager;
        this.callback = asyncActionCallback;
    }

    @Override
    public final void onResult(int i, Object obj) {
        this.callback.onResult(i, obj);
    }
}
