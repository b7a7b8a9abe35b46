/*
 * Image view that shows its selected state through alpha: fully opaque when selected, 30 percent
 * opacity otherwise, set after the superclass records the state.
 */
package com.cmcm.view;

import android.content.Context;
import android.util.AttributeSet;

public class AlphaImageView extends LowMemImageView {
    public AlphaImageView(Context context) {
        super(context);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            this.setAlpha(1f);
        } else {
            this.setAlpha(0.3f);
        }
    }
}
