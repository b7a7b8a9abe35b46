/*
 * Handles a tap on an overlay in the video editor: a tapped text overlay is taken off the canvas
 * and out of the copy list, then reopened in the activity's text editor.
 */
package com.cmcm.cmlive.activity;

import com.cmcm.view.VideoEditHandler;
import com.ralviria.recordlib.service.model.base.WrapBitmap;
import com.ralviria.recordlib.service.model.base.WrapText;

final class BitmapClickHandler implements VideoEditHandler.OnBitmapClickListener {
    final VideoEditActivity activity;

    BitmapClickHandler(VideoEditActivity videoEditActivity) {
        activity = videoEditActivity;
    }

    @Override
    public final void onBitmapClick(WrapBitmap wrapbitmap) {
        if (wrapbitmap != null && (wrapbitmap instanceof WrapText)) {
            // The index is read before removeBitmap runs, and the same position is then dropped
            // from bitmapCopies; taps on non-text overlays do nothing.
            int i = activity.videoEditHandler.bitmaps.indexOf(wrapbitmap);
            activity.videoEditHandler.bitmapCopies.remove(i);
            activity.videoEditHandler.removeBitmap(wrapbitmap, false);
            activity.showTextEditor((WrapText) wrapbitmap);
        }
    }
}
