package com.cmcm.util;

import android.content.Context;
import android.os.Environment;

import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.util.LogHelper;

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

    /** Logs where it was called from (class, method and line of the caller). */
    public static void log() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 0 is getStackTrace, 1 this method, 2 the alias when called through one, then the caller.
        int i = 2;
        while (i < stack.length - 1 && LogUtils.class.getName().equals(stack[i].getClassName())) {
            i++;
        }
        if (i < stack.length) {
            StackTraceElement caller = stack[i];
            LogHelper.d("LogUtils", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
        }
    }

    public static void log(String msg) {
        LogHelper.d("LogUtils", msg);
    }

}

