package com.cmcm.letter.view.chat;

import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.FollowButton;

/**
 * Follow result handler that restores the button and refreshes the chat list.
 */
final class LetterChatAdapterFollowResultCallback implements FollowCommonManager.FollowCommonCallBack {
    final FollowButton button;
    final LetterChatAdapter adapter;
    final LetterChatInfo info;

    LetterChatAdapterFollowResultCallback(LetterChatAdapter letterChatAdapter, FollowButton followButton, LetterChatInfo letterChatInfo) {
        this.adapter = letterChatAdapter;
        this.button = followButton;
        this.info = letterChatInfo;
    }

    @Override
    public final void onSuccess(Object object, boolean hasFollow) {
        // With no button nothing is posted, so the list is not refreshed on success either.
        if (this.button != null) {
            this.adapter.handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (LetterChatAdapterFollowResultCallback.this.button != null) {
                        LetterChatAdapterFollowResultCallback.this.button.setEnabled(true);
                    }
                    if (LetterChatAdapterFollowResultCallback.this.adapter.callBack != null) {
                        LetterChatAdapterFollowResultCallback.this.adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public final void onError() {
        // The follow type is reverted before the refresh so the list shows the state from before
        // the failed request.
        this.adapter.handler.post(new Runnable() {
            @Override
            public final void run() {
                LetterChatAdapterFollowResultCallback.this.info.followType = AccountInfo.toggleErrorCode(LetterChatAdapterFollowResultCallback.this.info.followType);
                if (LetterChatAdapterFollowResultCallback.this.adapter.callBack != null) {
                    LetterChatAdapterFollowResultCallback.this.adapter.notifyDataSetChanged();
                }
                // The button status comes from the reverted follow type, keeping it in step with
                // the list row.
                FollowButton.FollowStatus status = AccountInfo.isRecoverableCode(LetterChatAdapterFollowResultCallback.this.info.followType) ? FollowButton.FollowStatus.FOLLOWING : FollowButton.FollowStatus.NOT_FOLLOW;
                if (LetterChatAdapterFollowResultCallback.this.button != null) {
                    LetterChatAdapterFollowResultCallback.this.button.setEnabled(true);
                    // The tag carries the same status as the visible state.
                    LetterChatAdapterFollowResultCallback.this.button.setTag(status);
                    LetterChatAdapterFollowResultCallback.this.button.setPageType(FollowButton.PageType.LETTER_CHAT);
                    LetterChatAdapterFollowResultCallback.this.button.setFollowStatus(status);
                }
            }
        });
    }
}
