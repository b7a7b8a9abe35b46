/*
 * TextView whose setTextSize(float) treats the value as sp and converts it with the context's
 * display metrics, or the system's when there is no context. It writes the result straight to the
 * paint and redraws only when the pixel size changed and a layout already exists.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.TextView;

public class WheelTextView extends TextView {

    public WheelTextView(Context context) {
        super(context);
    }

    @Override
    public void setTextSize(float size) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        // Uses scaledDensity, so 14sp at a scaledDensity of 2 becomes 28px.
        size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, r.getDisplayMetrics());

        if (size != getPaint().getTextSize()) {
            getPaint().setTextSize(size);
            if (getLayout() != null) {
                invalidate();
            }
        }
    }
}
