/*
 * Builds links to the portal's star pages from the server's portal base URL.
 */
package com.cmcm.util;

import com.cmcm.live.utils.ServerAddressUtils;

public class ClassLevelUtil {

    public static String getUserPageUrl(String userId) {
        // The uid query follows the hash route, so it becomes part of the fragment: a userId of 42
        // gives a URL ending in index.html#/index/?uid=42.
        String url = getStarIndexUrl() + "/?uid=" +userId;
        return url;
    }

    public static String getStarIndexUrl() {
        String url = ServerAddressUtils.getPortalBaseUrl() + "/app/star/dist/index.html#/index";
        return url;
    }
}
