package com.cmcm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar with a fixed number of marks (five by default) and a cursor that the
 * user drags or taps to one of them.
 */
public class RangeSeekBar extends View {

    public interface OnCursorChangeListener {
        /** Called when the user moves the cursor to another mark. */
        default void onCursorChanged(int index) {
        }
    }

    private int markCount = 5;
    private int cursorIndex = 0;
    private OnCursorChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.parseColor("#FFDDDDDD"));
        trackPaint.setStrokeWidth(2 * density);
        cursorPaint.setColor(Color.parseColor("#FFFF4F6F"));
    }

    public void setListener(OnCursorChangeListener listener) {
        this.listener = listener;
    }

    public int getCursorIndex() {
        return cursorIndex;
    }

    /** Moves the cursor to the mark, clamped to the bar. */
    public void setCursorIndex(int index) {
        cursorIndex = Math.max(0, Math.min(index, markCount - 1));
        invalidate();
    }

    private float radius() {
        return 8 * density;
    }

    private float markX(int index) {
        float left = getPaddingLeft() + radius();
        float right = getWidth() - getPaddingRight() - radius();
        return markCount <= 1 ? left : left + (right - left) * index / (markCount - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (radius() * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        canvas.drawLine(markX(0), cy, markX(markCount - 1), cy, trackPaint);
        for (int i = 0; i < markCount; i++) {
            canvas.drawCircle(markX(i), cy, 2 * density, trackPaint);
        }
        canvas.drawCircle(markX(cursorIndex), cy, radius(), cursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int nearest = 0;
                float best = Float.MAX_VALUE;
                for (int i = 0; i < markCount; i++) {
                    float d = Math.abs(event.getX() - markX(i));
                    if (d < best) {
                        best = d;
                        nearest = i;
                    }
                }
                if (nearest != cursorIndex) {
                    cursorIndex = nearest;
                    invalidate();
                    if (listener != null) {
                        listener.onCursorChanged(nearest);
                    }
                }
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
