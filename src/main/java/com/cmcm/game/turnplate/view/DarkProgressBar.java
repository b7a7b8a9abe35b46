/*
 * Draws a semi-transparent black pie, 50dp across and centered in the view, that shrinks as
 * progress rises from 0 to 100 and leaves the revealed part clear.
 */
package com.cmcm.game.turnplate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

public class DarkProgressBar extends View {

    private int progress = 0;
    private Paint paint;
    private RectF arcBounds;

    public DarkProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public DarkProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 将 0 - 100 转为 0 - 360
        float sweep = 360 - (progress * 3.6f);
        // The wedge always ends at 12 o'clock. Progress 25 gives a sweep of 270 and a start of
        // -360, so the wedge fills clockwise from 3 o'clock to the top and leaves the quarter from
        // 12 to 3 clear. Progress 0 fills the whole disc and 100 draws nothing.
        canvas.drawArc(arcBounds, -90 - sweep, sweep, true, paint);
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setColor(0x80000000);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int dp50 = DimenUtils.dpToPx(50);
        int r = dp50 / 2;
        int cx = w / 2;
        int cy = h / 2;
        arcBounds = new RectF(cx - r, cy - r, cx + r, cy + r);
    }
}
