package com.cmcm.dynamic.view.fragment;

import android.support.v4.app.Fragment;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.dynamic.presenter.bo.CommentBO;
import com.cmcm.dynamic.presenter.bo.CommentConfig;
import com.cmcm.dynamic.view.activity.DynamicDetailActivity;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Callback for the first comment load. It also fills in the comment counts and the empty-state
 * layout.
 */
final class ShortVideoCommentFragmentClosure6 implements AsyncActionCallback {

    final ShortVideoCommentFragment fragment;

    ShortVideoCommentFragmentClosure6(ShortVideoCommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(int result, Object op) {
        // The refresh indicator and loading bar are reset before the result is examined, so they
        // clear on failure too.
        fragment.listView.i();
        fragment.loadingBar.setVisibility(8);
        CommentConfig commentConfig;
        Fragment parent;
        if (result == 1) {
            if (op != null && op instanceof CommentConfig) {
                commentConfig = (CommentConfig) op;
                // timestamp is used as the comment count here; zero shows the first-comment
                // prompt.
                if (commentConfig.timestamp == 0L) {
                    fragment.firstCommentLayout.setVisibility(0);
                } else {
                    fragment.firstCommentLayout.setVisibility(8);
                }
                parent = fragment.getParentFragment();
                if (fragment.activity instanceof DynamicDetailActivity) {
                    ((DynamicDetailActivity) fragment.activity).pinnedTabs.setCommentNum(commentConfig.timestamp);
                }
                if (parent != null && parent instanceof CommentLikeFragment) {
                    ((CommentLikeFragment) parent).tabLayout.setCommentNum(commentConfig.timestamp);
                }
                List<CommentBO> comments = commentConfig.comments;
                if (!comments.isEmpty()) {
                    List<CommentBO> tempList = new ArrayList<CommentBO>();
                    tempList.addAll(comments);
                    // The page is copied and reversed, so the adapter gets it in the opposite
                    // order while the list in the config stays as it was.
                    Collections.reverse(tempList);
                    fragment.adapter.addComments(tempList);
                }
                fragment.adapter.notifyDataSetChanged();
                // Only on the first load are the post-load step and the focus on the comment input
                // performed.
                if (fragment.firstLoad) {
                    ShortVideoCommentFragment.access$5800(fragment);
                    if ((parent != null) && (parent instanceof CommentLikeFragment)) {
                        ((CommentLikeFragment) parent).focusCommentInput();
                    }
                }
            } else {
                // A success without a CommentConfig stops here silently.
                return;
            }
        } else if (result == 2) {
            // Only result 2 shows a toast; other failure codes are ignored.
            ToastUtils.showResId(fragment.activity, R.string.connect_failure, 0);
        }

    }
}
