package com.cmcm.letter.view.chat;

import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.FollowButton;

/**
 * Follow result handler that restores the button and refreshes the chat list.
 */
final class LetterChatAdapterClosure48 implements FollowCommonManager.FollowCommonCallBack {
    final FollowButton button;
    final LetterChatAdapter adapter;
    final LetterChatInfo info;

    LetterChatAdapterClosure48(LetterChatAdapter letterChatAdapter, FollowButton followButton, LetterChatInfo letterChatInfo) {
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
                    if (LetterChatAdapterClosure48.this.button != null) {
                        LetterChatAdapterClosure48.this.button.setEnabled(true);
                    }
                    if (LetterChatAdapterClosure48.this.adapter.callBack != null) {
                        LetterChatAdapterClosure48.this.adapter.notifyDataSetChanged();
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
                LetterChatAdapterClosure48.this.info.followType = AccountInfo.toggleErrorCode(LetterChatAdapterClosure48.this.info.followType);
                if (LetterChatAdapterClosure48.this.adapter.callBack != null) {
                    LetterChatAdapterClosure48.this.adapter.notifyDataSetChanged();
                }
                // The button status comes from the reverted follow type, keeping it in step with
                // the list row.
                FollowButton.FollowStatus status = AccountInfo.isRecoverableCode(LetterChatAdapterClosure48.this.info.followType) ? FollowButton.FollowStatus.FOLLOWING : FollowButton.FollowStatus.NOT_FOLLOW;
                if (LetterChatAdapterClosure48.this.button != null) {
                    LetterChatAdapterClosure48.this.button.setEnabled(true);
                    // The tag carries the same status as the visible state.
                    LetterChatAdapterClosure48.this.button.setTag(status);
                    LetterChatAdapterClosure48.this.button.setPageType(FollowButton.PageType.LETTER_CHAT);
                    LetterChatAdapterClosure48.this.button.setFollowStatus(status);
                }
            }
        });
    }
}
