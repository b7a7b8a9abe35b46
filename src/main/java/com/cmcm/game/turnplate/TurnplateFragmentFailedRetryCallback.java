/*
 * Bridges the failed-spin dialog to TurnplateFragment: when the dialog returns a spin count,
 * TurnplateFragment.spinAgain starts another spin with that count, with no other checks.
 */
package com.cmcm.game.turnplate;

import com.cmcm.game.turnplate.view.TurnplateFailedDialog;

final class TurnplateFragmentFailedRetryCallback implements TurnplateFailedDialog.IDialogCallBack {
    final TurnplateFragment fragment;

    TurnplateFragmentFailedRetryCallback(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onResult(int times) {
        TurnplateFragment.spinAgain(fragment, times);
    }
}
