/*
 * Single-method callback that receives a message string to record.
 */
package com.cm.common.util;

public interface IKewlLogger {
    void log(String message);
}
