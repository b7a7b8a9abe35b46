package com.cmcm.util;

import android.content.Context;
import android.os.Environment;

import com.cm.common.runtime.ApplicationDelegate;

import java.io.File;

/**
 * Chooses the external cache when storage is mounted or built in, and otherwise internal cache,
 * falling back to "/".
 */
public class LogUtils {
    public static String getLogDirectory() {
        String cachePath = "/";
        Context context = ApplicationDelegate.getContext();
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            }
        } else {
            if (context.getCacheDir() != null) {
                cachePath = context.getCacheDir().getPath();
            }
        }
        return cachePath;
    }

    public static void initLogs() {
    }
}
