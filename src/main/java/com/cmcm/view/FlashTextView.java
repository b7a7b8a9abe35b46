/*
 * A TextView that can paint a moving band of a bitmap over its own glyphs. After the text is
 * drawn, if transX is above 0, onDraw shifts the canvas by an amount derived from transX. It then
 * fills a flashWidth-wide rectangle with a BitmapShader paint in SRC_ATOP mode, so the band shows
 * only where text pixels already exist. The hardware layer gives that blend mode the view's own
 * content to blend against, and FlashNameLayout's animator sets transX from 0 to 1.
 */
package com.cmcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;

@SuppressLint("AppCompatCustomView")
public class FlashTextView extends TextView {

    private float transX = -1;
    private Paint paint;
    private final int flashWidth = DimenUtils.dpToPx(150);
    private final int margin = DimenUtils.dpToPx(20);
    private Rect clipRect;

    public FlashTextView(Context context) {
        super(context);
        initPaint();
    }

    public FlashTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FlashTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @RequiresApi
    public FlashTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.flash_light);
        // CLAMP extends the bitmap's edge pixels beyond its bounds; the shader is anchored at the
        // canvas origin, so it moves with the translate below.
        BitmapShader shader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        clipRect = new Rect();
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void setTransX(float transX) {
        this.transX = transX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (transX > 0) {
            int c = canvas.save();
            try {
                // Maps transX 0 to -flashWidth, fully left of the view, and 1 to the width, fully
                // right; for example, width 600, flashWidth 450 and transX 0.5 give 600 - 0.5 ×
                // 1050 = 75.
                float trans = canvas.getWidth() - (1 - transX) * (canvas.getWidth() + flashWidth);
                canvas.translate(trans, 0);
                clipRect.set(0, 0, flashWidth, canvas.getHeight());
                canvas.drawRect(clipRect, paint);
            } finally {
                // Restoring in finally undoes the translate even if drawing throws, so later
                // drawing is not shifted.
                canvas.restoreToCount(c);
            }
        }
    }
}
