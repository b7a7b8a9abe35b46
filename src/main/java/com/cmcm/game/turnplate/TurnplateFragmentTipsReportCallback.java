/*
 * Receives the result of an asynchronous action for TurnplateFragment and ignores both the result
 * code and the returned object.
 */
package com.cmcm.game.turnplate;

import com.cm.common.common.AsyncActionCallback;

final class TurnplateFragmentTipsReportCallback implements AsyncActionCallback {
    final TurnplateFragment fragment;

    TurnplateFragmentTipsReportCallback(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onResult(int i, Object obj) {
    }
}
