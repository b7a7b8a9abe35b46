package com.cmcm.live.utils;

import android.net.Uri;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a GET URL from a base URL and parameters, and signs the parameters with the
 * MD5 of their sorted query text and the signing key.
 */
public class UrlGetBuilder {
    public static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    public static final String signKey = SIGN_KEY;

    public final Map<String, String> params = new TreeMap<String, String>();
    private final String baseUrl;
    private final boolean encode;

    public UrlGetBuilder(String baseUrl, boolean encode) {
        this.baseUrl = baseUrl == null ? "" : baseUrl;
        this.encode = encode;
    }

    public UrlGetBuilder addParam(String key, String value) {
        if (key != null) {
            params.put(key, value == null ? "" : value);
        }
        return this;
    }

    /** Adds sig = md5(sorted "k=v&..." + key). */
    public void sign() {
        params.remove("sig");
        params.put("sig", md5Hex(joinParams(params) + SIGN_KEY));
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** The parameters sorted by key as "k1=v1&k2=v2", unencoded, for signing. */
    public static String joinParams(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> e : new TreeMap<String, String>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(e.getKey()).append("=").append(e.getValue() == null ? "" : e.getValue());
        }
        return sb.toString();
    }

    /** The parameters sorted by key as an encoded query "k1=v1&k2=v2". */
    public static String buildQuery(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return "";
        }
        for (Map.Entry<String, String> e : new TreeMap<String, String>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(Uri.encode(e.getKey())).append("=").append(Uri.encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        if (params.isEmpty()) {
            return baseUrl;
        }
        String query = encode ? buildQuery(params) : joinParams(params);
        return baseUrl + (baseUrl.contains("?") ? "&" : "?") + query;
    }
}
