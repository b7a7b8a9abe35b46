package com.cmcm.game.pkgame.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The score bar of a PK video card: the left host's share of the two scores in the left colour,
 * the rest in the right colour; even when neither has scored.
 */
public class PkVideoProgressBar extends View {

    private final Paint leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int leftScore;
    private int rightScore;

    public PkVideoProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public PkVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        leftPaint.setColor(Color.parseColor("#ee11f3"));
        rightPaint.setColor(Color.parseColor("#1fd5dc"));
    }

    public void setScores(int leftScore, int rightScore) {
        this.leftScore = leftScore;
        this.rightScore = rightScore;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long total = (long) leftScore + rightScore;
        float share = total <= 0 ? 0.5f : (float) leftScore / total;
        float split = getWidth() * share;
        canvas.drawRect(0, 0, split, getHeight(), leftPaint);
        canvas.drawRect(split, 0, getWidth(), getHeight(), rightPaint);
    }
}
