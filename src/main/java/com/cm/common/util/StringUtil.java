/*
 * Null-tolerant string checks and parsing.
 */
package com.cm.common.util;

/**
 * <pre>
 *     desc  : 字符串处理工具类
 * </pre>
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        if (s == null || s.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, so a result of 0 does not
     * prove the text was "0".
     */
    public static long parseLong(String number) {
        try {
            if (!isEmpty(number)) {
                return Long.valueOf(number);
            }
        } catch (Exception e) {
        }

        return 0;
    }
}
