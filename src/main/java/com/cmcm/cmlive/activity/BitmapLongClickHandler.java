/*
 * Forwards a long press on an overlay to the activity's onFallback, with no event data passed
 * along.
 */
package com.cmcm.cmlive.activity;

import com.cmcm.view.VideoEditHandler;

final class BitmapLongClickHandler implements VideoEditHandler.OnBitmapLongClickListener {
    final VideoEditActivity activity;

    BitmapLongClickHandler(VideoEditActivity videoEditActivity) {
        activity = videoEditActivity;
    }

    @Override
    public final void onBitmapLongClick() {
        activity.onFallback();
    }
}
