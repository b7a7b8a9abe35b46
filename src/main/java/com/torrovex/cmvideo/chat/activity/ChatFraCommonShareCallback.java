package com.torrovex.cmvideo.chat.activity;

import com.cmcm.cmlive.activity.fragment.WatchShareFragment;

/**
 * Forwards share panel events to the chat fragment; a cancel clears the pending state.
 */
final class ChatFraCommonShareCallback implements WatchShareFragment.OnShareCallback {

    final ChatFraCommon common;

    /**
     * Marks a share as pending for the fragment to act on later.
     */
    @Override
    public final void onShared() {
        common.pendingShare = true;
    }

    @Override
    public final void onShareCancelled() {
        common.clearPendingState();
    }

    @Override
    public final void onSharedTo(int i1) {
        common.onCommentTabChanged(i1);
    }

    @Override
    public final void onPanelToggled(boolean flag) {
        common.setCommentsEnabled(flag);
    }

    ChatFraCommonShareCallback(ChatFraCommon common) {
        this.common = common;
    }
}
