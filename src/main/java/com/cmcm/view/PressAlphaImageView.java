/*
 * Draws an ImageView at about half opacity while it is pressed or while keepPressed is set, by
 * drawing onDraw into an alpha layer.
 */
package com.cmcm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PressAlphaImageView extends ImageView {
  private boolean keepPressed = false;

  public PressAlphaImageView(Context context) {
    super(context);
  }

  public PressAlphaImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PressAlphaImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Made clickable after inflation so touches change its pressed state.
    setClickable(true);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (isPressed() || keepPressed) {
      // The layer covers the whole view with alpha 0x80, 128 of 255; restore composites it back.
      canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), 0x80, Canvas.ALL_SAVE_FLAG);
      super.onDraw(canvas);
      canvas.restore();
    } else {
      super.onDraw(canvas);
    }
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // Redraws at once so the dimming follows the press.
    invalidate();
  }

  public void setKeepPressed(boolean isKeep) {
    // Keeps the view dimmed without a touch until cleared.
    keepPressed = isKeep;
    invalidate();
  }
}
