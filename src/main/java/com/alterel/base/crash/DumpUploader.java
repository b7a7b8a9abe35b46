/*
 * Zips and uploads crash, minidump, ANR and ANR-log files found through MyCrashHandler, one
 * archive per group. uploadDumps is the entry point: it refuses to start a second run while one is
 * active, requires both a network and Wi-Fi, then on a background thread lists each group's files
 * and applies a rate limit kept through the dependence's bug-feed count and time. Each non-empty
 * group goes to uploadZippedFiles with a URL base from ConflictCommons, in the plain or alt
 * variant chosen by CrashReportService.isAltMode(). The handler's onUploaded is called only for
 * groups whose upload reports success.
 */
package com.alterel.base.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.alterel.base.crash.util.compress.ZipHelper;
import com.cm.crash.UploadFile;
import com.alterel.base.crash.util.system.ConflictCommons;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DumpUploader
{
  private static final String anrSuffixAlt;
  private static final String anrSuffixPlain;
  private static final String crashSuffixAlt;
  private static final String crashSuffixPlain;
  private static final String dataAnrSuffixAlt;
  private static final String dataAnrSuffixPlain;
  private static DumpUploader instance = null;
  private static final String mdSuffixAlt;
  private static final String mdSuffixPlain;
  /**
   * uploadLock guards uploading, which stays true from the moment a run is claimed until the
   * worker thread finishes or the connectivity check fails.
   */
  private Object uploadLock = new Object();
  private Boolean uploading = Boolean.valueOf(false);
  
  /**
   * Both the plain and alt URL bases are computed once at class load, so choosing one at upload
   * time is only a field read.
   */
  static
  {
    crashSuffixPlain = ConflictCommons.getCrashSuffix(false);
    mdSuffixPlain = ConflictCommons.getMdSuffix(false);
    anrSuffixPlain = ConflictCommons.getAnrSuffix(false);
    dataAnrSuffixPlain = ConflictCommons.getDataAnrSuffix(false);
    crashSuffixAlt = ConflictCommons.getCrashSuffix(true);
    mdSuffixAlt = ConflictCommons.getMdSuffix(true);
    anrSuffixAlt = ConflictCommons.getAnrSuffix(true);
    dataAnrSuffixAlt = ConflictCommons.getDataAnrSuffix(true);
  }
  
  private DumpUploader() {}
  
  /**
   * Lazily creates the single instance; synchronized so that concurrent first calls cannot create
   * two.
   */
  public static synchronized DumpUploader getInstance()
  {
    if (instance == null) {
      instance = new DumpUploader();
    }
    return instance;
  }
  
  /**
   * Returns false for a null context, and also when getActiveNetworkInfo throws, since networkInfo
   * then stays null.
   */
  private static boolean isNetworkConnected(Context context)
  {
    if (context == null) {
      return false;
    }
    ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
    NetworkInfo networkInfo = null;
    try
    {
      networkInfo = connectivityManager.getActiveNetworkInfo();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return (networkInfo != null) && (networkInfo.isConnected());
  }
  
  /**
   * Wi-Fi counts as connected only when it is enabled and the connection info reports a nonzero IP
   * address; an exception from either call yields false.
   */
  private static boolean isWifiConnected(Context context)
  {
    if (context == null) {
      return false;
    }
    MyCrashHandler.getDependence();
    WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
    WifiInfo wifiInfo = null;
    try
    {
      wifiInfo = wifiManager.getConnectionInfo();
    }
    catch (Exception ignored) {}
    int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
    try
    {
      if ((wifiManager.isWifiEnabled()) && (ipAddress != 0)) {
        return true;
      }
    }
    catch (Exception ignored) {}
    return false;
  }
  
  /**
   * Builds the upload URL as url + "&dks=" + the name fragments joined by '-', e.g. crash_123.txt
   * and crash_456.txt give url&dks=123-456. The start+1<end test skips names without '_' before
   * '.' or with an empty fragment.
   */
  static void uploadZippedFiles(File[] files, String dir, String url)
  {
    if ((files == null) || (files.length == 0)) {
      return;
    }
    StringBuilder query = new StringBuilder(url);
    query.append("&dks=");
    // Each file contributes the part of its name between the last '_' and the last '.'
    for (File file : files)
    {
      String name = file.getName();
      int start = name.lastIndexOf("_");
      int end = name.lastIndexOf(".");
      if ((start >= 0) && (start + 1 < end) && (end <= name.length()))
      {
        query.append(name.substring(start + 1, end));
        query.append("-");
      }
    }
    // Drops the last character: normally the trailing '-', but if no name matched it removes the
    // '=' of "&dks=".
    query.delete(-1 + query.length(), query.length());
    String uploadUrl = query.toString();
    // The archive goes into the group's own directory as crash.zip, e.g. "/data/dumps" becomes
    // "/data/dumps/crash.zip"; an empty dir becomes the root separator, and a null dir uploads
    // nothing.
    if (dir != null)
    {
      StringBuilder zipPath = new StringBuilder();
      if ((dir != null) && (dir.length() > 0))
      {
        if (dir.charAt(-1 + dir.length()) != File.separatorChar) {
          dir = dir + File.separatorChar;
        }
      }
      else
      {
        dir = File.separator;
      }
      dir = zipPath.append(dir).append("crash.zip").toString();
    }
    if (dir != null)
    {
      File zipFile = new File(dir);
      zipFile.delete();
      if (ZipHelper.compressFiles(files, zipFile))
      {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        BaseDependence dependence = MyCrashHandler.getDependence();
        MyCrashHandler.getDependence();
        // The remote name is "mobileduba___", the crash tag, "___" and a yyyyMMdd_HHmmss timestamp
        // plus ".zip"; files are reported as uploaded only when uploadFile returns true.
        if (UploadFile.uploadFile("mobileduba___" + dependence.getCrashTag() + "___" + timestamp + ".zip", uploadUrl, zipFile, null)) {
          MyCrashHandler.getInstance().onUploaded(files);
        }
      }
      zipFile.delete();
    }
  }
  
  /**
   * The check and set of uploading happen under one lock, so a call made while a run is active
   * returns at once and does nothing.
   */
  public final void uploadDumps()
  {
    synchronized (this.uploadLock)
    {
      if (this.uploading.booleanValue()) {
        return;
      }
      this.uploading = Boolean.valueOf(true);
    }
    // Without both an active network and Wi-Fi no thread starts, and the flag is released at the
    // end of the method instead.
    if ((isNetworkConnected(MyCrashHandler.getDependence().getContext().getApplicationContext())) && (isWifiConnected(MyCrashHandler.getDependence().getContext().getApplicationContext())))
    {
      new Thread("DumpUpload")
      {
        @Override
        public final void run()
        {
          try
          {
            MyCrashHandler handler = MyCrashHandler.getInstance();
            MyCrashHandler.getInstance();
            File[] crashFiles = handler.listFilesWithPrefix(MyCrashHandler.getDumpDir(), "crash_");
            File[] mdFiles = MyCrashHandler.getInstance().listFilesWithPrefix(MyCrashHandler.getMiniDumpDir(), "md_");
            File[] anrFiles = MyCrashHandler.getInstance().listFilesWithPrefix(MyCrashHandler.getAnrDir(), "anr_");
            File[] dataAnrFiles = MyCrashHandler.getInstance().listFilesWithPrefix(MyCrashHandler.getAnrLogsDir(), "data_app_anr");
            if (((crashFiles != null) && (crashFiles.length != 0)) || ((mdFiles != null) && (mdFiles.length != 0))
                || ((anrFiles != null) && (anrFiles.length != 0)) || ((dataAnrFiles != null) && (dataAnrFiles.length != 0)))
            {
              int uploadCount = MyCrashHandler.getDependence().getLastBugFeedCount();
              long lastUploadTime = MyCrashHandler.getDependence().getLastBugFeedTime();
              long now = System.currentTimeMillis();
              // Up to three uploads at least 30 minutes apart, then a day's pause
              boolean shouldUpload = true;
              // Example: with a count of 3 and the last upload 10 hours ago nothing is sent; after
              // 25 hours the count resets to 1 and the upload goes ahead; with a count of 1 and 40
              // minutes elapsed the count becomes 2.
              if (uploadCount >= 3)
              {
                if (now - lastUploadTime >= 86400000L) {
                  MyCrashHandler.getDependence().setLastBugFeedCount(1);
                } else {
                  shouldUpload = false;
                }
              }
              else if (now - lastUploadTime >= 1800000L) {
                MyCrashHandler.getDependence().setLastBugFeedCount(uploadCount + 1);
              } else {
                shouldUpload = false;
              }
              if (shouldUpload)
              {
                // The time is stored before any upload, so a failed upload still uses up a slot in
                // the limit.
                MyCrashHandler.getDependence().setLastBugFeedTime(now);
                if ((crashFiles != null) && (crashFiles.length != 0))
                {
                  MyCrashHandler.getInstance();
                  // Each group is zipped in its own directory, so the four groups never share one
                  // crash.zip file.
                  DumpUploader.uploadZippedFiles(crashFiles, MyCrashHandler.getDumpDir(),
                      CrashReportService.isAltMode() ? DumpUploader.crashSuffixAlt : DumpUploader.crashSuffixPlain);
                }
                if ((mdFiles != null) && (mdFiles.length != 0)) {
                  DumpUploader.uploadZippedFiles(mdFiles, MyCrashHandler.getMiniDumpDir(),
                      CrashReportService.isAltMode() ? DumpUploader.mdSuffixAlt : DumpUploader.mdSuffixPlain);
                }
                if ((anrFiles != null) && (anrFiles.length != 0)) {
                  DumpUploader.uploadZippedFiles(anrFiles, MyCrashHandler.getAnrDir(),
                      CrashReportService.isAltMode() ? DumpUploader.anrSuffixAlt : DumpUploader.anrSuffixPlain);
                }
                if ((dataAnrFiles != null) && (dataAnrFiles.length != 0)) {
                  DumpUploader.uploadZippedFiles(dataAnrFiles, MyCrashHandler.getAnrLogsDir(),
                      CrashReportService.isAltMode() ? DumpUploader.dataAnrSuffixAlt : DumpUploader.dataAnrSuffixPlain);
                }
              }
            }
          }
          catch (Exception e)
          {
            new StringBuilder("err:").append(Log.getStackTraceString(e));
            return;
          }
          finally
          {
            // Runs on normal completion, on the early return from the catch and on any other
            // throw, so the next uploadDumps call can start a new run.
            synchronized (DumpUploader.this.uploadLock)
            {
              DumpUploader.this.uploading = Boolean.valueOf(false);
            }
          }
        }
      }.start();
      return;
    }
    synchronized (this.uploadLock)
    {
      this.uploading = Boolean.valueOf(false);
      return;
    }
  }
}
