package com.cmcm.shortvideo;

import com.ralviria.recordlib.service.model.processor.GenerateScreenShots;

import java.util.ArrayList;

/**
 * Progress callback for screenshot generation; it only relays the final result, posting the
 * results list or a failure onto the manager's handler.
 */
public final class ShortCutVideoManagerClosure2 implements GenerateScreenShots.GenerateScreenShotsProgressCallback {
    final ShortCutVideoManager.ShortCutactionCall callback;
    final ArrayList results;
    final ShortCutVideoManager manager;

    public ShortCutVideoManagerClosure2(ShortCutVideoManager shortCutVideoManager, ShortCutVideoManager.ShortCutactionCall shortCutactionCall, ArrayList arrayList) {
        this.manager = shortCutVideoManager;
        this.callback = shortCutactionCall;
        this.results = arrayList;
    }

    @Override
    public final void onProgress(long currentFrame, long totalFrame) {
    }

    @Override
    public final void onOneShortCutGen(String pngFilePath) {
    }

    @Override
    public final void generateShortCutOver(final boolean succ) {
        // With no handler the outcome is dropped and the callback is never called.
        if (this.manager.callbackHandler != null) {
            this.manager.callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    // On success the list passed in at construction is delivered as it stands.
                    if (succ) {
                        ShortCutVideoManagerClosure2.this.callback.onDataReady(ShortCutVideoManagerClosure2.this.results);
                    }else {
                        ShortCutVideoManagerClosure2.this.callback.onFinish(false);
                    }

                }
            });
        }
    }
}
