package com.cmcm.live.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Splits a URL into scheme, host, path and query, and adds query parameters.
 */
public class URLParser {
    public String scheme;
    public String host;
    public String path;
    public String query;
    public String fragment;
    private String url;

    public URLParser(String url) {
        this.url = url == null ? "" : url;
        parse();
    }

    private void parse() {
        Uri uri = Uri.parse(url);
        scheme = uri.getScheme();
        host = uri.getHost();
        path = uri.getPath();
        query = uri.getEncodedQuery();
        fragment = uri.getEncodedFragment();
    }

    public String getQueryParameter(String key) {
        return Uri.parse(url).getQueryParameter(key);
    }

    public void addQueryParameter(String key, String value) {
        url = addParam(url, key, value);
        parse();
    }

    public void addParam(String key, String value) {
        addQueryParameter(key, value);
    }

    @Override
    public String toString() {
        return url;
    }

    /** The URL with key=value (value URL-encoded) added to its query, before any fragment. */
    public static String addParam(String url, String key, String value) {
        if (url == null) {
            url = "";
        }
        if (TextUtils.isEmpty(key)) {
            return url;
        }
        String fragmentPart = "";
        int hash = url.indexOf('#');
        if (hash >= 0) {
            fragmentPart = url.substring(hash);
            url = url.substring(0, hash);
        }
        String param = key + "=" + Uri.encode(value == null ? "" : value);
        if (url.contains("?")) {
            url = url.endsWith("?") || url.endsWith("&") ? url + param : url + "&" + param;
        } else {
            url = url + "?" + param;
        }
        return url + fragmentPart;
    }

    /** A trimmed URL with "http://" added when it has no scheme. */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        return url;
    }

    public static String appendUserName(String url, String userName) {
        if (TextUtils.isEmpty(userName)) {
            return url;
        }
        return addParam(url, "uname", userName);
    }
}
