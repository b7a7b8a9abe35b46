/*
 * Enables pull-to-refresh only while the message list sits at its top edge, and closes the input
 * panel once a single scroll step is large enough.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import android.support.v7.widget.RecyclerView;

import com.cmcm.live.utils.DimenUtils;

final class ChatScrollListener extends RecyclerView.OnScrollListener{

    final WhisperChatFra fragment;

    ChatScrollListener(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Uses the top of the child at the highest index, or 0 for an empty list; for example, a
        // top of -12 disables refresh and a top of 0 enables it.
        int top = recyclerView != null && recyclerView.getChildCount() != 0 ? recyclerView.getChildAt
                (recyclerView.getChildCount() - 1).getTop() : 0;
        fragment.refreshLayout.setEnabled(top >= 0);

        // Math.abs applies the threshold to both directions, so small jitters leave the panel
        // open.
        if (Math.abs(dy) > DimenUtils.dp2px(2.0F)) {
            fragment.inputMethod.resetPanel();
        }
    }
}
