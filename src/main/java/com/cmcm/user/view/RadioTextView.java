/*
 * A TextView whose background is a GradientDrawable built from the theme's RoundTextView attribute
 * values: a fill color, a corner radius and an optional border.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;

import com.live.royal.R;

public class RadioTextView extends AppCompatTextView {

    public RadioTextView(Context context) {
        super(context, null, 0);
        Resources.Theme t = context.getTheme();

        // With no attribute set and no default style, the values come only from the theme. They
        // are read by position in the RoundTextView array, falling back to a white fill, a black
        // border, radius 0 and width 0.
        TypedArray ta = t.obtainStyledAttributes(null, R.styleable.RoundTextView, 0, 0);
        if (ta != null) {
            int strokeWidth = ta.getDimensionPixelSize(2, 0);
            int strokeColor = ta.getColor(1, Color.BLACK);
            float radius = ta.getDimension(3, 0);
            int solidColor = ta.getColor(0, Color.WHITE);
            ta.recycle();

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(solidColor);
            drawable.setCornerRadius(radius);
            // A border is added only for a positive width, so with the default width of 0 no
            // outline is drawn.
            if (strokeWidth > 0) {
                drawable.setStroke(strokeWidth, strokeColor);
            }

            setBackground(drawable);
        }
    }
}
