/*
 * Image view that paints its arrow bitmap itself, clipped to the top clipHeight pixels, so a
 * smaller clipHeight shows less of the arrow from the bottom up.
 */
package com.torrovex.cmvideo.chat.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public class DownArrowImageView extends ImageView {

    private BitmapDrawable arrowDrawable;
    int clipHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        // With height 100 and clipHeight 60, diff is 40 and rows 0 to 60 are drawn. A clipHeight
        // of 100 or more draws the full height. Source and destination rects match, so the bitmap
        // is not scaled.
        if (clipHeight < getHeight()) {
            int diff = Math.max(0, getHeight() - clipHeight);
            Rect rect = new Rect(0, 0, getWidth(), getHeight() - diff);
            canvas.drawBitmap(arrowDrawable.getBitmap(), rect, rect, arrowDrawable.getPaint());
        } else {
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(arrowDrawable.getBitmap(), rect, rect, arrowDrawable.getPaint());
        }
    }

    protected DownArrowImageView() {
        super(null);
    }
}
