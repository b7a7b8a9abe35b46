package com.cmcm.game.turnplate;

/**
 * Runnable that forwards to the fragment method also used by the delayed task in TurnplateFragmentTenFlashEndListener.
 */
final class TurnplateFragmentTenFlashRunnable implements Runnable {
    final TurnplateFragment fragment;

    TurnplateFragmentTenFlashRunnable(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void run() {
        TurnplateFragment.flashTenBackground(fragment);
    }
}
