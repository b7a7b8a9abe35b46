/*
 * Horizontal seek bar whose children act as draggable thumbs. A press picks the child under the
 * finger, moves drag it along x inside the bar, and release ends the drag. Each move reports the
 * thumb's left edge as a fraction of scrollLength between onSeekStart and onSeekStop. Per-thumb
 * bits in thumbFlags choose the length used for that fraction, and setAble switches touch handling
 * off.
 */
package com.cmcm.shortvideo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class MoreThumbSeekBar extends RelativeLayout {

    private OnSeekBarChangeListener seekListener;
    private View activeThumb;
    private float lastTouchX;
    /**
     * Divisor for progress: set to the bar width on measure, then reset for each drag on
     * ACTION_DOWN.
     */
    private int scrollLength;
    private int activeIndex = -1;
    /**
     * Every child that can be pressed needs an entry here, because the looked-up Integer is
     * unboxed on ACTION_DOWN.
     */
    public Map<View, Integer> thumbFlags = new HashMap<View, Integer>();
    public Context context;
    private boolean touchEnabled = true;

    public MoreThumbSeekBar(Context context) {
        super(context);
        this.context = context;
    }

    public MoreThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MoreThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MoreThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekListener = listener;
    }

    public View getThumb() {
        return getChildAt(0);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        scrollLength = getMeasuredWidth();
        new StringBuilder("mScrollLength ").append(scrollLength);
    }

    public final void setThumbBackground(int resid) {
        View thumb = getChildAt(0);
        thumb.setBackgroundResource(resid);
    }

    public void setAble(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // When disabled, every event is consumed, so nothing moves and no listener call happens.
        if (!touchEnabled) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                for (int i=0 ; i<getChildCount(); i++) {
                    final View child = getChildAt(i);
                    // The hit box spans the child's x range and runs from 0 to the child's height,
                    // so any top offset of the child is ignored.
                    Rect rect = new Rect((int) child.getX(), 0,
                            (int) child.getX() + child.getWidth(), child.getHeight());
                    if (rect.contains((int) event.getX(0), (int) event.getY(0))) {
                        activeThumb = child;
                        activeIndex = i;
                        lastTouchX = event.getX();

                        // Thumbs flagged with 8 measure progress against the full width.
                        if ((thumbFlags.get(activeThumb) & 8) != 8) {
                            // Unflagged thumbs reach progress 1 when their right edge meets the
                            // bar's end; a 500 bar with a 50 thumb gives scrollLength 450.
                            scrollLength = getMeasuredWidth() - activeThumb.getMeasuredWidth();
                        } else {
                            // A flagged thumb still stops at 450 on a 500 bar, so its progress
                            // peaks at 0.9.
                            scrollLength = getMeasuredWidth();
                        }
                        if (seekListener != null) {
                            seekListener.onSeekStart();
                        }
                        // Returning true on the press makes the later move and up events of this
                        // gesture come here.
                        return true;
                    }
                }
            } break;

            case MotionEvent.ACTION_MOVE: {
                float progress;
                if (activeThumb != null) {
                    // Moves are applied relative to the previous touch x, so the thumb follows the
                    // finger without jumping to it.
                    float dx = event.getX(0) - lastTouchX;
                    lastTouchX = event.getX(0);
                    float nextX = activeThumb.getX() + dx;

                    // Clamps the left edge to between 0 and width minus thumb width; a thumb at x
                    // 225 with scrollLength 450 reports 0.5.
                    if (nextX < 0) {
                        nextX = 0;
                    } else if (nextX > (getWidth() - activeThumb.getMeasuredWidth())) {
                        nextX = getWidth() - activeThumb.getMeasuredWidth();
                    }
                    activeThumb.setX(nextX);
                    progress = nextX / scrollLength;
                    if (seekListener != null) {
                        seekListener.onSeekProgress(progress);
                    }
                }
            } break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // onSeekStop fires on any up or cancel, even when the press hit no thumb.
                if (seekListener != null) {
                    seekListener.onSeekStop();
                }
                activeThumb = null;
                activeIndex = -1;
            } break;
        }
        return false;
    }

    public interface OnSeekBarChangeListener {
        void onSeekProgress(float progress);

        void onSeekStart();

        void onSeekStop();
    }
}
