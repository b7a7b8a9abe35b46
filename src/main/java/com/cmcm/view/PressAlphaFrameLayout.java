package com.cmcm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws its own content at half opacity while pressed.
 */
public class PressAlphaFrameLayout extends FrameLayout {

  public PressAlphaFrameLayout(Context context) {
    super(context);
  }

  public PressAlphaFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PressAlphaFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Made clickable after inflation so it gets pressed state without a click listener.
    setClickable(true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (isPressed()) {
      // 0x80 is alpha 128 of 255, about half opacity; the layer applies only to onDraw, and
      // dispatchDraw gives the children theirs.
      canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0x80, Canvas.ALL_SAVE_FLAG);
      super.onDraw(canvas);
      canvas.restore();
    } else {
      super.onDraw(canvas);
    }
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    if (isPressed()) {
      // Children get their own half-opacity layer while pressed.
      canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0x80, Canvas.ALL_SAVE_FLAG);
      super.dispatchDraw(canvas);
      canvas.restore();
    } else {
      super.dispatchDraw(canvas);
    }
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // Redraws so the dimming follows press changes at once.
    invalidate();
  }
}
