/*
 * Scrolling-view behavior that tells a listener when a touch gesture ends, then lets the
 * superclass handle the event as usual.
 */
package com.cmcm.user.account.behavior;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyAttrBehavior extends AppBarLayout.ScrollingViewBehavior {

    OnMotionEventListener mListener;

    interface OnMotionEventListener {
        void onActionUpOrCancel();
    }

    public void setOnMotionEventListener(OnMotionEventListener onMotionEventListener) {
        this.mListener = onMotionEventListener;
    }

    public MyAttrBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        // Action 1 is ACTION_UP and 3 is ACTION_CANCEL, and each calls onActionUpOrCancel at most
        // once. An up with a listener breaks, while an up without one falls into the cancel case,
        // which checks again. Down (0), move (2) and all other actions go straight to the
        // superclass, and every path ends in super.onTouchEvent.
        switch (motionEvent.getAction()) {
            case 0:
            case 2:
            default:
                return super.onTouchEvent(coordinatorLayout, view, motionEvent);
            case 1:
                if (this.mListener != null) {
                    this.mListener.onActionUpOrCancel();
                    break;
                }
            case 3:
                if (this.mListener != null) {
                    this.mListener.onActionUpOrCancel();
                    break;
                }
                break;
        }
        return super.onTouchEvent(coordinatorLayout, view, motionEvent);
    }
}
