package com.cmcm.game.turnplate;

/**
 * Runnable that forwards to the fragment method also used by the delayed task in Closure13.
 */
final class TurnplateFragmentClosure2 implements Runnable {
    final TurnplateFragment fragment;

    TurnplateFragmentClosure2(TurnplateFragment turnplatefragment) {
        fragment = turnplatefragment;
    }

    @Override
    public final void run() {
        TurnplateFragment.access$10200(fragment);
    }
}
