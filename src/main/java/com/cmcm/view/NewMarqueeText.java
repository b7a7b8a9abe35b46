/*
 * Scrolls a TextView's text by running itself every 100 ms: each run moves forward by scrollStep,
 * or backward from the current scrollX when reverse is set. Attaching clears the stopped flag so
 * runs keep reposting, and detaching sets it so the loop ends. Inside this class only run posts
 * itself, so the first run must be posted from outside. getScrollTime estimates how many
 * milliseconds it takes for the overflowing text to scroll past.
 */
package com.cmcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("AppCompatCustomView")
public class NewMarqueeText extends TextView implements Runnable {

  private int scrollPos = 0;
  private int textWidth;
  private AtomicBoolean stopped = new AtomicBoolean(true);
  private boolean widthMeasured = false;
  private int targetWidth = -1;
  private int repeatCount = 0;
  private int scrollStep = 0;

  private boolean reverse = false;

  public NewMarqueeText(Context context) {
    super(context);
    scrollStep = DimenUtils.dpToPx(2.0F);
  }

  public NewMarqueeText(Context context, AttributeSet attrs) {
    super(context, attrs);
    scrollStep = DimenUtils.dpToPx(2.0F);
  }

  public NewMarqueeText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    scrollStep = DimenUtils.dpToPx(2.0F);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (!widthMeasured) {
      getTextWidth();
      widthMeasured = true;
    }
  }

  private void getTextWidth() {
    textWidth = (int) getPaint().measureText(this.getText().toString());
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    super.setText(text, type);
    widthMeasured = false;
  }

  public void run() {
    if (reverse) {
      // The backward branch starts from the real scrollX rather than scrollPos.
      scrollPos = getScrollX() - scrollStep;
      scrollTo(scrollPos, 0);
    } else {
      scrollPos += scrollStep;
      scrollTo(scrollPos, 0);
    }

    if (stopped.get()) {
      return;
    }

    if (targetWidth > textWidth) {
      stopScroll();
    }

    postDelayed(this, 100);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Marks the loop as running once attached; a later run keeps reposting until detach.
    stopped.set(false);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopScroll();
  }

  /**
   * Resets position and count only when the loop actually goes from running to stopped.
   */
  private void stopScroll() {
    if (stopped.compareAndSet(false, true)) {
      scrollPos = 0;
      repeatCount = 0;
    }
  }

  /**
   * The visible width is taken as screen width minus 102 dp. With textWidth 900, a visible width
   * of 600 and a step of 6 px, it returns 300 × (100 / 6) ≈ 5000 ms; text that fits returns 0, and
   * a step of 0 gives Infinity.
   */
  public float getScrollTime() {
    int parentWidth = DimenUtils.getScreenWidth() - DimenUtils.dpToPx(102.0F);
    if (textWidth == 0) {
      // A width of 0 means the text has not been drawn yet, so it is measured here.
      getTextWidth();
    }
    if (textWidth <= parentWidth) {
      return 0;
    }

    float scrollPixels = 1.0f * (textWidth - parentWidth);

    // 100ms postdelayed， scrollStep 一跳的像素
    return scrollPixels * (100.0f / scrollStep);
  }

  public void setStep(int step) {
    scrollStep = step;
  }
}
