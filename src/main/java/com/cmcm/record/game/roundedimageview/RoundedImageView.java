package com.cmcm.record.game.roundedimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An image view that shows its image with rounded corners; drawable is the rounded drawable it
 * shows.
 */
public class RoundedImageView extends ImageView {

    protected Drawable drawable;
    private float cornerRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics()));
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        if (drawable instanceof RoundedDrawable) {
            ((RoundedDrawable) drawable).setCornerRadius(radius);
        }
    }

    @Override
    public void setImageDrawable(Drawable d) {
        RoundedDrawable rounded = RoundedDrawable.fromDrawable(d);
        if (rounded != null) {
            rounded.setCornerRadius(cornerRadius);
            drawable = rounded;
        } else {
            drawable = d;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageDrawable(bm == null ? null : new RoundedDrawable(bm));
    }

    @Override
    public void setImageResource(int resId) {
        setImageDrawable(resId == 0 ? null : getResources().getDrawable(resId));
    }
}
