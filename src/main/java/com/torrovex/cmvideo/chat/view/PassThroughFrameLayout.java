/*
 * Frame layout that watches touches landing inside registered screen rectangles. Each event is
 * copied into lastEvent. A DOWN inside a rectangle schedules a runnable a little before the system
 * long-press timeout; if the gesture is still active when it fires, it sends a CANCEL copy to the
 * children and marks the press as long. Every event is still passed to normal FrameLayout
 * dispatch, so the rectangles only decide when children get cancelled, not whether they get
 * events.
 */
package com.torrovex.cmvideo.chat.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.cmcm.util.HandlerUtils;

import java.util.ArrayList;

/**
 * A {@link FrameLayout} that can pass down the {@code MotionEvent} from given
 * regions.
 */
public class PassThroughFrameLayout extends FrameLayout {

    private final String className = PassThroughFrameLayout.class.getCanonicalName();
    private boolean touchEnded = true;

    private ArrayList<Rect> passThroughRects = new ArrayList<Rect>();

    private boolean longPressed;

    private MotionEvent lastEvent;
    /**
     * A 500 ms system timeout gives 480 ms here; timeouts of 20 ms or less are used unchanged.
     */
    public static final int longPressDelay = ViewConfiguration.getLongPressTimeout() > 20 ? ViewConfiguration.getLongPressTimeout() - 20 : ViewConfiguration.getLongPressTimeout();

    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            String TAG = className;
            longPressed = true;
            if (lastEvent != null && !touchEnded) {
                // A copy is built so that lastEvent itself is not changed and can still be
                // recycled on the next dispatch.
                MotionEvent e = MotionEvent.obtain(lastEvent);
                e.setAction(MotionEvent.ACTION_CANCEL);
                // Calling the superclass dispatch skips this class's override, so the synthetic
                // CANCEL does not replace lastEvent or reset the touch flags.
                PassThroughFrameLayout.super.dispatchTouchEvent(e);
            }
        }
    };

    private Handler handler;

    public PassThroughFrameLayout(@NonNull Context context) {
        super(context);
        this.handler = HandlerUtils.getHandler(context);
    }

    public PassThroughFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.handler = HandlerUtils.getHandler(context);
    }

    public PassThroughFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.handler = HandlerUtils.getHandler(context);
    }

    public final void addPassThroughRect(Rect rect) {
        // contains compares with Rect.equals, so a rect with the same bounds is not added twice.
        // The caller's Rect object is stored itself, so later changes to it move the region.
        if (!passThroughRects.contains(rect)) {
            passThroughRects.add(rect);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        new StringBuilder("dispatchTouchEvent  ").append(event.toString());
        new StringBuilder("isLongPress = ").append(longPressed).append(" isPassThrough(event) = ").append(isPassThrough2(event));
        // The previous copy is recycled before it is replaced, so only one obtained copy is held
        // at a time.
        if (lastEvent != null) {
            lastEvent.recycle();
        }
        lastEvent = MotionEvent.obtain(event);
        int action = event.getAction();
        // Each new gesture resets both flags and removes any runnable still pending from the
        // gesture before.
        if (action == MotionEvent.ACTION_DOWN) {
            longPressed = false;
            touchEnded = false;
            handler.removeCallbacks(longPressRunnable);
            if (isPassThrough2(event)) {
                handler.postDelayed(longPressRunnable, longPressDelay);
            }
        } else {
            // Once a move leaves every rectangle before the long press fires, the pending runnable
            // is cancelled. An UP inside a rectangle leaves it pending, but touchEnded is then
            // true, so it only sets longPressed.
            if (!longPressed && !isPassThrough2(event)) {
                handler.removeCallbacks(longPressRunnable);
            }
        }

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_CANCEL) {
            touchEnded = true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        new StringBuilder("onInterceptTouchEvent ").append(ev.toString());
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Whether the raw position of the event lies in any of the pass-through rects.
     */
    private boolean isPassThrough2(MotionEvent event) {
        // Raw screen coordinates are used, so registered rectangles must be in screen space, not
        // view-local space.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        boolean ret = false;
        if (passThroughRects.size() > 0) {
            // The loop stops at the first rectangle containing the point; null entries are skipped
            // and leave the result false.
            for (int i = 0; i <= passThroughRects.size() - 1; i++) {
                Rect rect = passThroughRects.get(i);
                ret = (rect != null && rect.contains(x, y));
                new StringBuilder("isPassThrough rect = ").append(rect).append(" ret = ").append(ret);
                if (ret) {
                    break;
                }
            }
        }
        return ret;
    }
}
