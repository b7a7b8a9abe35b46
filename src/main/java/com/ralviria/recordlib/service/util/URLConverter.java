/*
 * Percent-encodes the text after the first '=' in each '&'-separated piece and rejoins the pieces
 * with '&'; pieces without '=' pass through. For example "a=b c&d" becomes "a=b+c&d". Null is
 * returned as null.
 */
package com.ralviria.recordlib.service.util;

import java.net.URLEncoder;

public class URLConverter {

    public static String convertUrl(String s) {
        if (s == null) {
            return s;
        }
        String[] strings = s.split("&");
        StringBuilder builder = new StringBuilder();
        for (String str : strings) {
            if (builder.length() != 0) {
                builder.append("&");
            }
            if (str.contains("=")) {
                String value = str.substring(str.indexOf("=") + 1);
                String oldValue = value;
                value = URLEncoder.encode(value);
                builder.append(str.replace(oldValue, value));
            } else {
                builder.append(str);
            }
        }
        return builder.toString();
    }
}
