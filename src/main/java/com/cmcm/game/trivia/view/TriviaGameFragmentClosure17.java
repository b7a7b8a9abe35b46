package com.cmcm.game.trivia.view;

/**
 * Carries no methods of its own; it only keeps the fragment reference for the end-users adapter's
 * click callback.
 */
final class TriviaGameFragmentClosure17 implements TriviaGameEndUsersAdapter.RecyclerViewOnclickListener {
    final TriviaGameFragment fragment;

    TriviaGameFragmentClosure17(TriviaGameFragment fragment) {
        this.fragment = fragment;
    }
}
