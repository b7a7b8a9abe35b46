/*
 * Buffers and writes app log lines to rotating files through java.util.logging. The static
 * u/d/fd/x methods tag a message and hand it to log(), which runs on WriteLogThreadPool; until
 * init() has built the logger through ensureEnvrionment(), messages go into a capped pending list,
 * and init() replays that list once the logger exists. Log files live under getLogHome(), which is
 * chosen from external app storage, then the app data directory, then the cache directory, and
 * OpLogFormatter renders each record. close() detaches the file handler, so later messages are
 * buffered again until init() runs.
 */
package com.ralviria.recordlib.service.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.RuntimeCheck;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogHelper {


    public static final String NAME_PREFIX = "UIPro";
    public static final String NAME_SUFFIX = ".xlog";
    public static final String LOGGER_NAME = "base_log";
    public static final String LOGS_DIR = "logs";
    private static final int MAX_LOG_SIZE = 1024 * 1024;
    private static final int MAX_LOG_NUMS = 8;
    private static File LOG_HOME;
    private static LogHelper sInstance = new LogHelper();
    private Logger mLogger = null;
    private FileHandler mFileHandler = null;
    /**
     * Base time in milliseconds for the elapsed column; while it is 0, OpLogFormatter uses the
     * shorter record-time layout instead.
     */
    public long startUplive = 0;
    /**
     * Created lazily on the first format() call and reused after that.
     */
    private static SimpleDateFormat LOG_TIME;
    /**
     * Holds messages logged before the logger exists; it is guarded by this instance's monitor and
     * drained by runPendingList().
     */
    private ArrayList<String> pendingList = new ArrayList<>();

    public static class OpLogFormatter extends SimpleFormatter {

        @Override
        public synchronized String format(LogRecord r) {
            if (LOG_TIME == null) {
                LOG_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            }

            // With no start time set, the line shows the record's own millis and its formatted
            // date, and any attached exception is not printed.
            if (getInstance().startUplive == 0) {
                return String.format("%s | %s : %s\n", r.getMillis() + "",
                        LOG_TIME.format(new Date(r.getMillis())),
                        r.getMessage());
            }

            Throwable t = r.getThrown();
            // Once startUplive is set, the leading timestamp is the formatting time, not the
            // record time, and the bracketed middle field is the elapsed time since startUplive;
            // for example, startUplive 1000 and record millis 3500 print 2500.
            long time = System.currentTimeMillis();
            if (t == null) {
                return String.format("%s [%s] [%s]: %s\n",
                        time + "" ,
                        LOG_TIME.format(new Date(time)),
                        (r.getMillis() - getInstance().startUplive) + "" ,
                        r.getMessage());
            } else {
                return String.format("%s [%s] [%s]: %s\n%s\n",
                        time + "",
                        LOG_TIME.format(new Date(time)),
                        (r.getMillis() - getInstance().startUplive) + "",
                        r.getMessage(),
                        t.toString());
            }

        }

    }

    private LogHelper() {
    }

    public void init() {
        WriteLogThreadPool.executeOnFullTaskExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    // Setup is skipped if a logger already exists; if ensureEnvrionment() returns
                    // early or fails, mLogger stays null and the pending list is kept for a later
                    // attempt.
                    if (mLogger == null) {
                        ensureEnvrionment();
                        if (mLogger != null) {
                            runPendingList();
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }
    private synchronized void addToPendingList(String log) {
        // Empty messages are dropped, and no more are accepted once the list holds more than 500
        // entries, so at most 501 are buffered; the enqueue time is appended because the message
        // is written later.
        if (pendingList.size() > 500 || TextUtils.isEmpty(log)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(log);
        sb.append(" currentTimeMillis ");
        sb.append(System.currentTimeMillis());
        pendingList.add(sb.toString());
    }

    private void runPendingList() {
        synchronized (this) {
            if (mLogger != null) {
                if (pendingList.isEmpty()) {
                    return;
                }

                StringBuilder sb = new StringBuilder();
                sb.append("runPendingList: ");
                sb.append(pendingList.size());

                // Replays buffered messages in arrival order, under the same lock that
                // addToPendingList uses, then clears them so they are not written twice.
                for (String log : pendingList) {
                    mLogger.info(log);
                }
                pendingList.clear();
            }
        }
    }

    public static File getLogHome() {
        if (LOG_HOME == null) {

            // Computed once and cached as the save path plus the logs subdirectory, so a later
            // change in storage state does not move the log directory.
            LOG_HOME = new File(LogHelper.getLogFileTempPath(), LogHelper.LOGS_DIR);
        }
        return LOG_HOME;
    }
    public static String getFileSavePath() {
        Context context = ApplicationDelegate.getContext();
        if (context == null) {
            return null;
        }

        String folderPath = null;

        boolean isMounted = false;
        String mediaState = Environment.getExternalStorageState();
        // Compares against the mounted media state string; any other state skips external storage.
        if (mediaState.equals("mounted")) {
            isMounted = true;
        }

        if (isMounted) {
            File prefFilesRootDir = getExternalFilesRootDir();
            if (prefFilesRootDir != null) {
                if (!prefFilesRootDir.exists()) {
                    prefFilesRootDir.mkdirs();
                }

                folderPath = addSlash(prefFilesRootDir.getPath());
            }
            // If the directory still does not exist after mkdir, the code falls back to the app's
            // internal data directory.
            if (folderPath != null) {
                File folder = new File(folderPath);
                folder.mkdir();
                if (!folder.exists()) {
                    folderPath = null;
                }
            }
        }

        if (folderPath == null) {
            folderPath = addSlash(context.getApplicationInfo().dataDir);
        }

        return folderPath;
    }

    /**
     * Ensures a trailing separator: "/a/b" becomes "/a/b/", an already terminated path is returned
     * unchanged, and null or empty input yields just the separator.
     */
    private static String addSlash(String originalString) {
        if (TextUtils.isEmpty(originalString)) {
            return File.separator;
        }

        if (originalString.charAt(originalString.length() - 1)
                != File.separatorChar) {
            return originalString + File.separatorChar;
        }
        return originalString;
    }

    /**
     * Returns null instead of throwing when the context is missing or the platform call fails with
     * one of the caught exceptions.
     */
    private static File getExternalFilesRootDir() {
        File dataDir = null;
        try {
            Context context = ApplicationDelegate.getContext();
            dataDir = context.getExternalFilesDir(null);
        } catch (NullPointerException nullPointerException) {
        } catch (SecurityException securityException) {
        } catch (ArrayIndexOutOfBoundsException exception) {
        }

        return dataDir;
    }

    public static String getLogFileTempPath() {
        String fileSavePath = getFileSavePath();
        // The cache directory is used only when getFileSavePath() yields null or empty, and unlike
        // the save path it has no trailing separator.
        if (!TextUtils.isEmpty(fileSavePath)) {
            return fileSavePath;
        }

        Context context = ApplicationDelegate.getContext();
        File file = context.getCacheDir();
        if (file != null) {
            return file.getAbsolutePath();
        }

        return null;
    }

    public static synchronized LogHelper getInstance() {
        return sInstance;
    }

    private synchronized void ensureEnvrionment() {
        // The file logger is set up only when RuntimeCheck.isMainProcess() is true; otherwise
        // mLogger stays null and messages remain in the pending list.
        if (!RuntimeCheck.isMainProcess()) {
            return;
        }
        if (mLogger != null) {
            return;
        }

        try {
            if (!getLogHome().exists()) {
                if (getLogHome().mkdirs()) {
                    System.err.println("CM LOG");
                }
            }

            OpLogFormatter lf = new OpLogFormatter();
            // %g is replaced by the rotation generation, giving UIPro0.xlog through UIPro7.xlog;
            // each file is capped at 1 MB and existing files are appended to.
            mFileHandler = new FileHandler(getLogHome().getAbsolutePath() + "/" + NAME_PREFIX + "%g" + NAME_SUFFIX, MAX_LOG_SIZE, MAX_LOG_NUMS, true);
            mFileHandler.setLevel(Level.ALL);
            mFileHandler.setFormatter(lf);
            // Logger.getLogger returns the shared named logger for the process, so this handler
            // stays attached to it until close() removes it.
            mLogger = Logger.getLogger(LOGGER_NAME);
            mLogger.addHandler(mFileHandler);
        } catch (Exception e) {
            // Any setup failure leaves both fields null, so log() keeps buffering instead of
            // writing.
            mLogger = null;
            mFileHandler = null;
        }
    }

    public synchronized void close() {
        if (mFileHandler != null) {
            // Both fields are cleared together, so later log() calls buffer again until init()
            // builds a new handler.
            mLogger.removeHandler(mFileHandler);
            mFileHandler.close();
            mFileHandler = null;
            mLogger = null;
        }
    }

    public synchronized void flush() {
        if (mFileHandler != null) {
            mFileHandler.flush();
        }
    }

    public static void u(String tag, String message) {
        getInstance().log("[" + tag + "][U]/ " + message);
    }

    public static void d(String tag, String message) {
        getInstance().log("[" + tag + "][D]/ " + message);
    }

    /**
     * Produces the same output format as d().
     */
    public static void fd(String tag, String message) {
        getInstance().log("[" + tag + "][D]/ " + message);
    }
    public static void x(String tag, String message) {
        getInstance().log("[" + tag + "]/ " + message);
    }

    private void log(String message) {
        WriteLogThreadPool.executeOnFullTaskExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    // Messages are buffered while no logger exists and written directly otherwise;
                    // any exception is swallowed so logging never reaches the caller.
                    if (mLogger == null) {
                        addToPendingList(message);
                    }
                    if (mLogger != null) {
                        mLogger.info(message);
                    }
                } catch (Exception e) {
                    // do nothing.
                }
            }
        });
    }
}
