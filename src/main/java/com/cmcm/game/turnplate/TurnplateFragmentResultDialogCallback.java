/*
 * Answers the result dialog's next button: a count of 1 sets play mode 3 and any other count sets
 * mode 4, and only then calls TurnplateFragment.spinAgain, so the new mode is in place for that
 * spin.
 */
package com.cmcm.game.turnplate;

final class TurnplateFragmentResultDialogCallback implements PlateResultFragment.IDialogCallBack {
    final TurnplateFragment fragment;

    TurnplateFragmentResultDialogCallback(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void onDialogResult(int times) {
        if (times == 1) {
            fragment.playMode = 3;
        } else {
            fragment.playMode = 4;
        }
        TurnplateFragment.spinAgain(fragment, times);
    }
}
