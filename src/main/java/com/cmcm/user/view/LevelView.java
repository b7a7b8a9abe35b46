/*
 * A horizontal progress bar: a rounded background fills the whole view, and a rounded gradient bar
 * on top covers the fraction of the width given by progress. Colours and the corner radius come
 * from XML attributes, with built-in defaults. setProgress accepts values from 0 to 1 and redraws
 * only when the value changes.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.cm.common.common.DimenUtils;
import com.cmcm.livesdk.R;

public class LevelView extends View {

    private Paint paint;
    private RectF rect;

    private int backgroundColor;
    private int foregroundStartColor;
    private int foregroundEndColor;

    private float cornerRadius;
    private float progress;

    public LevelView(Context context) {
        this(context, null);
    }

    public LevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        // Attributes not set in XML fall back to these defaults; the corner radius defaults to 3dp
        // in pixels.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LevelView);
        backgroundColor = a.getColor(R.styleable.LevelView_backgroundColor, 0x4D000000);
        foregroundStartColor = a.getColor(R.styleable.LevelView_foregroundStartColor, 0xFF1AE5FF);
        foregroundEndColor = a.getColor(R.styleable.LevelView_foregroundEndColor, 0xFF30C4FF);
        cornerRadius = a.getDimension(R.styleable.LevelView_corners, DimenUtils.dpToPx(context, 3F));
        a.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        rect = new RectF(0, 0, 0, 0);
    }

    /**
     * An EXACTLY spec uses its size as given. AT_MOST and UNSPECIFIED use the spec size too,
     * raised to the suggested minimum if that is larger, so wrap_content fills the available
     * space.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = Math.max(getSuggestedMinimumWidth(), widthSize);
        int height = Math.max(getSuggestedMinimumHeight(), heightSize);
        setMeasuredDimension(MeasureSpec.EXACTLY == widthMode ? widthSize : width,
                MeasureSpec.EXACTLY == heightMode ? heightSize : height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }

        // The paint is reset on each draw, so the shader from the previous frame does not tint the
        // background.
        paint.reset();
        paint.setAntiAlias(true);
        int tempColor = paint.getColor();

        paint.setColor(backgroundColor);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setColor(tempColor);

        // For example, w = 200 and progress 0.25 give a 50px bar. The gradient runs diagonally to
        // (50, h), so its colours stretch with the bar's current length.
        float foregroundWidth = progress * w;
        Shader shader = new LinearGradient(0, 0, foregroundWidth, h, foregroundStartColor,
                foregroundEndColor, Shader.TileMode.CLAMP);
        paint.setShader(shader); // 设置线性渐变
        rect.set(0, 0, foregroundWidth, h);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    /**
     * Float.compare rejects NaN and also -0.0, which compares below 0.0. Out-of-range values are
     * ignored rather than clamped.
     */
    public void setProgress(float progress) {
        if (Float.compare(progress, 0F) >= 0 && Float.compare(progress, 1F) <= 0) {
            if (Float.compare(this.progress, progress) != 0) {
                this.progress = progress;
                invalidate();
            }
        }
    }
}
