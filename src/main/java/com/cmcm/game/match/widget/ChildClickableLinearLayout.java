/*
 * A LinearLayout whose children can be cut off from touches. While setChildClickable(false) is in
 * effect, the layout intercepts every touch event, so the event does not reach its children.
 */
package com.cmcm.game.match.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChildClickableLinearLayout extends LinearLayout {

    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChildClickableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims the gesture for this layout. With the default true flag this
        // returns false, so children get touches as usual.
        return !childClickable;
    }

    public void setChildClickable(boolean childClickable) {
        this.childClickable = childClickable;
    }
}
