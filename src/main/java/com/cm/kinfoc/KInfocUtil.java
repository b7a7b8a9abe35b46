package com.cm.kinfoc;

import android.content.Context;

import java.io.File;

/**
 * Where the reporter keeps its cached records, and whether it may run.
 */
public class KInfocUtil {

    public static boolean debug = false;

    private static final String BATCH_DIR_PREFIX = "kinfoc_batch_";

    /**
     * The reporter runs only with a context and while reporting is switched on.
     */
    public static boolean canLoad(Context context) {
        return context != null && KInfocCommon.getEnabled();
    }

    /**
     * The directory of the cached records of a topic, made when missing.
     */
    public static File getBatchDir(Context context, int topicId) {
        File dir = new File(context.getCacheDir(), BATCH_DIR_PREFIX + topicId);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static int getBatchFileCount(Context context) {
        File dir = getBatchDir(context, 0);
        if (dir == null) {
            return 0;
        }
        File[] files = dir.listFiles();
        return files == null ? 0 : files.length;
    }

    /**
     * The batch directory of topic 0 under the given cache directory, where records wait for the
     * next batch upload.
     */
    public static String getCachePath(String params, int product, String cacheDir) {
        return cacheDir + File.separator + BATCH_DIR_PREFIX + 0;
    }
}
