/*
 * onConfirm is the callback that handleBlockadeState passes to BlockadeDialog.removeFromBlacklist
 * when the adapter reports a blocked state. It calls forbidSpeak with 0 and the peer's user id,
 * and onCancel does nothing.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import com.cmcm.letter.util.BlockadeConfirmInterface;

final class BlockadeConfirmHandler implements BlockadeConfirmInterface {

    final WhisperChatFra fragment;

    BlockadeConfirmHandler(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public final void onConfirm() {
        if (fragment.adapter != null) {
            fragment.adapter.forbidSpeak(0, fragment.peerInfo.userId);
        }
    }

    @Override
    public final void onCancel() {

    }
}
