package com.cmcm.view;

import android.content.Context;
import android.widget.Scroller;

public class FixedSpeedScroller extends Scroller {

  private int duration = 1000;

  public FixedSpeedScroller(Context context) {
    super(context);
  }

  /**
   * Every scroll takes 1000ms, whatever duration the caller passes.
   */
  @Override public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    // Ignore received duration, use fixed one instead
    super.startScroll(startX, startY, dx, dy, this.duration);
  }

  @Override public void startScroll(int startX, int startY, int dx, int dy) {
    // Ignore received duration, use fixed one instead
    super.startScroll(startX, startY, dx, dy, duration );
  }
}
