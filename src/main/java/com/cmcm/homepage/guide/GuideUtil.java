/*
 * Tracks whether the downloaded guide resources in the "guide" download directory are usable.
 * refreshGuideState records the download source, then compares a stored MD5 against an MD5 of the
 * directory's file names and the stored resource version against the cloud version. It leaves one
 * of the four codes in guideState. shouldShowGuide reads that state, so it returns false until a
 * refresh has found usable resources.
 */
package com.cmcm.homepage.guide;

import android.text.TextUtils;

import com.cm.common.download.DownloadUtil;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.MD5Util;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.http.check.HostDefine;

import java.io.File;

/**
 * Guide Util
 */

public class GuideUtil {

    private static final String TAG = GuideUtil.class.getName();

    private static int guideState = 1; // 1 no res; 2 res ok; 3 res invalid; 4 res update
    private static int localResVersion = 0;
    private static int cloudResVersion;
    private static String guideDir;

    public static void refreshGuideState() {

        // The directory is resolved lazily and cached for both this method and getResMd5.
        if (TextUtils.isEmpty(guideDir)) {
            guideDir = getGuideDir();
        }

        DownloadUtil.getInstance();
        if (DownloadUtil.isFileNonEmpty(guideDir)) {
            int FROM_NEW_USER_GUIDE_PLAYER = 2;
            DownloadUtil.getInstance().recordSource(
                    HostDefine.replaceHost("http://res.example")
                            + "/static/res/fixed/45/yindao.zip", "guide", guideDir);

            localResVersion = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                    .getInt("GUIDE_RES_VERSION", 0);
            cloudResVersion = CloudConfigExtra.getInt("newuserguide", "version", 0);

            final String fileResVersion = ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
                    .getString("GUIDE_RES_MD5", "");

            final String md5 = GuideUtil.getResMd5();

            // A name-hash mismatch marks the files as altered (3) and skips the version check.
            if (!TextUtils.equals(fileResVersion, md5)) {
                guideState = 3;
                return;
            }

            /**
             * File not modified
             */
            if (localResVersion < cloudResVersion) {
                guideState = 4;
            } else {
                guideState = 2;
            }

        } else {
            guideState = 1;
        }
    }

    public static String getGuideDir() {

        return DownloadUtil.getInstance().getDownloadDir("guide", true);
    }

    public static boolean shouldShowGuide() {

        int FROM_NEW_USER_GUIDE_SHOW = 2;
        boolean show = CloudConfigExtra.getInt("newuserguide", "show", 0) == 1;
        // Both 2 and 4 count as showable, so outdated but intact resources are still shown.
        boolean show_state = guideState == 2 || guideState == 4;
        return show && show_state;
    }

    private static String getResMd5() {

        if (TextUtils.isEmpty(guideDir)) {
            guideDir = getGuideDir();
        }

        String fileKey = "";
        // A missing directory, or one with no entries, yields "".
        File dirFile = new File(guideDir);
        if (dirFile.exists()) {
            String[] files = dirFile.list();
            if (files == null || files.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Only names are hashed, in list() order; for files "a" and "b" the key is "ab", so
            // changed file contents with the same names keep the same hash.
            for (String name : files) {
                sb.append(name);
            }
            fileKey = sb.toString();
        }

        if (!TextUtils.isEmpty(fileKey)) {
            return MD5Util.encryptString(fileKey);
        }

        return "";
    }

    public interface OnDownloadListener {
    }
}
