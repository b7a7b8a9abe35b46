// Stand-in for the PhotoView library (com.github.chrisbanes.photoview): an image view that zooms with a pinch, between 1x and 3x.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    public final PhotoViewAttacher a = new PhotoViewAttacher();
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(a.scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setScale(float scale) {
        float clamped = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        a.setScale(clamped);
        if (clamped == 1f) {
            setScaleType(ScaleType.FIT_CENTER);
        } else {
            setScaleType(ScaleType.MATRIX);
            Matrix matrix = new Matrix();
            matrix.setScale(clamped, clamped, getWidth() / 2f, getHeight() / 2f);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }
}
