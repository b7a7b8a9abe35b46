/*
 * A vertical-only wheel picker built on TosGallery. Each constructor runs initView, which forces
 * vertical orientation and a centred selected slot, keeps unselected items fully opaque, and turns
 * on drawing and sound effects. initView also prepares a centre highlight drawable and two
 * gradient shadows facing in opposite directions. After each layout, centerRect is recomputed as
 * the band around the gallery centre, one child tall, and every selection change adds the platform
 * click sound.
 */
package com.cmcm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;

import com.cmcm.livesdk.R;

public class WheelView_new extends TosGallery {
    /**
     * Shared by both shadows. The first colour has full alpha and the other two have zero alpha,
     * so each shadow is solid at the edge its orientation starts from and fades toward the middle.
     */
    private static final int[] GRADIENT_COLORS = new int[] { 0xFF111111,
        0x00AAAAAA, 0x00AAAAAA };

    private Drawable centerDrawable = null;

    /**
     * Allocated once and refilled in place by onLayout, so layouts do not allocate a new Rect.
     */
    private Rect centerRect = new Rect();

    private GradientDrawable topShadow = null;

    private GradientDrawable bottomShadow = null;

    public WheelView_new(Context context) {
        super(context);
        initView();
    }

    public WheelView_new(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WheelView_new(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        setVerticalScrollBarEnabled(false);
        setSlotInCenter(true);
        // 2 is the vertical orientation
        setOrientation(2);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setUnselectedAlpha(1.0f);
        // A ViewGroup skips its own onDraw by default; clearing this flag lets the wheel draw
        // itself.
        setWillNotDraw(false);

        centerDrawable = getContext().getResources().getDrawable(
            R.drawable.wheel_val_new);
        topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            GRADIENT_COLORS);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            GRADIENT_COLORS);
        setSoundEffectsEnabled(true);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public void setOrientation(int orientation) {
        // 1 is the horizontal orientation
        if (1 == orientation) {
            // Rejecting 1 keeps the wheel vertical; initView itself calls setOrientation(2), so
            // the constructors pass this check.
            throw new IllegalArgumentException(
                    "The orientation must be VERTICAL");
        }
        super.setOrientation(orientation);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int centerY = getCenterOfGallery();
        // Fallback height used when there is no child to measure yet, for example before the
        // adapter supplies any items.
        int centerHeight = 50;
        View childView = getChildAt(0);
        if (null != childView) {
            centerHeight = childView.getMeasuredHeight();
        }
        // With centerY 300 and a child 81 tall, the top is 300 - 40 = 260 and the bottom is 260 +
        // 81 = 341. Adding the full height back keeps the rect exactly centerHeight tall even when
        // the height is odd.
        centerRect.set(getPaddingStart(), centerY - centerHeight / 2,
            getWidth() - getPaddingEnd(), centerY - centerHeight / 2
                    + centerHeight);
    }

    /**
     * Final, so subclasses keep the click. playSoundEffect only makes a sound while sound effects
     * are enabled, which initView turns on.
     */
    @Override
    protected final void playSelectionSound() {
        super.playSelectionSound();
        playSoundEffect(SoundEffectConstants.CLICK);
    }
}
