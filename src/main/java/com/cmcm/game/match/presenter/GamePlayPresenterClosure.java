package com.cmcm.game.match.presenter;

import com.cm.common.common.AsyncActionCallback;

/**
 * Holds a presenter reference but its callback ignores every result.
 */
public final class GamePlayPresenterClosure implements AsyncActionCallback {

    final GamePlayPresenter presenter;

    public GamePlayPresenterClosure(GamePlayPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public final void onResult(int code, Object result) {
    }
}
