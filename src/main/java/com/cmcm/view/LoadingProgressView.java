/*
 * Draws a round loading indicator in four layers. They are a filled background disc, a thin
 * default ring inside it, a gradient arc sweeping clockwise from the top in proportion to progress
 * over max, and the percentage in the centre. Colours, text size and ring width come from XML
 * attributes in the constructor. The geometry starts at a 50dp default and is refitted to the
 * measured size in onLayout through fitGradient. setProgress clamps its value and redraws.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.cmcm.live.utils.DimenUtils;

public class LoadingProgressView extends View{

    private static final String TAG = "LoadingProgressView";

    private Context context;

    //底部背景圆
    private Paint bgPaint;
    //环形
    private Paint circlePaint;
    //数字
    private Paint textPaint;
    // 进度
    private int progress = 0;
    //进度总值
    private int max = 100;

    //进度弧
    private Paint arcPaint;
    private RectF arcRect;
    private SweepGradient sweepGradient;

    /**
     * Stroke width shared by the ring and the arc, and also the inset of arcRect on each side.
     */
    private float circleWidth;
    /**
     * 外环圆的直径
     */
    private float diameter;
    /**
     * The circles and the gradient are centred at half of this height, while their radius follows
     * diameter, which is the width.
     */
    private float viewHeight;

    //百分比字体大小
    private float textSize;

    /**
     * Ordered end, start, end so the colours on both sides of the sweep's seam match and the wrap
     * shows no hard edge.
     */
    private int[] gradientColors;
    public LoadingProgressView(Context context) {
        this(context, null);
    }

    public LoadingProgressView(Context context, @Nullable AttributeSet attrs){
        this(context, attrs, 0 );
    }


    public LoadingProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAnim) {
        super(context, attrs, defStyleAnim);
        this.context = context;
        // Attributes missing from the XML fall back to the defaults given here: white 12dp text, a
        // 2dp ring and colour resources.
        TypedArray typedArray = this.context
                .obtainStyledAttributes(attrs, com.cmcm.livesdk.R.styleable.LoadingProgressView);
        int textColor = typedArray.getColor(com.cmcm.livesdk.R.styleable.LoadingProgressView_text_color, Color.WHITE);
        textSize = typedArray
                .getDimension(com.cmcm.livesdk.R.styleable.LoadingProgressView_text_size, DimenUtils.dpToPx(12.0F));
        int circleColorStart = typedArray.getColor(com.cmcm.livesdk.R.styleable.LoadingProgressView_circle_color_start,
                this.context.getResources().getColor(com.cmcm.livesdk.R.color.progress_view_circle_start_color));
        int circleColorEnd = typedArray.getColor(com.cmcm.livesdk.R.styleable.LoadingProgressView_circle_color_end,
                this.context.getResources().getColor(com.cmcm.livesdk.R.color.progress_view_circle_end_color));
        int bgColor = typedArray.getColor(com.cmcm.livesdk.R.styleable.LoadingProgressView_bg_color,
                this.context.getResources().getColor(com.cmcm.livesdk.R.color.progress_view_bg_color));
        circleWidth = typedArray
                .getDimension(com.cmcm.livesdk.R.styleable.LoadingProgressView_circleWidth, DimenUtils.dpToPx(2.0F));
        int circleColorDefault = typedArray
                .getColor(com.cmcm.livesdk.R.styleable.LoadingProgressView_circle_color_default,
                        this.context.getResources().getColor(com.cmcm.livesdk.R.color.progress_view_circle_default_color));
        typedArray.recycle();

        // 默认view宽高
        diameter = DimenUtils.dpToPx(50.0F);
        // Used by onMeasure for wrap_content and for drawing until the first layout pass.
        viewHeight = DimenUtils.dpToPx(50.0F);
        gradientColors = new int[]{
                circleColorEnd,
                circleColorStart,
                circleColorEnd
        };

        // 外环区域
        arcRect = new RectF();
        // FILL style makes the background a solid disc under the rings.
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setStyle(Paint.Style.FILL);

        bgPaint.setColor(bgColor);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStrokeWidth(circleWidth);
        circlePaint.setColor(circleColorDefault);


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);

        //自定义字体大小
        textPaint.setTextSize(textSize);

        //设置弧
        arcPaint = new Paint();
        //重置画笔
        arcPaint.reset();
        //清除阴影
        arcPaint.clearShadowLayer();
        arcPaint.setAntiAlias(true);
        //圆角
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(circleWidth);
        // The gradient center and arcRect start from the default 50dp size and are recomputed after
        // layout to fit the measured size.
        fitGradient();
    }

    /**
     * Fits the sweep gradient and arcRect to the current diameter and viewHeight.
     */
    private void fitGradient() {
        // The gradient is centred on the circle, and rotating it by -90 degrees moves its start to
        // the top, where the arc also begins.
        sweepGradient = new SweepGradient(diameter / 2, viewHeight / 2, gradientColors, null);
        //旋转渐变，使其从顶部开始
        Matrix matrix = new Matrix();
        matrix.setRotate(-90f, diameter / 2, viewHeight / 2);
        sweepGradient.setLocalMatrix(matrix);
        arcPaint.setShader(sweepGradient);
        // Insetting by the stroke width keeps the arc's stroke inside the view; a 50-pixel view
        // with a 2-pixel stroke gives a rect from 2 to 48.
        arcRect.set(circleWidth,circleWidth,diameter - circleWidth,viewHeight - circleWidth);
    }

    public void setProgress(int progress){
        // Values outside 0..max are clamped; 150 with a max of 100 becomes 100.
        if(progress < 0) {
            progress = 0;
        } else if(progress > max) {
            progress = max;
        }
        this.progress = progress;
        invalidate();
    }

    //是否显示百分比
    private boolean showText  = true;

    /**
     * Neither re-clamps progress nor redraws, so call it before setProgress; onDraw divides by
     * max, so it must not be zero.
     */
    public void setMax(int max){
        this.max = max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        // wrap_content on either side gives the 50dp defaults for both dimensions; otherwise the
        // spec sizes are used as given.
        if ((widthMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.AT_MOST)) {
            setMeasuredDimension((int)diameter, (int)viewHeight);
        }else{
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits to the measured size on every layout pass, so a resize updates the gradient and
        // arc before the next draw.
        diameter = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        fitGradient();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Layers are painted in order: the disc, the ring at radius diameter/2 minus circleWidth,
        // then the arc on top. The sweep uses integer math, so progress 37 of 100 gives 13320 /
        // 100 = 133 degrees.
        super.onDraw(canvas);
        //底部背景
        canvas.drawCircle(diameter/2, viewHeight/2, diameter/2, bgPaint);

        //底部小圆环
        canvas.drawCircle(diameter/2, viewHeight/2, diameter/2 - circleWidth, circlePaint);

        //环形进度
        canvas.drawArc(arcRect, -90f, progress*360/max,  false, arcPaint);

        if(!showText) {
            return ;
        }

        //在圆的中间显示进度百分比
        int percent = (progress * 100/max);
        // The percentage is truncated, so progress 2 of 3 shows 66%.
        String value = Integer.toString(percent) + "%";
        float textWidth = textPaint.measureText(value);

        // The left shift depends on text length: two characters such as 5% shift by a third of the
        // text width, three such as 37% by width / 2.5, and 100% by half. The baseline sits
        // textSize / 3 below the centre so the text looks vertically centred.
        if(value.length() == 2) {
            canvas.drawText(value, diameter/2 - textWidth/3, viewHeight / 2 + textSize / 3, textPaint);
        }else if (value.length() == 3) {
            canvas.drawText(value, diameter/2 - textWidth/2.5f, viewHeight / 2 + textSize / 3, textPaint);
        }else {
            canvas.drawText(value, diameter/2 - textWidth/2, viewHeight / 2 + textSize / 3, textPaint);
        }
    }
}
