package com.cmcm.dynamic.view.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.CommentConfig;

import java.util.List;

/**
 * Callback that appends a further page of comments.
 */
final class ShortVideoCommentFragmentClosure5 implements AsyncActionCallback {

    final ShortVideoCommentFragment fragment;

    ShortVideoCommentFragmentClosure5(ShortVideoCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(int result, Object op) {
        // The instanceof test already rejects null, so the null check is redundant but harmless.
        if (result == 1 && op != null && op instanceof CommentConfig) {
            List<CommentBO> comments = ((CommentConfig) op).comments;
            // An empty page skips the adapter refresh.
            if (!comments.isEmpty()) {
                fragment.adapter.addComments(comments);
                fragment.adapter.notifyDataSetChanged();
            }
        }
        // Runs whatever the result, including failure.
        fragment.loadMoreComments();
    }
}
