/*
 * Installed as the adapter's blockade field in onViewCreated, it forwards each blockade flag to
 * handleBlockadeState, which chooses the dialog or blacklist action.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import com.cmcm.letter.view.chat.ChatBlockadeInterface;

final class BlockadeStateListener implements ChatBlockadeInterface {

    final WhisperChatFra fragment;

    BlockadeStateListener(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public final void setBlockade(boolean blocked) {
        WhisperChatFra.handleBlockadeState(fragment, blocked);
    }
}
