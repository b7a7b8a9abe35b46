package com.torrovex.cmvideo.chat;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the form-encoded request text ("k1=v1&k2=v2") of a message's parameters and reads it back;
 * the session layer appends the signature over the whole text.
 */
public class SignatureGen {

    public static String sign(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return sb.toString();
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            Object value = entry.getValue();
            sb.append(encode(entry.getKey()));
            sb.append("=");
            sb.append(encode(value == null ? "" : String.valueOf(value)));
        }
        return sb.toString();
    }

    public static String signParams(Map<String, ?> params) {
        return sign(params);
    }

    public static String buildSignedParams(Map<String, ?> params) {
        return sign(params);
    }

    public static String buildSignedParam(Map<String, ?> params) {
        return sign(params);
    }

    public static String getSignedParams(Map<String, ?> params) {
        return sign(params);
    }

    public static String getSignedParam(Map<String, ?> params) {
        return sign(params);
    }

    public static String generate(Map<String, ?> params) {
        return sign(params);
    }

    public static String generatePostParams(Map<String, ?> params) {
        return sign(params);
    }

    public static String buildPostParams(Map<String, ?> params) {
        return sign(params);
    }

    public static String getRequestString(Map<String, ?> params) {
        return sign(params);
    }

    public static String toQueryString(Map<String, ?> params) {
        return sign(params);
    }

    public static String a(Map<String, ?> params) {
        return sign(params);
    }

    public static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> params = new HashMap<>();
        if (query == null || query.length() == 0) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            if (index < 0) {
                params.put(decode(pair), "");
            } else {
                params.put(decode(pair.substring(0, index)), decode(pair.substring(index + 1)));
            }
        }
        return params;
    }

    public static HashMap<String, String> parseParams(String query) {
        return parseQuery(query);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
