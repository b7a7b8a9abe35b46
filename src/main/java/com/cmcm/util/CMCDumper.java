/*
 * Manages native crash dumps: it loads a native library that writes dump files, picks a storage
 * root, and later packs each dump into a zip that it hands to a caller-supplied listener for
 * upload or reporting. setDefaultPath must run first, because install, report and the zip methods
 * build every path from the static fields it sets. install creates a directory for the app's
 * version code under the dump root and passes it to the native handler. report schedules
 * reportDumpFile on the main looper. That pass zips dumps from every version directory into one
 * zip directory, discards stale or unreadable zips, and is retried with a growing delay while the
 * listener refuses a file.
 */
package com.cmcm.util;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.alterel.base.crash.MyCrashHandler;
import com.cm.crash.Env;
import com.cm.crash.RuntimeCheck;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class CMCDumper {
    static {
        try {
            System.loadLibrary("cmcdumper");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * init, always returns 0
     */
    static public int setDefaultPath(final Application ctx) {
        // example: /sdcard/Android/data/appPackageName/cache/cdump/versionCode/yyy.dmp

        // choose /sdcard
        String dir = null;
        // External storage is used only when it is mounted and built in (not removable), and only
        // if its cache directory already exists; otherwise the app's internal cache directory is
        // tried.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                !Environment.isExternalStorageRemovable()) {
            File f = ctx.getExternalCacheDir();
            dir = (null != f) ? (f.getPath()) : (null);
            // verify the dir
            if (dir != null && !dir.isEmpty()) {
                f = new File(dir);
                if (!f.exists()) {
                    dir = null;     // filter invalid path
                }
            }
        }

        // choose internal
        if (dir == null || dir.isEmpty()) {
            File f = ctx.getCacheDir();
            dir = (null != f) ? (f.getPath()) : (null);
        }

        // verify the dir
        if (dir != null && !dir.isEmpty()) {
            File f = new File(dir);
            if (!f.exists()) {
                dir = null;     // filter invalid path
            }
        }

        // choose default
        if (dir == null || dir.isEmpty()) {
            // Last resort when neither cache directory is usable: a fixed shared-storage path,
            // created if missing.
            dir = "/sdcard/cmim";
            File f = new File(dir);
            if (!f.exists()) {
                f.mkdirs();
            }
        }

        // setup dump path
        mDumpPath = dir + "/cdump";
        // Example: with root /data/x/cache, dumps live under /data/x/cache/cdump/<versionCode> and
        // zips under /data/x/cache/cdump/dzips. The zip directory is created later by zipDumpFile,
        // and its name never parses as a version.
        mDumpZipPath = mDumpPath + "/dzips";


        return 0;
    }


    public static native int getCpuFamilyID();


    public static native int getRuntimeArchBit();


    /**
     * The current version code is used as the dump subdirectory, so dumps from different app
     * versions stay apart. The native install receives no log directory.
     */
    public static int install() {
        String dumpDir = mDumpPath + "/" + Env.getVersionCode();
        File dDir = new File(dumpDir);
        if (!dDir.exists()) {
            dDir.mkdirs();
        }

        return install(dumpDir, null);
    }


    public static native void test(int unused);

    public static native int install(String dump_file_dir, String log_file_dir);

    public static native int uninstall();


    /**
     * Returns 0 for a missing, non-regular, empty or unopenable file and for any read error, and
     * reportDumpFile treats 0 as an invalid zip. Otherwise the file is read in 8192-byte blocks
     * until read returns -1, and the 32-bit CRC is returned cast to int, so it can be negative.
     */
    private static int getFileCrc32(File surceFile) {
        if (null == surceFile || (!surceFile.exists())) {
            return 0;
        }
        if (!surceFile.isFile()) {
            return 0;
        }
        if (surceFile.length() <= 0) {
            return 0;
        }

        // open stream
        FileInputStream fIn = null;
        try {
            fIn = new FileInputStream(surceFile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (null == fIn) {
            return 0;
        }

        // calculate crc
        boolean crcError = false;
        byte data[] = new byte[8192];
        CRC32 crc = new CRC32();
        int bytes = 0;
        while (true) {
            try {
                bytes = fIn.read(data);
            } catch (IOException e) {
                e.printStackTrace();
                crcError = true;
            } catch (Exception e) {
                e.printStackTrace();
                crcError = true;
            }
            if (crcError) {
                break;
            }
            if (bytes < 0) {
                break;
            }
            if (bytes != 0) {
                crc.update(data, 0, bytes);    // update
            }
        }

        // close stream
        try {
            // The stream is closed on both the success path and the read-error path before the
            // result is chosen.
            fIn.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (crcError) {
            return 0;
        }


        // success
        return (int) crc.getValue();
    }

    /**
     * Returns the text after the last dot: "a.b.dmp" gives "dmp". A name without a dot returns the
     * whole name, and null or empty input returns null. Callers compare the result
     * case-insensitively against dmp or zip.
     */
    public static String getFileNameSuffix(final String fileName) {

        // check
        if (null == fileName || fileName.isEmpty()) {
            return null;
        }

        // split by dot, take the last part
        String[] tmps = fileName.split("\\.");
        if (null != tmps && tmps.length > 0) {
            String suffix = tmps[tmps.length - 1];
            if (null != suffix && !suffix.isEmpty()) {
                return suffix;
            }
        }


        return null;
    }

    /**
     * fileBaseVersion：1，2
     * <p>
     * return：0 = error，else = version value
     */
    public static long splitDumpFilePathVersion(final String filePath, int fileBaseVersion) {
        {
            if (null == filePath || filePath.isEmpty()) {
                return 0;
            }
            if (fileBaseVersion <= 0 || fileBaseVersion > 2) {
                return 0;
            }
        }

        // split the path
        String[] tmps = filePath.split("/");
        if (null == tmps || tmps.length < fileBaseVersion) {
            return 0;
        }

        // check value
        String s = tmps[tmps.length - fileBaseVersion];
        if (null == s || s.isEmpty()) {
            return 0;
        }
        long ver = 0;
        byte[] b = null;
        try {
            b = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (null != b && b.length > 0) {
            // The segment must be plain ASCII digits; any other byte, including a sign or a space,
            // makes the result 0, so "dzips" yields 0. Example "207": 0*10+2=2, 2*10+0=20,
            // 20*10+7=207.
            for (int k = 0; k < b.length; ++k) {
                if (b[k] < '0' || b[k] > '9') {
                    return 0;
                } else {
                    ver *= 10;
                    ver += (b[k] - 48);     // 48 = '0', ascii
                }
            }
        } else {
            return 0;
        }

        return ver;
    }


    /**
     * detect versions of all dump directories
     */
    static public List<Long> getDumpPathVersionList(final String dumpPath) {
        {
            if (null == dumpPath || dumpPath.isEmpty()) {
                return null;
            }
        }

        // check path
        final File dDir = new File(dumpPath);
        // A missing or non-directory path gives null, whereas a valid directory with no version
        // subdirectories gives an empty list.
        if (!dDir.exists()) {
            return null;
        }
        if (!dDir.isDirectory()) {
            return null;
        }


        // detect
        final List<Long> versionList = new ArrayList<Long>();
        // listFiles is used only to visit entries. The filter always returns false, so the
        // returned array is empty and dropped, and the versions are gathered into versionList as a
        // side effect. Only subdirectories whose name parses to a positive number are kept, in
        // listing order.
        dDir.listFiles(new FileFilter() {
            public boolean accept(File file) {

                // check directory
                if (null == file || !file.isDirectory()) {
                    return false;
                }

                // split
                long ver = splitDumpFilePathVersion(file.getAbsolutePath(), 1);
                if (ver > 0) {
                    versionList.add(ver);
                }

                return false;
            }
        });


        return versionList;
    }


    /**
     * Supplied to report and called from reportDumpFile on the main thread. isNeedUploadDumpFile
     * is asked first for each zip. If uploadJniCrashFile or reportJniCrashToInfoc returns false,
     * the pass ends and report retries later with a longer delay.
     */
    public interface CMCDumperReportListener {
        public boolean isNeedUploadDumpFile();

        public boolean uploadJniCrashFile(final String crashFile, long modifyTime, long fileLength, long crc32, CMCDumperUploadListener cbListener);

        public boolean isNeedReportToInfoc();

        public boolean reportJniCrashToInfoc(long modifyTime, long fileLength, long crc32, String uploadPath);
    }

    /**
     * Passed to uploadJniCrashFile. When the upload side invokes it, the zip's data and the given
     * upload path are forwarded to reportJniCrashToInfoc if isNeedReportToInfoc allows.
     */
    public interface CMCDumperUploadListener {
        public void onCMCDumperUploadCallback(int reason, long modifyTime, long fileLength, long crc32, String uploadPath);
    }

    /**
     * Set on every report call, so pending passes and upload callbacks use the listener from the
     * most recent call.
     */
    private static CMCDumperReportListener mReportListener = null;

    /**
     * Does nothing for a null listener or outside the main process. Otherwise it posts one
     * reportDumpFile pass to the main looper after delayMills, and each failed pass calls report
     * again with double the delay, capped at 300000 ms. Example: 10000, then 20000, 40000, 80000,
     * 160000, then 300000 for every later retry. A delay of 0 stays 0 on each retry.
     */
    static public void report(final long delayMills, final CMCDumperReportListener rListener) {
        {
            if (null == rListener) {
                return;
            }
        }

        // non-main processes, no report
        if (!RuntimeCheck.isMainProcess()) {
            new StringBuilder("NO REPORT PID ").append(android.os.Process.myPid());
            return;
        }
        new StringBuilder("START REPORT PID ").append(android.os.Process.myPid());


        // report
        Handler delayHandler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {

                // report , check crash
                boolean reported = true;
                // With no dump root the pass counts as reported, and nothing is retried.
                if (null != mDumpPath && !mDumpPath.isEmpty() && !CMCDumper.reportDumpFile())
                    reported = false;


                // retry next delay
                if (!reported) {

                    // double the delay, at most 5 minutes
                    long nextDelay = delayMills * 2;
                    final long maxDelay = 300000;
                    if (nextDelay > maxDelay) {
                        report(maxDelay, rListener);
                    } else {
                        report(nextDelay, rListener);
                    }
                }
            }
        };
        // The listener is stored before the post, so the delayed pass reads this listener unless a
        // later call replaces it.
        mReportListener = rListener;
        delayHandler.postDelayed(r, delayMills);


    }

    /**
     * Zips every .dmp file (suffix compared case-insensitively) found in each version directory
     * into the shared zip directory, deleting the source once zipping succeeds. The filter again
     * serves only as a visitor and always returns false. The zipDumpFile result is ignored, so a
     * dump whose zip cannot be written stays in place and is tried again on the next pass.
     */
    private static void scanAndZipDumpFile() {

        // version
        List<Long> versionList = getDumpPathVersionList(mDumpPath);
        if (null == versionList || versionList.isEmpty()) {
            return;
        }

        // scan
        for (int i = 0; i < versionList.size(); ++i) {
            final long ver = versionList.get(i);
            File f = new File(mDumpPath + "/" + versionList.get(i));
            f.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {

                    // check file
                    if (null == file || !file.exists()) {
                        return false;
                    }
                    if (!file.isFile()) {
                        return false;
                    }

                    // invalid : overtime (days)
                    long modifyTime = file.lastModified();
                    long sec = (System.currentTimeMillis() - modifyTime) / 1000;
                    final long OP_OVERTIME = 15;
                    // Age is counted in whole days, so a file is deleted once its age reaches 16
                    // days; 15 days 23 hours gives 15 and is kept. A modification time in the
                    // future gives a negative age and keeps the file.
                    if (sec / 86400 > OP_OVERTIME) {
                        file.delete();

                        // return
                        return false;
                    }

                    // invalid file type
                    String nameSuffix = getFileNameSuffix(file.getName());
                    if (null == nameSuffix || nameSuffix.isEmpty() || !nameSuffix.equalsIgnoreCase("dmp")) {
                        return false;
                    }

                    // zip
                    zipDumpFile(file.getAbsolutePath(), ver, true);


                    // return
                    return false;
                }
            });
        }

    }


    /**
     * Returns false only when the listener rejects a zip, which makes report retry; every other
     * outcome, including having nothing to send, returns true. The device info is read once and
     * cached in mDumpInfo. It must be loaded before scanAndZipDumpFile, because each zip's info
     * entry is written from it.
     */
    private static boolean reportDumpFile() {

        // check path
        if (null == mDumpPath || mDumpPath.isEmpty()) {
            return true;
        }

        // device info
        if (null == mDumpInfo || mDumpInfo.length() <= 0) {
            mDumpInfo = MyCrashHandler.getDeviceInfo();
        }

        // current version dir
        String dumpDir = mDumpPath + "/" + Env.getVersionCode();
        File dDir = new File(dumpDir);
        if (!dDir.exists()) {
            dDir.mkdirs();
        }


        // scan all versions, zip each dump file and delete the source
        scanAndZipDumpFile();


        // zip files
        File zip = new File(mDumpZipPath);
        if (!zip.exists()) {
            return true;
        }
        if (!zip.isDirectory()) {
            return true;
        }

        // foreach
        final File[] zips = zip.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {

                // check file
                if (null == file || !file.exists()) {
                    return false;
                }
                if (!file.isFile()) {
                    return false;
                }

                // overtime (days)
                long modifyTime = file.lastModified();
                long sec = (System.currentTimeMillis() - modifyTime) / 1000;
                final long OP_OVERTIME = 15;
                if (sec / 86400 > OP_OVERTIME) {
                    file.delete();

                    // return
                    return false;
                }


                // is ".zip"
                String nameSuffix = getFileNameSuffix(file.getName());
                if (null == nameSuffix || nameSuffix.isEmpty() || !nameSuffix.equalsIgnoreCase("zip")) {
                    return false;
                }


                // return
                return true;
            }
        });
        if (null == zips || zips.length <= 0) {
            return true;
        }


        for (int k = 0; k < zips.length; ++k) { // foreach, check zip

            File file = zips[k];

            // check file
            if (null == file || !file.exists()) {
                continue;
            }

            // check filename
            String name = file.getName();
            // A file with an empty name or a CRC of 0 is treated as invalid and removed. If the
            // delete fails, deleteOnExit schedules removal for when the VM exits.
            if (null == name || name.isEmpty()) {
                boolean res = file.delete();
                if (!res) {
                    file.deleteOnExit();
                }
                continue;
            }

            // get crc
            int crc32 = CMCDumper.getFileCrc32(file);
            if (crc32 == 0) {
                boolean res = file.delete();
                if (!res) {
                    file.deleteOnExit();
                }
                continue;
            }

            // do upload or report
            long modifyTime = file.lastModified();
            long fileLength = file.length();

            // Without a listener the remaining zips are left for a later pass.
            if (null == mReportListener) {
                break;
            }

            // callback
            final int _crc32 = crc32;
            final CMCDumperUploadListener cbListener = new CMCDumperUploadListener() {
                @Override
                public void onCMCDumperUploadCallback(int reason, long modifyTime, long fileLength, long crc32, String uploadPath) {
                    // infoc
                    if (mReportListener.isNeedReportToInfoc()
                            && !mReportListener.reportJniCrashToInfoc(modifyTime, fileLength, _crc32, uploadPath)) {
                        return;
                    }
                }
            };

            // check upload or report
            if (mReportListener.isNeedUploadDumpFile()) {
                // Upload takes precedence over direct reporting. In the upload branch the zip is
                // not deleted here. In the report branch it is deleted only after
                // reportJniCrashToInfoc succeeds, with an empty upload path.
                if (!mReportListener.uploadJniCrashFile(file.getAbsolutePath(), modifyTime, fileLength, crc32, cbListener)) {
                    return false;
                }
            } else if (mReportListener.isNeedReportToInfoc()) {
                // report now
                if (!mReportListener.reportJniCrashToInfoc(modifyTime, fileLength, crc32, "")) {
                    return false;
                }

                // delete file
                file.delete();
            }
        }


        return true;

    }

    /**
     * Writes one dump into an already open zip stream as two entries: "<name>.info", holding the
     * device info followed by "\ncrash_dump_vcode=<ver>", then "<name>" with the file's bytes.
     * Return codes: 0 success; -1 missing or unopenable; -2 not a regular file; -3 empty (the
     * source is deleted); -20 the dump entry could not be started; -30 a read or write failure, or
     * a byte count that differs from the length seen before copying.
     */
    private static int zipDumpFile(final String sourceFile, final long ver, java.util.zip.ZipOutputStream zipStream, boolean delSource) {

        // check source
        File sf = new File(sourceFile);
        if (!sf.exists()) {
            return -1;
        }
        if (!sf.isFile()) {
            return -2;
        }
        if (sf.length() <= 0) {
            sf.delete();
            return -3;
        }

        // source length
        long sourceLength = sf.length();

        // open source file
        FileInputStream fIn = null;
        try {
            fIn = new FileInputStream(sf);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (null == fIn) {
            return -1;
        }

        // source file name
        String sName = sf.getName();
        if (null == sName || sName.isEmpty()) {
            sName = "UNKNOW.dmp";
        }


        // info
        String zipInfo = mDumpInfo;
        String zipVersion = "\ncrash_dump_vcode=" + ver;
        try {
            java.util.zip.ZipEntry zipEntry = new java.util.zip.ZipEntry(sName + ".info");
            zipStream.putNextEntry(zipEntry);
            // With no cached device info, the info entry is still created but left empty, and the
            // version line is skipped too.
            if (null != zipInfo && zipInfo.length() > 0) {
                byte[] ib = zipInfo.getBytes("UTF-8");
                if (null != ib && ib.length > 0) {
                    zipStream.write(ib);
                }
                byte[] iv = zipVersion.getBytes("UTF-8");
                if (null != iv && iv.length > 0) {
                    zipStream.write(iv);
                }
            }
        } catch (IOException e1) {
            // An IOException on the info entry keeps sName, so the dump entry is still attempted.
            // Any other exception clears sName, and the method returns -20.
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
            sName = null;
        } catch (Throwable e1) {
            e1.printStackTrace();
            sName = null;
        }


        // new zip entry
        try {
            java.util.zip.ZipEntry zipEntry = new java.util.zip.ZipEntry(sName);
            zipStream.putNextEntry(zipEntry);
            // ok
        } catch (IOException e1) {
            sName = null;
            e1.printStackTrace();
        } catch (Exception e1) {
            sName = null;
            e1.printStackTrace();
        } catch (Throwable e1) {
            sName = null;
            e1.printStackTrace();
        }
        if (null == sName || sName.isEmpty()) {
            try {
                fIn.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
            return -20;
        }


        // read file and write zip stream
        final int BUF_SIZE = 65536;    // 64k
        byte buf[] = new byte[BUF_SIZE];
        boolean zipError = false;
        long bypass = 0;
        int bytes = 0;
        // The copy stops once the byte count reaches the length taken before copying, on end of
        // stream, or on the first error. A read of 0 bytes just loops again.
        while (bypass < sourceLength) {   // foreach
            try {
                bytes = fIn.read(buf);
                if (bytes > 0) {
                    zipStream.write(buf, 0, bytes);
                    bypass += bytes;
                }
            } catch (IOException e) {
                e.printStackTrace();
                zipError = true;
            } catch (Exception e) {
                e.printStackTrace();
                zipError = true;
            } catch (Throwable e) {
                e.printStackTrace();
                zipError = true;
            }
            if (zipError) {
                break;
            }
            if (bytes < 0) {
                break;
            }
        }

        // close source
        try {
            fIn.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        if (zipError) {
            return -30;
        }
        if (sourceLength != bypass) {
            return -30;
        }


        // delete
        if (delSource) {
            // The source is removed only after the whole copy succeeded, so a failed zip leaves
            // the dump for the next scan.
            sf.delete();
        }


        // return
        return 0;
    }


    /**
     * zip dump file, return the zip path on success, null on error
     */
    static public String zipDumpFile(final String sourceFile, long ver, boolean delSource) {

        {
            if (null == sourceFile || sourceFile.isEmpty()) {
                return null;
            }
        }

        // create dir
        File zDir = new File(mDumpZipPath);
        // A plain file sitting where the zip directory should be is deleted, so mkdirs can create
        // the directory.
        if (zDir.exists() && !zDir.isDirectory()) {
            zDir.delete();  // kill error file
        }
        if (!zDir.exists()) {
            boolean res = zDir.mkdirs();
            if (!res) {
                return null;
            }
        }

        // check destination file
        File sf = new File(sourceFile);
        // Example: /r/cdump/5/a.dmp becomes /r/cdump/dzips/a.dmp.zip. If a non-empty zip already
        // exists, null is returned and neither that zip nor the source is touched; an empty file
        // or a directory of that name is deleted first.
        String zipPath = mDumpZipPath + "/" + sf.getName() + ".zip";
        File zf = new File(zipPath);
        if (zf.exists()) {
            if (!zf.isFile() || zf.length() <= 0) {
                boolean del = zf.delete();  // delete invalid file
                if (!del) {
                    return null;
                }
            } else {
                return null;
            }
        }


        // open file
        FileOutputStream fOut = null;
        java.util.zip.ZipOutputStream zipStream = null;
        try {
            fOut = new FileOutputStream(zipPath);
            zipStream = new java.util.zip.ZipOutputStream(fOut);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        // -20 stands for an output that could not be opened. Codes from the inner method are
        // shifted by 1000, so -30 becomes -1030, though callers only ever see null or the path.
        int res = -20;
        if (null != fOut && null != zipStream) {
            // zip
            res = zipDumpFile(sourceFile, ver, zipStream, delSource);
            if (res != 0) {
                res -= 1000;
            }
        }


        // close file
        try {
            // Closing the zip stream writes the archive's central directory, so it is closed
            // before the underlying file stream.
            if (null != zipStream) {
                zipStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        try {
            if (null != fOut) {
                fOut.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }


        // result
        if (res != 0) {
            // A failed zip may leave a partial file at zipPath; it is removed so the next attempt
            // for the same source can zip it again.
            zf.delete();
            return null;
        }


        // return OK
        return zipPath;
    }


    /**
     * mDump Path
     */
    private static String mDumpPath = null;
    /**
     * Both paths are set only by setDefaultPath and stay null until it runs.
     */
    private static String mDumpZipPath = null;

    /**
     * mDump Report Info
     */
    private static String mDumpInfo = null;

    /**
     * CPU family ids run from 0 to 6. CPU_FAMILY_MAX is one past the highest id, usable as a count
     * or upper bound.
     */
    public static final int CPU_FAMILY_MAX = 7;
    public static final int CPU_FAMILY_UNKNOW = 0;
    public static final int CPU_FAMILY_ARM = 1;
    public static final int CPU_FAMILY_X86 = 2;
    public static final int CPU_FAMILY_MIPS = 3;
    public static final int CPU_FAMILY_ARM64 = 4;
    public static final int CPU_FAMILY_X86_64 = 5;
    public static final int CPU_FAMILY_MIPS64 = 6;
}
