/*
 * Gives a RelativeLayout a single ActionCallback that hears its height each time its size changes.
 */
package com.cmcm.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutWrapper extends RelativeLayout {
    private ActionCallback callback;

    public RelativeLayoutWrapper(Context context) {
        super(context);
    }

    public RelativeLayoutWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayoutWrapper(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument RelativeLayout constructor needs API 21 or higher.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RelativeLayoutWrapper(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Also fires when only the width changes, passing the unchanged height in pixels.
        if (callback != null) {
            callback.onHeightChanged(h);
        }
    }

    /**
     * Replaces any earlier callback; null stops the reports.
     */
    public void setActionCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public interface ActionCallback {
        void onHeightChanged(int h);
    }
}
