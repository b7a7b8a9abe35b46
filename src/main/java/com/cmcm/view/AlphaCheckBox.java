/*
 * Image view that shows the checked state by drawing its image at full opacity and the unchecked
 * state through a half-transparent layer. setChecked stores the state and invalidates the view so
 * onDraw repaints.
 */
package com.cmcm.view;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 当checkbox选择状态和非选择状态只是透明度不同时，可以使用该自定义view
 */
public class AlphaCheckBox extends ImageView{


    private boolean checked;

    protected AlphaCheckBox() {
        super(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    public void setChecked(boolean checked){
        this.checked = checked;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (checked){
            super.onDraw(canvas);
        } else {
            // An alpha of 128 out of 255 draws the image at about half opacity; restore() then
            // composites the layer back onto the canvas.
            canvas.saveLayerAlpha(new RectF(0, 0, getWidth(), getHeight()), 128, Canvas.MATRIX_SAVE_FLAG |
                    Canvas.CLIP_SAVE_FLAG |
                    Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                    Canvas.CLIP_TO_LAYER_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.restore();
        }

    }

}
