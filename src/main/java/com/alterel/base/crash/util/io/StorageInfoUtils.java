package com.alterel.base.crash.util.io;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Reads how full the sd card (the primary external storage) is.
 */
public class StorageInfoUtils {

    /** Null when no sd card is mounted or it cannot be read. */
    public static StorageInfo getStorageInfo() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        try {
            File dir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(dir.getPath());
            StorageInfo info = new StorageInfo();
            info.total = stat.getTotalBytes();
            info.used = info.total - stat.getAvailableBytes();
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
