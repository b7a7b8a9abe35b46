/*
 * Parses a decimal long, returning 100 for null or unparsable input, so "42" gives 42 and "4.2"
 * gives 100.
 */
package com.torrovex.push.common.utils;

public class CommonFunc {
    public static long parseLong(String valueString) {
        if (valueString != null) {
            try {
                return Long.valueOf(valueString).longValue();
            } catch (Exception e) {
            }
        }
        return 100;
    }
}
