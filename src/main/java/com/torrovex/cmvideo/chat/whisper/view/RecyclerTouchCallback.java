/*
 * Serves the chat list's own touch-down hook: any press on the message list closes the input
 * panel, just as a touch on the refresh layout does.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import com.cmcm.letter.view.chat.LetterChatRecyclerView;

final class RecyclerTouchCallback implements LetterChatRecyclerView.IOnTouchEventCallBack {

    final WhisperChatFra fragment;

    RecyclerTouchCallback(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public final void onTouchDown() {
        fragment.inputMethod.resetPanel();
    }
}
