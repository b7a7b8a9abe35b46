package com.cmcm.cmhttp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request's parameters, written as a URL-encoded query or as multipart form parts.
 */
public class CMHttpParams {
    Map<String, String> values = new LinkedHashMap<String, String>();
    String queryCache = null;

    public final boolean isEmpty() {
        return values.isEmpty();
    }

    /** "a=1&b=2" with names and values URL-encoded; cached until a parameter is added. */
    public final String toQueryString() {
        if (queryCache != null) {
            return queryCache;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey()));
            if (e.getValue() != null) {
                sb.append('=').append(encode(e.getValue()));
            }
        }
        queryCache = sb.toString();
        return queryCache;
    }

    /**
     * Writes the query string (null boundary) or one form-data part per parameter; 0 on success,
     * -1 without output, -2 when writing fails.
     */
    public final int writeTo(OutputStream output, String boundary) {
        if (output == null) {
            return -1;
        }
        try {
            if (boundary == null) {
                output.write(toQueryString().getBytes("UTF-8"));
                return 0;
            }
            for (Map.Entry<String, String> e : values.entrySet()) {
                StringBuilder sb = new StringBuilder();
                sb.append("--").append(boundary).append("\r\n");
                sb.append("Content-Disposition:form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n");
                sb.append(e.getValue() == null ? "" : e.getValue()).append("\r\n");
                output.write(sb.toString().getBytes("UTF-8"));
            }
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }

    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
