package com.cmcm.dynamic.view.fragment;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.util.PostALGDataUtil;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.live.royal.R;

/**
 * Callback for posting a comment.
 */
final class ShortVideoCommentFragmentClosure9 implements AsyncActionCallback {

    final ShortVideoCommentFragment fragment;
    CommentBO comment = null;

    ShortVideoCommentFragmentClosure9(ShortVideoCommentFragment commentFragment, CommentBO comment) {
        this.fragment = commentFragment;
        this.comment = comment;
    }

    @Override
    public final void onResult(int result, Object op) {
        if (result == 1) {
            if (op != null && op instanceof String) {
                String commentId = (String) op;
                // The returned string is stored as the comment's userId and is also posted as the
                // comment id.
                comment.userId = commentId;
                comment.visible = true;
                ShortVideoCommentFragment.access$7600(fragment, comment, true);
                new PostALGDataUtil().postCommit(fragment.shortVideoCid, commentId);
            }
        } else if (result == 2 || result == 4) {
            // On failure the comment is hidden but not removed from the list.
            comment.visible = false;
            ToastUtils.showResId(fragment.activity, R.string.connect_failure, 0);
        }
        // Reset and redraw happen for every result code, even ones not handled above.
        comment.liked = false;
        fragment.adapter.notifyDataSetChanged();
    }

}
