/*
 * Lists, trims and deletes log files, and picks a usable log directory. The two prefix listers and
 * listFilesMatching filter the names in a directory and return File objects sorted by name in
 * descending order, with null for a missing directory. deleteUnprotected removes such a list while
 * sparing two name prefixes. cutFile copies part of an oversized log into a sibling file, starting
 * 5,000,000 bytes before its end, and getLogDir falls back from external storage to the cache
 * directory.
 */
package com.cm.crash;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Comparator;

public class LogFileUtils {
    /**
     * Returns null, not an empty array, when the directory is missing or nothing matches; with
     * prefix "log_" and suffix ".txt", "log_2.txt" comes before "log_1.txt".
     */
    public static File[] listFilesByPrefixAndSuffix(String path, final String prefix, final String suffix) {
        File dir = new File(path);
        if (!dir.exists()) {
            return null;
        }
        String[] names = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(prefix) && filename.endsWith(suffix);
            }
        });
        if ((names == null) || (names.length == 0)) {
            return null;
        }
        // Comparing str2 to str1 sorts the names in descending order, e.g. "b" before "a".
        Arrays.sort(names, new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {
                String str1 = (String) obj1;
                String str2 = (String) obj2;
                return str2.compareTo(str1);
            }
        });
        File[] ret = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            // Each name is joined to path through appendSeparator, so path may be given with or
            // without a trailing separator.
            ret[i] = new File(FileUtils.appendSeparator(path) + names[i]);
        }
        return ret;
    }

    /**
     * Works like listFilesByPrefixAndSuffix without the suffix test; an empty prefix matches every
     * name.
     */
    public static File[] listFilesByPrefix(String path, final String prefix) {
        File dir = new File(path);
        if (!dir.exists()) {
            return null;
        }
        String[] names = dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(prefix);
            }
        });
        if ((names == null) || (names.length == 0)) {
            return null;
        }
        Arrays.sort(names, new Comparator() {

            @Override
            public int compare(Object obj1, Object obj2) {
                String str1 = (String) obj1;
                String str2 = (String) obj2;
                return str2.compareTo(str1);
            }
        });
        File[] ret = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            ret[i] = new File(FileUtils.appendSeparator(path) + names[i]);
        }
        return ret;
    }

    /**
     * A null array is ignored, and delete results are not checked, so files that cannot be deleted
     * stay without notice.
     */
    public static void deleteUnprotected(File[] files) {
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.getName().startsWith("cmim") || f.getName().startsWith("UIPro")) {
                // 保护cmim开头使用的防止误删
                continue;
            }
            f.delete();
        }
    }

    /**
     * pattern is a regular expression that String.matches tests against the whole name; a
     * maxFileCount of zero or less keeps every match. Unlike the prefix listers, a readable
     * directory with no matches gives an empty array rather than null.
     */
    public static File[] listFilesMatching(File dir, final String pattern, int maxFileCount) {
        File[] files = null;
        if (dir == null || !dir.exists()) {
            return null;
        }
        files = dir.listFiles(new FilenameFilter() {
            public boolean accept(final File dir, final String name) {
                return name.matches(pattern);
            }
        });
        if (files != null && files.length > 0) {
            Arrays.sort(files, new Comparator<File>() {
                private final boolean ascending = true;

                @Override
                public int compare(final File f1, final File f2) {
                    File file1 = f1;
                    File file2 = f2;
                    // With ascending true the operands are swapped, so the order is descending by
                    // name, e.g. "b.dmp" before "a.dmp".
                    if (ascending) {
                        file1 = f2;
                        file2 = f1;
                    }
                    return file1.getName().compareTo(file2.getName());
                }
            });
            // Truncation keeps the first maxFileCount entries after sorting, which are the highest
            // names; with 5 matches and a limit of 3, the top three remain.
            if (maxFileCount > 0 && maxFileCount < files.length) {
                File[] subFiles = new File[maxFileCount];
                System.arraycopy(files, 0, subFiles, 0, maxFileCount);
                files = subFiles;
            }
        }
        return files;
    }

    /**
     * Returns null unless the file is readable and longer than 5,000,000 bytes, or when copying
     * throws; otherwise the result is the same path with ".cut" appended.
     */
    public static File cutFile(File file, long cutTo) {
        File destFile = null;
        if (file != null && file.canRead() && file.length() > 5000000L) {
            destFile = new File(file.getAbsolutePath() + ".cut");
            byte[] buffer = new byte[4096];
            int len;
            RandomAccessFile raf = null;
            FileOutputStream fos = null;
            try {
                raf = new RandomAccessFile(file, "r");
                fos = new FileOutputStream(destFile);
                // Reading starts 5,000,000 bytes before the end, so all earlier content is
                // dropped.
                long pos = raf.length() - 5000000L;
                if (pos >= 0) {
                    raf.seek(pos);
                    len = 0;
                    long remaining = cutTo;
                    // Whole 4096-byte chunks are written, so the copy can exceed cutTo by up to
                    // 4095 bytes: a 6,000,000-byte file with cutTo 1,000,000 starts at offset
                    // 1,000,000 and writes 245 chunks, 1,003,520 bytes. Reaching end of file stops
                    // the copy earlier.
                    while (remaining > 0 && (len = raf.read(buffer)) >= 0) {
                        remaining -= len;
                        fos.write(buffer, 0, len);
                    }
                }
            } catch (Exception e) {
                destFile = null;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return destFile;
    }

    /**
     * Falls back to the cache directory, or a path subdirectory of it, when external storage gives
     * no directory or the probe throws; the fallback does not create that subdirectory.
     */
    public static File getLogDir(Context context, String path) {
        File logDir = context.getExternalFilesDir(path);
        if (logDir == null) {
            //拿不到externalDir  使用cacheDir
            if (TextUtils.isEmpty(path)) {
                logDir = context.getCacheDir();
            } else {
                logDir = new File(context.getCacheDir(), path);
            }
        } else {
            try {
                //测试该文件是否可写, 有些手机获取的externalDir不可写。应该用cacheDir
                File testFile = new File(logDir, "test");
                // createNewFile throws when the directory cannot be written, and reopening the
                // file checks that it can be read; an already existing test file passes without a
                // write.
                testFile.createNewFile();
                new FileInputStream(testFile).close();
            } catch (Exception e) {
                if (TextUtils.isEmpty(path)) {
                    logDir = context.getCacheDir();
                } else {
                    logDir = new File(context.getCacheDir(), path);
                }
            }
        }
        return logDir;
    }
}
