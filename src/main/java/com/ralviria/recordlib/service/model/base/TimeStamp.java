/*
 * Supplies monotonic nanosecond timestamps from System.nanoTime for elapsed-time arithmetic.
 */
package com.ralviria.recordlib.service.model.base;

public class TimeStamp {
    public static long timeStamp() {
        return System.nanoTime();
    }
}
