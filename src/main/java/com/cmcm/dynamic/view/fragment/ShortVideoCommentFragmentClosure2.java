package com.cmcm.dynamic.view.fragment;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback for a like or unlike request. isLike holds the state before the toggle.
 */
final class ShortVideoCommentFragmentClosure2 implements AsyncActionCallback {

    final ShortVideoCommentFragment fragment;
    boolean isLike;

    ShortVideoCommentFragmentClosure2(ShortVideoCommentFragment fragment, boolean isLike) {
        this.fragment = fragment;
        this.isLike = isLike;
    }

    @Override
    public final void onResult(int result, Object op) {
        // The result is posted to the fragment's handler so views are touched only on its thread.
        fragment.mainHandler.post(new ShortVideoCommentFragment$2$1(this, result, op));
    }
}
