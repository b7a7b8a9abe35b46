/*
 * Holds page-flip scroll settings in static fields read through getters; PagerGridSmoothScroller
 * derives its per-pixel speed from the per-inch rate.
 */
package com.cmcm.cmlive.activity;

/**
 * 翻页效果配置
 */
public class PagerConfig {
  private static boolean debugEnabled;
  private static int scrollDuration = 1000;//动画时间
  private static float millisecondsPerInch = 60f;//速率

  public static int getScrollDuration() {
    return scrollDuration;
  }

  public static float getMillisecondsPerInch() {
    return millisecondsPerInch;
  }

  public static void logDx() {
    if (!debugEnabled) {
    }
  }

  public static void logDy() {
    if (!debugEnabled) {
    }
  }
}
