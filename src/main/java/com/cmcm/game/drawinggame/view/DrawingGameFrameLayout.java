/*
 * FrameLayout used in the drawing game that dispatches touches exactly as FrameLayout does, while
 * holding an OnDispatchTouchListener supplied by its owner.
 */
package com.cmcm.game.drawinggame.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DrawingGameFrameLayout extends FrameLayout {

    private OnDispatchTouchListener dispatchTouchListener;

    public DrawingGameFrameLayout(@NonNull Context context) {
        super(context);
    }

    public DrawingGameFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawingGameFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Replaces any listener set earlier; passing null clears it.
     */
    public void setOnDispatchTouchListener(OnDispatchTouchListener listener) {
        this.dispatchTouchListener = listener;
    }

    /**
     * Declares no methods.
     */
    public interface OnDispatchTouchListener {

    }
}
