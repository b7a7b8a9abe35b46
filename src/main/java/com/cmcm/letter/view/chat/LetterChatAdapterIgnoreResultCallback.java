package com.cmcm.letter.view.chat;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback that ignores every result, for calls whose outcome needs no handling.
 */
final class LetterChatAdapterIgnoreResultCallback implements AsyncActionCallback {
    final LetterChatAdapter adapter;

    LetterChatAdapterIgnoreResultCallback(LetterChatAdapter letterChatAdapter) {
        this.adapter = letterChatAdapter;
    }

    @Override
    public final void onResult(int statusCode, Object result) {
    }
}
