/*
 * Writes the caller's stack frame to the Android debug log under the tag NewsLog.
 */
package com.cm.crash;

public class NewsLog {

   public static void initialize() {
   }

   /** Traces the method that calls it. */
   public static void debug() {
      StackTraceElement[] trace = new Throwable().getStackTrace();
      // Element 0 is debug itself; element 1 is its caller.
      if (trace.length > 1) {
         android.util.Log.d("NewsLog", trace[1].toString());
      }
   }
}
