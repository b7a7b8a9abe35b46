/*
 * Runnable that resets the preview callback's fragment, putting the upload icon back on its choose
 * button and clearing the choose layout's background; Android views must be touched on the UI
 * thread.
 */
package com.cmcm.cmlive.activity.fragment;

import com.live.royal.R;

final class ResetChooseButtonTask implements Runnable {
    final ShortVidFraChooseButtonPreviewCallback outer;

    ResetChooseButtonTask(ShortVidFraChooseButtonPreviewCallback callback) {
        this.outer = callback;
    }

    @Override
    public final void run() {
        this.outer.fragment.chooseFromFsButton.setImageResource(R.drawable.live_shootvideo_recording_upload);
        // Resource id 0 removes the background rather than loading a drawable.
        this.outer.fragment.chooseBgLayout.setBackgroundResource(0);
    }
}
