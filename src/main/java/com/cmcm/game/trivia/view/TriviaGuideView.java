/*
 * LinearLayout that holds a finish listener and the bounds of a touch rectangle, and consumes
 * every touch it gets. While visible, onTouchEvent checks whether a point lies strictly inside the
 * touchLeft/Right/Top/Bottom bounds and is a press.
 */
package com.cmcm.game.trivia.view;

import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Trivia guide view
 *
 */
public class TriviaGuideView extends LinearLayout {

    private onFinishListener finishListener;

    private int touchLeft;
    private int touchRight;
    private int touchTop;
    private int touchBottom;

    protected TriviaGuideView() {
        super(null);
    }

    /**
     * Sets on finish listener.
     *
     * @param finishListener the finish listener
     */
    public void setOnFinishListener(onFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getVisibility() == VISIBLE) {
            if ((ev.getX() > touchLeft && ev.getX() < touchRight && ev.getY() > touchTop && ev.getY() < touchBottom)) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                }
            }
        }
        // Returning true on every path claims the whole gesture, so no touch reaches the views
        // underneath.
        return true;
    }

    /**
     * Listener for the guide finishing
     */
    public interface onFinishListener {
    }
}
