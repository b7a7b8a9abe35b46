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
            // Jumps to the last item of the list.
            fragment.likesList.setSelection(fragment.likesList.getCount() - 1);
        }
    }
}
