/*
 * Appends tagged operation messages to rotating files under a "logs" folder in the dependence's
 * root directory, using java.util.logging. A lazily created singleton fixes its log folder from
 * the first dependence it sees. Each log call formats the message and checks that external storage
 * is mounted, and the file handler and logger are built on first use. Any failure during setup or
 * writing is swallowed, so callers never get an exception.
 */
package com.alterel.base.crash.util.debug;

import android.os.Environment;

import com.alterel.base.crash.BaseDependence;
import com.alterel.base.crash.MyCrashHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class OpLog {
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static File logDir = null;
    private static OpLog instance = null;
    boolean initFailed = false;
    FileHandler fileHandler = null;
    Logger logger = null;

    public static class OpLogFormatter extends SimpleFormatter {
        @Override
        public synchronized String format(LogRecord record) {
            // Each record becomes one line: the time in the shared date format, then " : ", then
            // the message.
            return String.format("%s : %s\n", OpLog.dateFormat.format(record.getMillis()), record.getMessage());
        }
    }

    private OpLog(BaseDependence dependence) {
        logDir = new File(dependence.getRootDir(), "logs");
    }

    /**
     * Only the first call's dependence is used, and later calls get the same instance whatever
     * they pass.
     */
    private static synchronized OpLog getInstance(BaseDependence dependence) {
        if (instance == null) {
            synchronized (OpLog.class) {
                if (instance == null) {
                    instance = new OpLog(dependence);
                }
            }
        }
        return instance;
    }

    public static void log(String tag, String msg) {
        OpLog instance = getInstance(MyCrashHandler.getDependence());
        // For tag "net" and message "ok" this gives "[net]/ ok".
        String logmsg = String.format("[%s]/ %s", new Object[]{tag, msg});
        // "mounted" is the mounted-storage state, and in any other state the message is dropped.
        if (Environment.getExternalStorageState().equals("mounted")) {
            try {
                instance.initLogger();
                if (instance.logger != null) {
                    instance.logger.info(logmsg);
                }
            } catch (Exception e) {
            }
        }
    }

    private synchronized void initLogger() {
        // Setup runs only while no logger exists and initFailed is false.
        if (!(this.logger != null || this.initFailed)) {
            try {
                if (!logDir.exists() && logDir.mkdirs()) {
                    System.err.println("CM LOG");
                }
                OpLogFormatter formatter = new OpLogFormatter();
                String uniqueTag = MyCrashHandler.getDependence().getCrashTag();
                String loggerName = MyCrashHandler.getDependence().getCrashFilePrefix();
                // The tag names a folder inside logDir, created here if missing. The handler keeps
                // 3 rotating files of up to 512000 bytes each (%g is the index), appending across
                // restarts.
                File tagDir = new File(logDir, uniqueTag);
                if (!tagDir.exists()) {
                    tagDir.mkdirs();
                }
                this.fileHandler = new FileHandler(tagDir.getAbsolutePath() + "/%g.xlog", 512000, 3, true);
                this.fileHandler.setLevel(Level.ALL);
                this.fileHandler.setFormatter(formatter);
                // Logger.getLogger returns the same logger for the same name, so the file handler
                // is attached to that shared named logger.
                this.logger = Logger.getLogger(loggerName);
                this.logger.addHandler(this.fileHandler);
            } catch (Exception e) {
                // On any setup error both fields are cleared and an exception is thrown, which log
                // then swallows.
                this.logger = null;
                this.fileHandler = null;
                throw new IllegalStateException("cm operation logger init faild!");
            }
        }
    }
}
