package com.cmcm.game.turnplate;

import com.cmcm.game.turnplate.view.TurnplateFailedDialog;

/**
 * A retry from the failed dialog uses the same spin path as a repeat from the result dialog.
 */
final class TurnplateFragmentClosure4 implements TurnplateFailedDialog.IDialogCallBack {
    final TurnplateFragment fragment;

    TurnplateFragmentClosure4(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onResult(int times) {
        TurnplateFragment.access$7500(fragment, times);
    }
}
