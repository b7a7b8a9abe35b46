package com.cmcm.dynamic.view.fragment;

/**
 * Asks the detail callback, when one is set, to reset the list position.
 */
final class CommentLikeFragmentClosure2 implements Runnable {
    final CommentLikeFragment owner;
    CommentLikeFragmentClosure2(CommentLikeFragment owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        if (owner.detailCallback != null) {
            owner.detailCallback.onScrollReset();
        }
    }
}
