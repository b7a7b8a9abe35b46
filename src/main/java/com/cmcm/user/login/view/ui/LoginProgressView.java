/*
 * Draws a horizontal bar: first a full-size block in the background colour, then a left-aligned
 * gradient block whose width is progress times the view width. The colours come from styled
 * attributes read once in the constructor. setProgress is the only way to change progress, and it
 * triggers the redraw.
 */
package com.cmcm.user.login.view.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.live.royal.R;

/**
 * 登入進度條，左側漸變進度，其餘為背景色塊
 */
public class LoginProgressView extends View {

    /** 畫筆 */
    private Paint paint;
    /** 背景色 */
    private int backgroundColor;
    /** 進度前景色漸變起始色 */
    private int progressStartColor;
    /** 進度前景色漸變結束色 */
    private int progressEndColor;
    /** 當前進度，[0,1]，實際前景色顯示範圍為{progress * 檢視寬度} */
    private float progress;
    /** 繪製色塊的範圍 */
    private Rect clipRect;

    public LoginProgressView(Context context) {
        this(context, null);
    }

    public LoginProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoginProgressView);
        // Styleable indices: 0 background, 2 gradient start, 1 gradient end, each with a built-in
        // default.
        backgroundColor = ta.getColor(0, 0xFFEFEFEF);
        progressStartColor = ta.getColor(2, 0xFFFF77FF);
        progressEndColor = ta.getColor(1, 0xFFFF42FF);
        ta.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        clipRect = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Outside EXACTLY mode the spec size is raised to the suggested minimum, so an UNSPECIFIED
        // spec of 0 still yields the minimum size.
        int w = Math.max(getSuggestedMinimumWidth(), widthSize);
        int h = Math.max(getSuggestedMinimumHeight(), heightSize);

        setMeasuredDimension(MeasureSpec.EXACTLY == widthMode ? widthSize : w,
                             MeasureSpec.EXACTLY == heightMode ? heightSize : h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int width = getWidth();
        final int height = getHeight();
        // There is nothing to draw until layout gives the view a size.
        if (width <= 0 || height <= 0) {
            return;
        }

        /* 畫背景色塊 */
        paint.reset();
        // The reset just before this clears the shader left from the previous frame, so the
        // background is drawn flat; the default colour is saved here for later.
        int color = paint.getColor();
        paint.setColor(backgroundColor);
        clipRect.set(0, 0, width, height);
        canvas.drawRect(clipRect, paint);

        /* 畫前景漸變色 */
        paint.setColor(color);
        // Example: width 200 and progress 0.25 give a 50-pixel gradient block; at progress 0 the
        // block is empty.
        final float progressWidth = width * progress;
        // The restored default colour is opaque, and a shader is drawn with the paint's alpha, so
        // the gradient comes out fully opaque. CLAMP extends the end colours past the gradient
        // line.
        paint.setShader(new LinearGradient(0, 0, progressWidth, height,
                                           progressStartColor, progressEndColor, Shader.TileMode.CLAMP));
        clipRect.set(0, 0, (int) progressWidth, height);
        canvas.drawRect(clipRect, paint);
    }

    /**
     * 設定當前進度資料
     * @param progress [0,1]數值有效
     */
    public void setProgress(float progress) {
        /* 進度範圍無效 */
        if (progress < 0 || progress > 1) {
            return;
        }
        /* 設定值沒變化則無需重繪 */
        if (this.progress == progress) {
            return;
        }
        // The field starts at 0, so the bar shows only the background until the first accepted
        // call.
        this.progress = progress;
        invalidate();
    }
}
