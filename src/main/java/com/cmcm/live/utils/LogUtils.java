/*
 * Holds one static method that does nothing and returns at once.
 */
package com.cmcm.live.utils;

public class LogUtils {

  public static void noOp() {
  }

}
