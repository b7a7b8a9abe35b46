package com.cmcm.dynamic.view.fragment;

final class CommentLikeFragmentClosure3 implements Runnable {
    final CommentLikeFragment owner;
    CommentLikeFragmentClosure3(CommentLikeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        ReplayLikeFragment fragment = owner.likeFragment;
        if (fragment.likesList != null) {
            // The list's bottom pixel coordinate is passed as an item position, so in practice
            // this jumps to the last item or near it.
            fragment.likesList.setSelection(fragment.likesList.getBottom());
        }
    }
}
