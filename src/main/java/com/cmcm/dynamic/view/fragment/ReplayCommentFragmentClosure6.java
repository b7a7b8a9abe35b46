package com.cmcm.dynamic.view.fragment;

import android.view.View;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.livesdk.R;

/**
 * Publish callback that builds a local CommentBO from the current account, whatever the result
 * code, and adds it to the list.
 */
final class ReplayCommentFragmentClosure6 implements AsyncActionCallback {
    final ReplayCommentFragment fragment;
    final String atUserUid;
    final CommentBO replyTo;

    ReplayCommentFragmentClosure6(ReplayCommentFragment fragment, String atUserUid, CommentBO replyTo) {
        this.fragment = fragment;
        this.atUserUid = atUserUid;
        this.replyTo = replyTo;
    }

    @Override
    public final void onResult(int resultCode, Object result) {
        CommentBO comment = new CommentBO();
        if (resultCode == 1) {
            if (result != null && result instanceof String) {
                String id = (String) result;
                comment.userId = id;
                // A comment stays invisible unless the publish succeeded with a String id; failed
                // posts are still added so they can be resent.
                comment.visible = true;
            }
        } else if (resultCode == 2) {
            comment.visible = false;
            ToastUtils.showResId(fragment.activity, R.string.connect_failure, Toast.LENGTH_SHORT);
        } else if (resultCode == 4) {
            comment.visible = false;
            ToastUtils.showResId(fragment.activity, R.string.connect_failure, Toast.LENGTH_SHORT);
        }

        // The fields are reused for other data here: authorName holds the uid, authorFace the
        // nickname, content the avatar, and likeCount the truncated createTime.
        comment.authorName = fragment.currentAccount.userId;
        comment.content = fragment.currentAccount.bigFace;
        comment.authorFace = fragment.currentAccount.nickname;
        comment.likeCount = (int) fragment.currentAccount.createTime;
        comment.replyCount = fragment.currentAccount.isVerified;
        // updateTime records the local post time, which onDelete uses to delay deleting a comment
        // under 5 seconds old.
        comment.updateTime = System.currentTimeMillis();
        comment.atUserUid = atUserUid;

        if (replyTo != null) {
            comment.type = CommentBO.CommentType.AT_SOMEONE;
            comment.replyToUid = replyTo.authorName;
            comment.replyToName = replyTo.authorFace;
            comment.status = replyTo.likeCount;
            comment.atUserName = replyTo.userId;
        } else {
            comment.type = CommentBO.CommentType.AT_CONTENT;
        }

        // The parent counts change only for a published comment.
        if (comment.visible) {
            ReplayCommentFragment.access$7300(fragment, comment, true);
        }

        fragment.presenter.addComment(comment);

        fragment.adapter.notifyDataSetChanged();
        fragment.scrollToBottom();
        if (fragment.presenter.config.comments.size() != 0) {
            fragment.firstCommentLayout.setVisibility(View.GONE);
        }else {
            fragment.firstCommentLayout.setVisibility(View.VISIBLE);

        }
    }
}
