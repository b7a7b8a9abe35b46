/*
 * Holds one package-visible static timestamp that starts at zero.
 */
package com.alterel.base.crash.util;

public class SPUtils {
    static long timestamp = 0;
}
