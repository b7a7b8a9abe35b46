package com.cmcm.letter.view.chat;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountInfo;

/**
 * Stores the fetched own account and passes the block state to the listener.
 */
final class LetterChatAdapterOwnProfileCallback implements AsyncActionCallback {
    final LetterChatAdapter adapter;

    LetterChatAdapterOwnProfileCallback(LetterChatAdapter letterChatAdapter) {
        this.adapter = letterChatAdapter;
    }

    @Override
    public final void onResult(int errCode, Object value) {
        // Only code 1 with a non-null account updates state; anything else leaves the previous
        // account and flag.
        if (errCode == 1) {
            AccountInfo bean = (AccountInfo) value;
            if (bean != null) {
                this.adapter.selfAccount = bean;
                // audioEnabled is true only when blockState equals 1.
                this.adapter.audioEnabled = this.adapter.selfAccount.blockState == 1;
                // The listener is called on the handler's thread and reads the flag at that time.
                this.adapter.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (LetterChatAdapterOwnProfileCallback.this.adapter.blockadeInterface != null) {
                            LetterChatAdapterOwnProfileCallback.this.adapter.blockadeInterface.setBlockade(LetterChatAdapterOwnProfileCallback.this.adapter.audioEnabled);
                        }
                    }
                });
            }
        }
    }
}
