/*
 * Draws one line of text straight onto the canvas with its own Paint, rather than through
 * TextView's own text rendering. Content, size, color and shadow come only from custom attributes
 * read at construction, where the text is measured once. Measuring wraps that text plus padding
 * unless a size is exact. Drawing shrinks the font until the text fits the actual width, then
 * centers it on both axes.
 */
package com.cmcm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cmcm.livesdk.R;

public class SingleLineTextView extends TextView {
	private String text;
	private int textSize;
	private int textColor;
	private int shadowColor;
	private Paint paint;
	private float textWidth;
	private float textHeight;
	private int shadowDx;
	private int shadowDy;
	private float shadowRadius;

	public SingleLineTextView(Context context) {
		this(context, null);
	}

	public SingleLineTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SingleLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Missing attributes fall back to empty text, 16sp, black and a transparent shadow with
		// zero offset. A view built from code with null attrs therefore still has usable values.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SingleLineTextView, defStyleAttr, 0);
		text = attributes.getString(R.styleable.SingleLineTextView_textSContent);
		if (text == null) {
			text = "";
		}
		textSize = attributes.getDimensionPixelSize(R.styleable.SingleLineTextView_textSSize, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		textColor = attributes.getColor(R.styleable.SingleLineTextView_textSColor, Color.BLACK);
		shadowColor = attributes.getColor(R.styleable.SingleLineTextView_shadowSColor, Color.TRANSPARENT);
		shadowDx = attributes.getInteger(R.styleable.SingleLineTextView_shadowSDx, 0);
		shadowDy = attributes.getInteger(R.styleable.SingleLineTextView_shadowSDy, 0);
		shadowRadius = attributes.getFloat(R.styleable.SingleLineTextView_shadowSRadius, 0);
		attributes.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
		textWidth = paint.measureText(text);
		// Height spans ascent to descent, the full line box for this font size, and is not
		// recomputed when onDraw shrinks the font.
		textHeight = paint.descent() - paint.ascent();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);


		if (widthMode != MeasureSpec.EXACTLY) {
			// Adding 0.5 before the int cast rounds to the nearest pixel: a 41.6px text width
			// becomes 42px, plus padding.
			widthSize = getPaddingStart() + (int) (textWidth + 0.5) + getPaddingEnd();
		}


		if (heightMode != MeasureSpec.EXACTLY) {
			heightSize = getPaddingTop() + (int) (textHeight + 0.5) + getPaddingBottom();
		}


		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each pass lowers the paint size by one step and remeasures. Because textSize and
		// textWidth are fields, the reduced size stays in place for later draws instead of
		// resetting.
		while (textWidth > getWidth()) {
			paint.setTextSize(textSize--);
			textWidth = paint.measureText(text);
		}

		// Ascent is negative, so subtracting descent plus ascent centers the glyph box vertically.
		// For height 60, ascent -15 and descent 5, the baseline is (60 + 10) / 2 = 35.
		float baseline = (getHeight() - (paint.descent() + paint.ascent())) / 2;
		canvas.drawText(text, (getWidth() - textWidth) / 2, baseline, paint);
	}

	/**
	 * Only the color changes, so invalidate redraws without asking for a new measure.
	 */
	public void setSingleTextColor(int color) {
		textColor = color;
		paint.setColor(color);
		invalidate();
	}
}
