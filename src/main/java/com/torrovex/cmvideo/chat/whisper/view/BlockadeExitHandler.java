/*
 * This is the exit callback for the BlockadeDialog that handleBlockadeState shows for an unblocked
 * state. It calls forbidSpeak with 1 and the peer's user id, and is skipped when no adapter
 * exists.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import com.cmcm.letter.util.BlockadeExitInterface;

final class BlockadeExitHandler implements BlockadeExitInterface {

    final WhisperChatFra fragment;

    BlockadeExitHandler(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public final void onExit() {
        if (fragment.adapter != null) {
            fragment.adapter.forbidSpeak(1, fragment.peerInfo.userId);
        }
    }
}
