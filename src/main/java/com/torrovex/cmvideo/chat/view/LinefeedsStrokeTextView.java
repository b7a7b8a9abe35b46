/*
 * Text view that draws an outline behind its text. onDraw lays the text out again with a
 * stroke-style copy of the text paint, using the outline colour and width, draws that, and then
 * lets TextView draw the normal fill on top. The outline wraps at the view's full width and is
 * centred only when gravity is exactly CENTER. Colour and width come from constructor arguments or
 * the StrokeTextView styled attributes.
 */
package com.torrovex.cmvideo.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.cmcm.livesdk.R;

public class LinefeedsStrokeTextView extends TextView {
    private int strokeColor;

    private float strokeWidth;

    private boolean strokeEnabled = true;

    public LinefeedsStrokeTextView(Context context, int color, float stroke) {
        super(context);

        strokeColor = color;
        strokeWidth = stroke;
    }

    public LinefeedsStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        // The default 0xffffff has a zero alpha byte, so without a borderColor attribute the
        // outline ends up fully transparent once alpha is combined below.
        strokeColor = (int) typedArray.getColor(R.styleable.StrokeTextView_borderColor, 0xffffff);
        strokeWidth = typedArray.getDimension(R.styleable.StrokeTextView_borderSize, 0);
        typedArray.recycle();
    }

    public LinefeedsStrokeTextView(Context context, AttributeSet attrs, int defStyleAttr, int color, float stroke) {
        super(context, attrs, defStyleAttr);
        strokeColor = color;
        strokeWidth = stroke;
    }


    protected void onDraw(Canvas canvas) {
        if (strokeEnabled) {
            TextPaint paint = this.getPaint();
            CharSequence text = this.getText();
            TextPaint stroke = new TextPaint();
            stroke.setTextSize(paint.getTextSize());
            stroke.setTypeface(paint.getTypeface());
            stroke.setFlags(paint.getFlags());
            stroke.setAlpha(paint.getAlpha());
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(strokeColor);
            // setColor replaced the alpha set a few lines up, so this multiplies the colour's
            // alpha by the text alpha. Colour alpha 255 with text alpha 128 gives 128, so the
            // outline fades along with the text.
            stroke.setAlpha(stroke.getAlpha() * paint.getAlpha() / 255);
            stroke.setStrokeWidth(strokeWidth);
            int w = getWidth();
            new StringBuilder().append(w);
            new StringBuilder("gravity = ").append(getGravity());
            // A new layout is built on every draw, wrapping at width w with line spacing
            // multiplier 1 and no extra spacing.
            StaticLayout layout = new StaticLayout(text, stroke, w, getAlignment(), 1.0F, 0.0F, true);
            canvas.save();
            canvas.translate(0, 0);
            layout.draw(canvas);
            canvas.restore();
        }
        // The fill is drawn after the outline, so it sits on top and only the outer part of the
        // stroke stays visible.
        super.onDraw(canvas);
    }

    private Layout.Alignment getAlignment() {
        int gravity = this.getGravity();
        // Only gravity equal to CENTER is matched; CENTER_HORIZONTAL on its own, or a combination
        // such as CENTER_HORIZONTAL with TOP, falls back to ALIGN_NORMAL.
        if (gravity == Gravity.CENTER) {
            return Layout.Alignment.ALIGN_CENTER;
        }
        return Layout.Alignment.ALIGN_NORMAL;
    }
}
