package com.cmcm.letter.view.chat;

import org.hybridsquad.android.library.CropHandler;

/**
 * Named worker thread that passes a value from the activity to the crop handler.
 */
final class LetterChatActCameraPicCropThread extends Thread {
    final LetterChatAct outer;
    final CropHandler cropHandler;

    LetterChatActCameraPicCropThread(LetterChatAct outer, final String threadName, CropHandler cropHandler) {
        super(threadName);
        this.outer = outer;
        this.cropHandler = cropHandler;
    }

    @Override
    public final void run() {
        this.cropHandler.b(this.outer.c().b);
    }
}
