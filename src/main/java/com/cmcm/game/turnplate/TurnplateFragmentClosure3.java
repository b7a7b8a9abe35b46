package com.cmcm.game.turnplate;

import com.cm.common.common.AsyncActionCallback;

final class TurnplateFragmentClosure3 implements AsyncActionCallback {
    final TurnplateFragment fragment;

    TurnplateFragmentClosure3(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    /**
     * The result is deliberately ignored.
     */
    @Override
    public final void onResult(int i, Object obj) {
    }
}
