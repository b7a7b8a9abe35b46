/*
 * Reports the vertical scroll offset of a ScrollView to at most one listener each time the scroll
 * position changes.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private OnMyScrollChangedListener listener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only t, the new top offset, is forwarded. The horizontal and previous offsets are dropped,
     * and nothing happens while no listener is set.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollPosition(t);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnMyScrollChangedListener(OnMyScrollChangedListener onScrollChanged) {
        this.listener = onScrollChanged;
    }

    public interface OnMyScrollChangedListener {
        void onScrollPosition(int t);
    }
}
