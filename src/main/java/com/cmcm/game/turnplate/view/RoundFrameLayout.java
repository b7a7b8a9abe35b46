/*
 * Lets a FrameLayout draw its own content and, in onDraw, clips the canvas to its measured
 * rectangle with 120dp rounded corners before super.onDraw runs.
 */
package com.cmcm.game.turnplate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;

public class RoundFrameLayout extends FrameLayout {


    private Paint paint;
    private RectF bounds;
    private Path clipPath;

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bounds = new RectF();
        paint = new Paint();
        clipPath = new Path();
        // ViewGroups skip onDraw by default, so this flag is needed for the clipping in onDraw to
        // run at all.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        paint.setColor(
                ApplicationDelegate.getApplication().getResources().getColor(R.color.transparent));
        canvas.drawRect(bounds, paint);

        clipPath.reset();
        clipPath.moveTo(0, 0);
        clipPath.addRoundRect(bounds, DimenUtils.dpToPx(120), DimenUtils.dpToPx(120),
                Path.Direction.CW);
        clipPath.close();

        // The clip stays on this canvas for the rest of onDraw, so the second fill and
        // super.onDraw are limited to the rounded shape.
        canvas.clipPath(clipPath);
        paint.setColor(
                ApplicationDelegate.getApplication().getResources().getColor(R.color.transparent));
        canvas.drawRect(bounds, paint);
        super.onDraw(canvas);
    }

}
