/*
 * Image view that reveals its bitmap from the bottom up. onDraw paints only the lowest
 * revealHeight pixels. RevealRunnable, once posted to the view's handler, grows that height by 10
 * px every 3 ms and redraws until the whole view shows. The three-argument constructor, which the
 * two-argument one delegates to, captures a BitmapDrawable set from XML and sizes the layout
 * params to that bitmap before the first draw.
 */
package com.torrovex.cmvideo.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class UpArrowImageView extends ImageView {
    private BitmapDrawable arrowDrawable = null;
    public Handler handler = new Handler();
    /**
     * Package-private so RevealRunnable can step it. Nothing here resets it, so the reveal plays
     * once per view.
     */
    int revealHeight = 0; //动画时可见的图片的高度

    public UpArrowImageView(Context context) {
        super(context);
    }

    public UpArrowImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpArrowImageView(Context context
            , @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Drawable drawable = getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            arrowDrawable = (BitmapDrawable) drawable;
        } else {
            return;
        }

        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself first, so the sizing runs only before the first draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = arrowDrawable.getBitmap().getWidth();
                params.height = arrowDrawable.getBitmap().getHeight();

                // Returning false cancels this drawing pass, so nothing is drawn before the new
                // size is set.
                return false;
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (revealHeight < getHeight()) {
            // Source and destination rects are equal, so the bitmap is clipped, not scaled. For
            // example, height 60 with revealHeight 20 draws rows 40 to 60, the bottom third.
            Rect rect = new Rect(0, Math.max(0, getHeight() - revealHeight),
                    getWidth(), getHeight());
            canvas.drawBitmap(arrowDrawable.getBitmap(), rect, rect, arrowDrawable.getPaint());
        } else {
            Rect rect = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(arrowDrawable.getBitmap(), rect, rect, arrowDrawable.getPaint());
        }
    }

    /**
     * Must be posted once to arrowView.handler to start, and each run reschedules itself.
     */
    public static final class RevealRunnable implements Runnable {
        final UpArrowImageView arrowView;

        public RevealRunnable(UpArrowImageView view) {
            this.arrowView = view;
        }

        @Override
        public final void run() {
            this.arrowView.revealHeight += 10;
            this.arrowView.invalidate();
            // Reposts only while short of full height, so for a 60 px view the task runs 6 times.
            // revealHeight can overshoot the height, and onDraw treats that as fully shown.
            if (this.arrowView.revealHeight < this.arrowView.getHeight()) {
                this.arrowView.handler.postDelayed(this, 3L);
            }
        }
    }
}
