/*
 * Clips its children to a rounded rectangle whose corner radius comes from the roundRadius
 * attribute or from setRadius. A RoundViewDelegate holds the radius, the rectangle and the two
 * paints. onLayout sizes the rectangle to the view, and draw paints the rounded shape in one layer
 * and the children in a nested layer that is blended back with the mask paint.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cmcm.livesdk.R;
import com.cmcm.view.utils.RoundViewDelegate;

public class RoundFrameLayout extends FrameLayout {
    private RoundViewDelegate delegate;

    public RoundFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (delegate == null) {
            delegate = new RoundViewDelegate(this);
            applyAttributes(context, attrs);
        }
    }

    public RoundFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (delegate == null) {
            delegate = new RoundViewDelegate(this);
            applyAttributes(context, attrs);
        }
    }

    public RoundFrameLayout(Context context) {
        super(context);
        if (delegate == null) {
            delegate = new RoundViewDelegate(this);
            applyAttributes(context, null);
        }
    }


    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundRectImageView);

            // Rounded to whole pixels, with 0 when the attribute is absent.
            float radius = a.getDimensionPixelSize(R.styleable.roundRectImageView_roundRadius, 0);


            a.recycle();
            delegate.setRadius(radius);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // draw reads this rectangle, so the rounding follows the size from the latest layout pass.
        int w = getWidth();
        int h = getHeight();
        delegate.roundRect.set(0, 0, w, h);
    }

    @Override
    public void draw(Canvas canvas) {

        // Both layers are bounded by the view rectangle; how the children combine with the rounded
        // shape depends on the transfer mode the delegate gives maskPaint.
        canvas.saveLayer(delegate.roundRect, delegate.fillPaint, Canvas.ALL_SAVE_FLAG);

        canvas.drawRoundRect(delegate.roundRect, delegate.radius, delegate.radius,
                delegate.fillPaint);
        canvas.saveLayer(delegate.roundRect, delegate.maskPaint, Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        // The first restore closes the inner layer and the second composites the outer layer.
        canvas.restore();
        canvas.restore();

    }

    public void setRadius(float radius) {
        delegate.setRadius(radius);
        // Forces a redraw so the new radius is used at once.
        invalidate();
    }

}
