/*
 * Draws each entry of a ScrollPickerView of character sequences as a wrapped, aligned text block.
 * Its font size grows from a minimum toward a maximum as the item approaches the center. Sizes,
 * wrap width and alignment come from XML attributes, or default to 14sp, 20sp, the item width and
 * centered. The base class supplies item geometry, orientation and the state and offset values
 * that drawItem turns into a size and a position.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;

import java.util.List;

/**
 * ScrollPicker with string
 */
public class StringScrollPicker extends
        ScrollPickerView<CharSequence> {
    private int minTextSize;
    private int maxTextSize;
    private int maxLineWidth;
    private TextPaint textPaint;
    private Layout.Alignment alignment;

    private int viewWidth;
    private int viewHeight;

    public StringScrollPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StringScrollPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        minTextSize = DimenUtils.spToPx(14.0F);
        maxTextSize = DimenUtils.spToPx(20.0F);
        // A value of -1 marks the width as unset; onSizeChanged replaces any negative value with
        // the item width once the view has a size.
        maxLineWidth = -1;
        alignment = Layout.Alignment.ALIGN_CENTER;

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StringScrollPicker);
            minTextSize = ta.getDimensionPixelSize(R.styleable.StringScrollPicker_spv_min_text_size,
                    minTextSize);
            maxTextSize = ta.getDimensionPixelSize(R.styleable.StringScrollPicker_spv_max_text_size,
                    maxTextSize);
            maxLineWidth = ta.getDimensionPixelSize(R.styleable.StringScrollPicker_spv_max_line_width,
                    maxLineWidth);
            // An attribute value of 2 maps to normal alignment and 3 to opposite; 1 and any other
            // value give centered text.
            int alignmentValue = ta.getInt(R.styleable.StringScrollPicker_spv_alignment, 1);
            if (alignmentValue == 2) {
                alignment = Layout.Alignment.ALIGN_NORMAL;
            } else if (alignmentValue == 3) {
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
            } else {
                alignment = Layout.Alignment.ALIGN_CENTER;
            }
            ta.recycle();
        }
    }

    public int getMinTextSize() {
        return minTextSize;
    }

    public int getMaxTextSize() {
        return maxTextSize;
    }

    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    public void setMaxLineWidth(int maxLineWidth) {
        this.maxLineWidth = maxLineWidth;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // These are refreshed on every size change, while drawItem takes its geometry from the
        // base class's item width and height.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Only a negative width is replaced, so a width given in XML or set through
        // setMaxLineWidth before the first size change is kept.
        if (maxLineWidth < 0){
            maxLineWidth = getItemWidth();
        }

    }

    @Override
    public final void drawItem(Canvas canvas, List<CharSequence> data, int position,
            int state, float offset, float slideOffset) {
        CharSequence text = data.get(position);
        int itemSeize = getItemSize();
        // text size grows from min to max as the item nears the center
        if (state == -1) {
            // For state -1, a negative offset pins the minimum size. Otherwise an offset of 0
            // gives the minimum and an offset equal to one item size gives the maximum.
            if (offset < 0f) {
                textPaint.setTextSize(minTextSize);
            } else {
                float s = (maxTextSize - minTextSize) * offset / itemSeize;
                float r = minTextSize + s;
                textPaint.setTextSize(r);
            }
        } else if (state == 0) {
            // The size peaks at zero offset and falls linearly on either side. With sizes of 42 to
            // 60px, an item size of 100 and an offset of 25: 42 + 18 * 75 / 100 = 55.5px.
            float s = (maxTextSize - minTextSize) * (itemSeize - Math.abs(offset)) / itemSeize;
            float r = minTextSize + s;
            textPaint.setTextSize(r);
        } else if (state == 1) {
            if (offset > 0f) {
                textPaint.setTextSize(minTextSize);
            } else {
                // This mirrors state -1 with the sign flipped: an offset of -50 out of 100, with
                // sizes of 42 to 60px, gives 51px.
                float s = (maxTextSize - minTextSize) * (-offset) / itemSeize;
                float r = minTextSize + s;
                textPaint.setTextSize(r);
            }
        } else {
            textPaint.setTextSize(minTextSize);
        }

        // A fresh layout is built for every item on every draw. It wraps at maxLineWidth with
        // normal line spacing and padding included, and the null ellipsize argument means text is
        // not truncated.
        StaticLayout mNameLayout = new StaticLayout(text, 0, text.length(),
                textPaint, maxLineWidth, alignment, 1.0F, 0.0F, true, null, 0);
        float mtw = mNameLayout.getWidth();
        float tx;
        float ty;

        // Only the scroll axis takes slideOffset; on the other axis the block is centered within
        // the item, and its cross-axis offset is cut to whole pixels by the int cast.
        if(isHorizontal){
            tx = (getItemWidth() - mtw)/2 + slideOffset;
            ty = (int) ((getItemHeight() - mNameLayout.getHeight())/2);
        }else {
            tx = (getItemWidth() - mtw)/2;
            ty = slideOffset +(int) ((getItemHeight() - mNameLayout.getHeight())/2);
        }

        // Every item is painted white, whatever paint color was set at construction.
        textPaint.setColor(Color.WHITE);
        // Save and restore keep this translation from shifting the next item's drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(tx, ty);
        mNameLayout.draw(canvas);
        canvas.restore();
    }

}
