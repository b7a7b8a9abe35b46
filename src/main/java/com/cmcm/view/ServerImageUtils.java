/*
 * Builds image base URLs from two CMS paths appended to the host that HostDefine.replaceHost
 * returns; getImageUrl appends a path to the current CMS base.
 */
package com.cmcm.view;

import com.cmcm.http.check.HostDefine;

public class ServerImageUtils {
    /**
     * 获取旧版cms图片的base url
     */
    public static String getOldCmsBaseUrl() {
        return HostDefine.replaceHost("http://cdn.example") + "/livemeglb/live/cloudres/";
    }

    /**
     * 获取cms图片的base url
     */
    public static String getCmsBaseUrl() {
        return HostDefine.replaceHost("http://cdn.example") + "/livemeglb/cloudres/android/";
    }

    public static String getImageUrl(String path) {
        return getCmsBaseUrl() + path;
    }

}
