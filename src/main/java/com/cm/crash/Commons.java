/*
 * Resolves a storage directory path for the app, hands out bounded random numbers, and deletes
 * files or directory trees. getStorageDir relies on Env holding an Application: it prefers the
 * external files directory while external storage is mounted, falls back to the app data
 * directory, and always returns a path ending in the separator. The delete helpers walk
 * directories through PathOperFunc listings and stop at a fixed depth.
 */
package com.cm.crash;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Random;

public final class Commons {
    private static Random random = new Random(System.currentTimeMillis());
    static Random lazyRandom = null;

    /**
     * 返回常用存储路径
     */
    public static String getStorageDir() {
        String path = null;
        // Get Context
        Context context = Env.getApplication();
        // Without an application set in Env there is no context to resolve either directory, so
        // null is returned.
        if (context == null) {
            return null;
        }

        // External Storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String commonStorageDir = null;
            File f = getExternalDir();
            // f is null when getExternalDir caught an exception or the platform had no external
            // files directory; then only the data directory remains.
            if (f != null) {
                if (!f.exists()) {
                    f.mkdirs();
                }
                commonStorageDir = withTrailingSeparator(f.getPath());
            }

            if (commonStorageDir != null) {
                // The mkdir result is ignored and only the exists check decides, so an existing
                // directory passes and one that cannot be created falls through to the data
                // directory.
                File dir = new File(commonStorageDir);
                dir.mkdir();
                if (dir.exists()) {
                    path = commonStorageDir;
                }
            }
        }

        if (path == null) {
            // 无法使用外部存储时，使用应用数据目录
            path = withTrailingSeparator(context.getApplicationInfo().dataDir);
        }

        return path;
    }

    /**
     * A NullPointerException (including a null application), SecurityException or
     * ArrayIndexOutOfBoundsException yields null instead of propagating.
     */
    private static File getExternalDir() {
        File f = null;
        try {
            f = Env.getApplication().getExternalFilesDir(null);

        } catch (NullPointerException npe) {
            f = null;
        } catch (SecurityException se) {
            f = null;
        } catch (ArrayIndexOutOfBoundsException e) {
            f = null;
        }
        return f;
    }

    /**
     * Example: "/sdcard/x" becomes "/sdcard/x/", "/sdcard/x/" is returned unchanged, and null or
     * empty gives the bare separator.
     */
    private static String withTrailingSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            return File.separator;
        }
        if (path.charAt(path.length() - 1) == File.separatorChar) {
            return path;
        } else {
            return path + File.separatorChar;
        }
    }

    /**
     * The generator is created and time-seeded on first use; the result lies in 0 to i-1, and
     * Random rejects an i of zero or less.
     */
    public static int nextRandom(int i) {
        if (null == lazyRandom) {
            lazyRandom = new Random(System.currentTimeMillis());
        }
        return lazyRandom.nextInt(i);
    }

    public static void deleteContents(File file) {
        deleteFile(file, false);
    }

    public static void deleteAll(File file) {
        deleteFile(file, true);
    }

    /**
     * A regular file is deleted whatever the flag, so deleteContents still removes the files
     * inside a directory; the flag only decides whether directories themselves go.
     */
    private static void deleteFile(File file, boolean deleteDirectoryItself) {
        if (file == null) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        deleteRecursive(file, 10, deleteDirectoryItself);
    }

    private static void deleteRecursive(File file, int loopCount, boolean deleteDirectoryItself) {
        // Post-decrement: a call with 10 processes its directory and hands 9 down, so ten
        // directory levels are walked and deeper ones are left as they are.
        if (loopCount-- <= 0) {
            return;
        }
        PathOperFunc.IFilesAndFoldersStringList allFiles = PathOperFunc.listFiles(file.getPath());
        if (allFiles != null) {
            PathOperFunc.IKStringList fileList = null;
            PathOperFunc.IKStringList directoryList = null;
            try {
                fileList = allFiles.getFiles();
                if (fileList != null) {
                    for (String path : fileList) {
                        deleteFile(new File(FileUtils.appendSeparator(file.getPath()) + path), deleteDirectoryItself);
                    }
                    // Closed and nulled here so the finally block does not close this list a
                    // second time.
                    fileList.close();
                    fileList = null;
                }
                directoryList = allFiles.getDirectories();
                if (directoryList != null) {
                    for (String path : directoryList) {
                        deleteRecursive(new File(FileUtils.appendSeparator(file.getPath()) + path), loopCount, deleteDirectoryItself);
                    }
                }
            } finally {
                if (fileList != null) {
                    fileList.close();
                }
                if (directoryList != null) {
                    directoryList.close();
                }
                // The listing is closed even when a deletion throws.
                allFiles.close();
            }
        }
        // The directory is removed only after its contents, since File.delete fails on a non-empty
        // directory.
        if (deleteDirectoryItself && file.exists()) {
            file.delete();
        }
    }

}
