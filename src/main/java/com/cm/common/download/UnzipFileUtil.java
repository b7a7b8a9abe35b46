/*
 * Extracts a zip archive into an output folder on the calling thread and reports the outcome
 * through an optional callback. unzip builds an UnzipLibraryRunnable and calls its run method
 * directly, so no new thread is started. Mode 0 goes to unzipEntries, mode 1 goes to a method that
 * extracts nothing, and any other mode does nothing between the two log lines. unzipEntries copies
 * each file entry that resolves inside the output folder, creating parent folders as needed, then
 * signals success or failure and may delete the archive.
 */
package com.cm.common.download;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip解压工具类。<br>
 */
public class UnzipFileUtil {
    private static final String LOG_TAG = UnzipFileUtil.class.getName();

    /**
     * 解压zip文件的接口。<br>
     * 
     * @param zipFilePath
     *            压缩文件路径, 如 /sdcard/data/a.zip
     * @param outputDir
     *            解压到哪个文件夹
     */
    public static void unzip(String zipFilePath, String outputDir, UnzipLibraryRunnable.UnzipCallBack callBack, int mode) {

        // The constructor always sets onlyUnzipFile to null, so every entry is eligible. Because
        // run is called directly, unzip returns only after extraction and the callbacks finish.
        UnzipLibraryRunnable unzipRunner = new UnzipLibraryRunnable(zipFilePath, outputDir, callBack, mode);
        unzipRunner.run();
    }

    /**
     * 只解压文件夹子里面与onlyUnzipFile关联的文件，其余忽略。<br>
     * 
     * @param fromZipFile
     *            压缩文件路径, 如 /sdcard/data/a.zip
     * @param toDir
     *            解压到哪个文件夹
     * @param onlyUnzipFile
     *            只解压文件名或路径包含该字段的文件
     */
    private static boolean unzipEntries(String fromZipFile, String toDir, String onlyUnzipFile, UnzipLibraryRunnable.UnzipCallBack callBack) {
        // Returns true after all entries are written and the success callback has run. Returns
        // false after onUnzipFailed when opening, reading or writing throws an IOException.
        // Exceptions of other types are not caught here.
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(fromZipFile);
            Enumeration<?> entries = zipFile.entries();
            // One 1024-byte buffer is reused to copy every entry.
            byte[] byteBufor = new byte[1024];
            final int bs = 1024;
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Directory entries are skipped; their folders are created when a file inside them
                // is written.
                if (!entry.isDirectory()) {
                    String entryName = entry.getName();
                    // Backslash separators in entry names become the platform separator. For
                    // example, dir\a.png is written as dir/a.png.
                    if (entryName != null && entryName.indexOf("\\") != -1) {
                        entryName = entryName.replaceAll("\\\\", File.separator);
                    }
                    String outpath = toDir + File.separator + entryName;
                    // With an empty filter every entry matches; otherwise the output path must
                    // contain the filter text somewhere.
                    if (TextUtils.isEmpty(onlyUnzipFile) || outpath.indexOf(onlyUnzipFile) != -1) {
                        // An entry whose resolved path lies outside toDir is skipped, and the rest
                        // of the archive is still extracted.
                        if (!isInsideDir(new File(toDir + File.separator), new File(outpath))) {
                            continue;
                        }
                        File outfile = createOutputFile(outpath);
                        // An existing file is overwritten. If copying fails partway, the streams
                        // are still closed.
                        OutputStream out = null;
                        InputStream in = null;
                        try {
                            out = new BufferedOutputStream(new FileOutputStream(outfile));
                            in = new BufferedInputStream(zipFile.getInputStream(entry));
                            int count = -1;
                            // read returns -1 at the end of the entry, and each chunk writes
                            // exactly the bytes that were read.
                            while ((count = in.read(byteBufor, 0, bs)) != -1) {
                                out.write(byteBufor, 0, count);
                            }
                            out.flush();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                }
                            }
                            if (out != null) {
                                // A close failure here propagates and fails the whole extraction.
                                // A close failure on the input stream above is ignored.
                                out.close();
                            }
                        }
                    }
                }
            }
            // Closed before the callbacks so the archive is released before it may be deleted
            // below. The finally block closes it again.
            zipFile.close();
            // The callback is optional. With none, success shows only in the return value, which
            // unzip ignores.
            if (callBack != null) {
                callBack.onUnzipFinished();
                //delete zip
                if (callBack.shouldDeleteZip()) {
                    try {
                        // The archive is deleted only after success and only when the callback
                        // asks for it; the result of delete is not checked.
                        File zipFileObj = new File(fromZipFile);
                        zipFileObj.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        } catch (FileNotFoundException e) {
            // Raised when the archive or an output file cannot be opened. Entries already written
            // stay on disk.
            if (callBack != null) {
                callBack.onUnzipFailed();
            }
            e.printStackTrace();
        } catch (IOException ioe) {
            if (callBack != null) {
                callBack.onUnzipFailed();
            }
            ioe.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /** 判断文件是否位于指定文件夹之内 */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve .. and symbolic links. The trailing separator stops a sibling
        // such as /data/outside from matching /data/out. For example, entry ../x.txt under
        // /data/out resolves to /data/x.txt, which does not start with /data/out/, so it is
        // rejected.
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /** 创建指定路径的空文件 */
    private static File createOutputFile(String outPath) {
        // Creates missing parent folders and an empty file. A creation failure is only printed;
        // the FileOutputStream opened next raises its own error if the file still cannot be
        // written.
        File outfile = new File(outPath);
        File parent = outfile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        try {
            if (!outfile.exists()) {
                outfile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outfile;
    }

    /** Mode 1 does not unzip anything. */
    private static boolean unzipInAlternativeMode() {
        return false;
    }

    /**
     * 解压zip文件的任务。<br>
     */
    public static class UnzipLibraryRunnable implements Runnable {

        private String zipPath;
        private String outputDir;
        private String onlyUnzipFile;
        private UnzipCallBack callback;
        /**
         * 0 extracts with unzipEntries, 1 calls the alternative method, and any other value skips
         * extraction and callbacks.
         */
        private int mode;

        private UnzipLibraryRunnable(String zipPath, String outputDir, UnzipCallBack cb, int mode) {
            super();
            this.zipPath = zipPath;
            this.outputDir = outputDir;
            this.onlyUnzipFile = null;
            this.callback = cb;
            this.mode = mode;
        }

        @Override
        public void run() {
            // The logged callback flag is true when no callback was supplied.
            StringBuilder infoBuilder = new StringBuilder()
                    .append("zipPath ").append(zipPath).append(" ")
                    .append("outputDir ").append(outputDir).append(" ")
                    .append("onlyUnzipFile ").append(onlyUnzipFile)
                    .append(" callback ").append(callback == null);
            logDownload("startunzip", infoBuilder.toString());
            if (mode == 0) {
                unzipEntries(zipPath, outputDir, onlyUnzipFile, callback);
            } else if (mode == 1) {
                unzipInAlternativeMode();
            }
            logDownload("endunzip", new StringBuilder()
                    .append("zipPath ").append(zipPath).append(" ")
                    .append("outputDir ").append(outputDir).append(" ")
                    .append("onlyUnzipFile ").append(onlyUnzipFile)
                    .append(" callback ").append(callback == null).toString());
        }

        public interface UnzipCallBack {

            void onUnzipFinished();

            void onUnzipFailed();

            boolean shouldDeleteZip();
        }

    }

    /**
     * Swallows logging failures so they cannot interrupt extraction.
     */
    private static void logDownload(String method, String msg) {
        try {
            ApplicationDelegate.log("DownloadUtil::" + method + " content " + msg);
        } catch (Exception e) {
        }
    }
}
