package com.cmcm.http.check;

import android.net.Uri;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;

/**
 * The app's server hosts that the host check may replace, and the rewriting of a URL
 * to the replacement saved for its host.
 */
public class HostDefine {
    public static final String[] HOST_REPLACE_ARRAY = new String[]{
            "api.example",
            "www.portal.example",
            "static.example",
            "cdn.example",
            "assets.example",
            "media.example",
            "res.example",
            "ldc.example",
            "ldc.crashreport.example",
            "live.service.example",
            "qos-upload.example",
            "www.host.example",
            "www.starapp.example",
            "www.stream-portal.example",
            "www.streamapp.example",
            "config.example",
            "collector.example",
            "help.dumpquery.example",
            "sad.crashreport.example"
    };

    private static final String API_HOST = "https://api.example";
    /** The pay server's host (CMPayServerAPI_NEW), which stands where the API host is. */
    private static final String PAY_HOST = "live-api.example";
    private static final String WEB_HOST = "https://www.portal.example";

    /**
     * The replacement the host check saved for the host on the current kind of network (the
     * stores HostPreference writes), else the host itself.
     */
    private static String savedHost(String host) {
        String store = NetworkTypeBridge.getInstance().isWifi() ? "host_check_preference_wifi" : "host_check_preference";
        String saved = SharedPreferencesStore.getInstance(ApplicationDelegate.getContext(), store).getString(host, host);
        return TextUtils.isEmpty(saved) ? host : saved;
    }

    /**
     * The URL with its first listed host replaced by the host saved for it, if any. A replacement
     * saved with its scheme ("http://host:port") stands for the URL's scheme and host together.
     */
    public static String replaceHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int pay = url.indexOf("://" + PAY_HOST);
        if (pay >= 0) {
            return getApiHost() + url.substring(pay + 3 + PAY_HOST.length());
        }
        for (String host : HOST_REPLACE_ARRAY) {
            if (url.contains(host)) {
                String replacement = savedHost(host);
                if (replacement.contains("://")) {
                    int at = url.indexOf("://" + host);
                    return at < 0 ? url : replacement + url.substring(at + 3 + host.length());
                }
                return TextUtils.equals(host, replacement) ? url : url.replace(host, replacement);
            }
        }
        return url;
    }

    /**
     * Whether the URL's host (and port) is one of the app's hosts or the replacement saved for one.
     */
    public static boolean isAppUrl(String url) {
        String authority = TextUtils.isEmpty(url) ? null : Uri.parse(url).getAuthority();
        for (String host : HOST_REPLACE_ARRAY) {
            if (authority != null && (authority.equalsIgnoreCase(host)
                    || authority.equalsIgnoreCase(Uri.parse(replaceHost("https://" + host)).getAuthority()))) {
                return true;
            }
        }
        return false;
    }

    public static String getApiHost() {
        return replaceHost(API_HOST);
    }

    public static String getWebHost() {
        return replaceHost(WEB_HOST);
    }
}
