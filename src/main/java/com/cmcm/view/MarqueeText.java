/*
 * Scrolls a TextView's text sideways by posting itself as a Runnable: each run moves scrollX by
 * about 2 dp and reposts after 100 ms. Once the whole text width has passed, it jumps back to
 * minus the view width so the text enters again from the right edge. The loop ends after
 * repeatCount wraps, or when stopWidth is larger than the text. The text width is measured on the
 * first draw after setText, and again in shouldScroll. The atomic stopped flag gates the loop:
 * startScroll begins only when stopped changes from true to false, and stopScroll sets it back.
 */
package com.cmcm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cmcm.live.utils.DimenUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 用于处理超过textview控件的文字滚动显示
 */
@SuppressLint("AppCompatCustomView")
public class MarqueeText extends TextView implements Runnable {

  private int scrollPos = 0;
  private int textWidth;
  private AtomicBoolean stopped = new AtomicBoolean(true);
  /**
   * Cleared by setText so onDraw measures the new text once.
   */
  private boolean widthMeasured = false;
  /**
   * A value of 0 or less scrolls without end.
   */
  private int repeatCount = -1;
  private int stopWidth = -1;
  private int loopedCount = 0;
  private int scrollStep = 0;

  public MarqueeText(Context context) {
    super(context);
    scrollStep = DimenUtils.dpToPx(2.0F);
  }

  public MarqueeText(Context context, AttributeSet attrs) {
    super(context, attrs);
    scrollStep = DimenUtils.dpToPx(2.0F);
  }

  public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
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

  /**
   * The step is taken before the stopped check, so the run that sees a stop still moves one step
   * and then does not repost, which ends the loop.
   */
  public void run() {
    scrollPos += scrollStep;
    scrollTo(scrollPos, 0);
    if(stopped.get()) {
      return;
    }
    // With textWidth 300 and a view 200 wide, once scrollX reaches 300 it jumps to -200, so the
    // text slides in from the right edge.
    if (getScrollX() >= textWidth) {
      scrollTo(-getWidth(), 0);
      scrollPos = -getWidth();
      if(repeatCount > 0) {
        loopedCount++;
        if(loopedCount >= repeatCount) {
          stopScroll();
        }
      }
    }

    // A stop width larger than the text means the text fits, so scrolling ends.
    if(stopWidth > textWidth) {
      stopScroll();
    }

    postDelayed(this, 100);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    stopScroll();
  }


  /**
   * compareAndSet lets only one loop run; removeCallbacks drops any stale post before the new one.
   */
  private void startScroll(final int repeatCount, final int stopWidth) {
    if (stopped.compareAndSet(true, false)) {
      this.repeatCount = repeatCount;
      this.stopWidth = stopWidth;
      loopedCount = 0;
      removeCallbacks(this);
      post(this);
    }
  }

  public final void stopScroll() {
    if (stopped.compareAndSet(false, true)) {
      scrollPos = 0;
      loopedCount = 0;
    }
  }

  /**
   * If a loop is already running, this only moves it back to position 0.
   */
  public final void startScrollAt(final int repeatCount, final int stopWidth) {
      scrollPos = 0;
      startScroll(repeatCount, stopWidth);
  }

  /**
   * Saves the width as stopWidth and measures again; true only if the text is at least that wide
   * and no loop is running.
   */
  public final  boolean shouldScroll(final int width) {
    this.stopWidth = width;
    getTextWidth();  // Force refresh the textWidth
    return textWidth >= stopWidth && stopped.get();
  }
}
