/*
 * Frame layout that records its own bounds on the first layout pass, then lays its first child out
 * at those stored bounds on every later pass, even if its own size changes. Setting needLayout
 * back to true makes the next pass record fresh bounds. The getters return the stored values.
 */
package com.cmcm.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FullScreenLayout extends FrameLayout {
    public boolean needLayout = true;
    public int left, top, right, bottom;

    public FullScreenLayout(Context context) {
        super(context);
    }

    public FullScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The child keeps the bounds of the first layout pass.
        if (needLayout) {
            left = l;
            top = t;
            right = r;
            bottom = b;
            needLayout = false;
        }

        // Needs at least one child, and only the first child is laid out here.
        getChildAt(0).layout(left, top, right, bottom);
    }

    public int getL() {
        return left;
    }

    public int getT() {
        return top;
    }

    public int getR() {
        return right;
    }

    public int getB() {
        return bottom;
    }
}
