/*
 * Draws outlined text by keeping a second TextView, built from the same attributes, whose paint
 * uses the STROKE style. This view copies its text, layout params, measure specs and layout bounds
 * into that second view, then paints it underneath its own filled text.
 */
package com.cmcm.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

public class CustomStrokeTextView extends TextView {
    private TextView strokeTextView;

    public CustomStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeTextView = new TextView(context, attrs);
        strokeTextView.getPaint().setStyle(Paint.Style.STROKE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence currentText = strokeTextView.getText();
        // The text is copied only when it differs, so repeated measure passes do not reset it. The
        // invalidate makes the next draw show the new outline.
        if (currentText == null || !currentText.equals(getText())) {
            strokeTextView.setText(getText());
            postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The outline view gets the same specs, so its size follows this view's size.
        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so the filled text drawn by super sits on top of it.
        strokeTextView.draw(canvas);
        super.onDraw(canvas);
    }

    protected CustomStrokeTextView() {
        super(null);
    }
}
