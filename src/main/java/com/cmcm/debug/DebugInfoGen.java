/*
 * Builds one zip of diagnostics. generate prepares an empty working folder on external storage and
 * can fill it with device info, logcat, ANR data, native dumps and app logs, and with SDK, Zego
 * and COS logs. It then zips the folder to log.zip in the storage dir, replacing any earlier zip,
 * and deletes the working folder. Exceptions are printed and swallowed instead of being passed to
 * the caller.
 */
package com.cmcm.debug;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.Commons;
import com.cm.crash.FileUtils;
import com.cm.crash.LogFileUtils;
import com.cm.crash.PathOperFunc;
import com.cm.http.check.HostCheckModule;
import com.ralviria.recordlib.service.util.LogHelper;
import com.calvatra.imutil.CMIMCalvatraClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import com.cmcm.cmim.CMIMSDK;

/**
 * Collects debug information and log files and packs them into a zip file.
 */
public class DebugInfoGen {
	/**
	 * Name of the temporary working folder under the storage dir. It is emptied before each run
	 * and deleted after it.
	 */
	private final static String LOG_FOLDER = "_live_log_";

	public static String getLogZipPath() {
		String path = Commons.getStorageDir();
		// Returns null when no storage dir is available; zipFolder and deleteLogZip then do
		// nothing.
		if (path == null)
			return null;

		return path + "log.zip";
	}

	public static void generateAll() {
		generate(true, true);
	}

	/**
	 * dumpSys adds device state and app logs, and needZipLog adds the SDK, Zego and COS logs.
	 */
	public static void generate(boolean dumpSys, boolean needZipLog) {
		String logPath = null;

		try {
			String dirPath = createLogDir();
			if (dirPath == null)
				return;

			// collect some debug info
			if (dumpSys) {
				collectDebugFiles(dirPath);
			}

			// copy log files
			if (needZipLog) {
				copyLogFiles(dirPath);
			}

			// logPath is assigned only here, so the finally block deletes the working folder only
			// once this point has been reached.
			logPath = getLogDirPath();

			deleteLogZip();
			ZipHelper.zipFolder(logPath, getLogZipPath());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// clear log dir
			if (!TextUtils.isEmpty(logPath)) {
				File file = new File(logPath);
				if (file.exists()) {
					Commons.deleteAll(file);
				}
			}
		}
	}

	private static void deleteLogZip() {
		String logZipPath = getLogZipPath();
		if (TextUtils.isEmpty(logZipPath))
			return;

		File logZip = new File(logZipPath);
		if (!logZip.exists())
			return;

		Commons.deleteContents(logZip);
	}

	/**
	 * Returns null when external storage is not mounted; createLogDir then fails and generate
	 * exits without collecting anything.
	 */
	private static String getLogDirPath() {
		// check if sdcard is mounted
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return null;
		}

		return Commons.getStorageDir() + LOG_FOLDER;
	}

	private static String createLogDir() {
		String logPath = getLogDirPath();
		if (logPath == null)
			return null;

		File logDir = new File(logPath);
		if (!logDir.exists()) {
			logDir.mkdir();
		}
		// If mkdir failed or the path is a plain file, null is returned and generate stops. An
		// existing folder is emptied so that leftovers from an earlier run don't end up in the
		// zip.
		if (logDir.isDirectory()) {
			// Clear dir
			Commons.deleteContents(logDir);
			return logPath;
		}

		return null;
	}

	private static void copyLogFiles(String path) {
		if (path == null)
			return;

		copySdkLogs(path);

		copyZegoLogs(path);

		copyCosLogs(path);
	}

	private static void copyCosLogs(String path) {
		File extDir = ApplicationDelegate.getContext().getExternalFilesDir(null);
		if (extDir == null)
			return;
		String dir = extDir.getAbsolutePath();
		if (!TextUtils.isEmpty(dir) && dir.endsWith("files")) {
			// strip the trailing "/files" and use the sibling "logs" dir
			int end = dir.length() - 1 - 5;
			if (end > 0) {
				extDir = new File(dir.substring(0, end) + "/logs");
			}
		}
		File[] dirs = extDir.listFiles();
		if (dirs == null)
			return;
		for (File cosDir : dirs) {
			File[] files = LogFileUtils.listFilesMatching(cosDir, "[0-9]*.COS.log", 64);
			if (files == null)
				continue;
			File tarDir = new File(FileUtils.appendSeparator(path + "/cos.log"));
			if (!tarDir.exists() || !tarDir.isDirectory()) {
				tarDir.mkdirs();
			}
			for (File file : files) {
				String absPath = file.getAbsolutePath();
				String tarName = absPath.substring(absPath.lastIndexOf("/"));
				// The subfolder-name suffix keeps same-named files from different subfolders
				// apart. For example, 12.COS.log in folder a becomes 12.COS.log_a.
				tarName += "_" + cosDir.getName();
				PathOperFunc.copy(absPath, FileUtils.appendSeparator(path + "/cos.log") + tarName,
						new CopyCallback());
			}
		}
	}

	private static void copyZegoLogs(String path) {
		File file = ApplicationDelegate.getContext().getExternalFilesDir(null);
		File[] files = LogFileUtils.listFilesMatching(file, "zegoavlog[0-9]*.txt", 64);
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				String absPath = files[i].getAbsolutePath();
				String tarName = absPath.substring(absPath.lastIndexOf("/"));
				PathOperFunc.copy(absPath, FileUtils.appendSeparator(path) + tarName,
						new CopyCallback());
			}
		}
	}

	private static void copySdkLogs(String path) {

		File[] qavsdkLogs = SdkLogFileUtils.getLatestQavsdkLogs();
		File[] imsdkLogs = SdkLogFileUtils.getLatestImsdkLogs();

		// hand some files copy
		for (int i = 0; i < qavsdkLogs.length; i++) {
			String name = qavsdkLogs[i].getName();
			String filePath = qavsdkLogs[i].getAbsolutePath();
			// When cutFile returns a file for the 5,000,000-byte limit, that file is copied
			// instead of the original under the name plus ".cut" and deleted afterwards. When it
			// returns null, the original is copied as it is.
			File needCut = LogFileUtils.cutFile(qavsdkLogs[i],
					5000000L);
			if (needCut != null) {
				filePath = needCut.getAbsolutePath();
				name += ".cut";
			}
			PathOperFunc.copy(filePath, FileUtils.appendSeparator(path) + name,
					new CopyCallback());
			if (needCut != null) {
				needCut.delete();
			}
		}

		for (int i = 0; i < imsdkLogs.length; i++) {
			String name = imsdkLogs[i].getName();
			String filePath = imsdkLogs[i].getAbsolutePath();
			// Same cut, copy and delete sequence as for the qavsdk logs above.
			File needCut = LogFileUtils.cutFile(imsdkLogs[i],
					5000000L);
			if (needCut != null) {
				filePath = needCut.getAbsolutePath();
				name += ".cut";
			}
			PathOperFunc.copy(filePath, FileUtils.appendSeparator(path) + name,
					new CopyCallback());
			if (needCut != null) {
				needCut.delete();
			}
		}
	}

	private static void collectDebugFiles(String path) {
		if (path == null)
			return;

		writeDeviceInfo(path);

		dumpLogcat(path);

		copyAnrData(path);

		copyNativeDumps(path);

		copyLiveLog(path);

		copyCmimLog(path);
	}

	private static void writeDeviceInfo(String path) {
		try {
			String filePath = FileUtils.appendSeparator(path) + "device-info.txt";
			File file = new File(filePath);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileWriter out = new FileWriter(file);
			out.write(HostCheckModule.getLogHeader());
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static void dumpLogcat(String dstDir) {
		// add logcat log
		if (ApplicationDelegate.getContext().checkCallingOrSelfPermission(
				Manifest.permission.READ_LOGS) != PackageManager.PERMISSION_GRANTED)
			return;

		try {
			// The process is awaited so logcat.log is complete before zipping runs.
			Runtime.getRuntime().exec(
					"logcat -v threadtime -d" + " " + "-f" + " "
							+ FileUtils.appendSeparator(dstDir) + "logcat.log").waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// Restores the interrupt flag so that callers up the stack can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}

	private static void copyAnrData(String path) {
		PathOperFunc
				.copy("/data/anr", FileUtils.appendSeparator(path) + "data.anr",
						new CopyCallback());
	}

	private static void copyNativeDumps(String path) {
		PathOperFunc.copy(getDumpDirPath(), FileUtils.appendSeparator(path)
				+ "dump", new CopyCallback());

		PathOperFunc.copy(getMiniDumpDirPath(), FileUtils
				.appendSeparator(path) + "minidump", new CopyCallback());
	}

	private static void copyLiveLog(String path) {
		PathOperFunc.copy(LogHelper.getLogHome()
				.getPath(), FileUtils.appendSeparator(path) + "op.log",
				new CopyCallback());
	}

	private static long lastCmimCopyTime;

	private static void copyCmimLog(String path) {
		long curTime = System.currentTimeMillis();
		// lastCmimCopyTime starts at 0, so the first call copies. Any later call within three
		// minutes of the last copy returns without copying, even during a new generate run.
		if (curTime - lastCmimCopyTime <= 3 * 60 * 1000) { // copy at most once
															// every 3 minutes
			return;
		}
		lastCmimCopyTime = curTime;

		String logPath = CMIMSDK.getDataDir();
		if (TextUtils.isEmpty(logPath)) {
			LogHelper.d("CMIM", "cmim log path null");
			return;
		}
		PathOperFunc.copy(logPath,
				FileUtils.appendSeparator(path) + "cmim.log",
				new CopyCallback());
	}

	private static class CopyCallback extends PathOperFunc.ICopyCallback.Stub {
		@Override
		public int getAction() {
			// Every copy made in this class passes this same action code to PathOperFunc.
			return 2;
		}
	}

	private static String getDumpDirPath() {
		StringBuilder retPath = new StringBuilder(Commons.getStorageDir());
		retPath.append("dump/");
		return retPath.toString();
	}

	private static String getMiniDumpDirPath() {
		StringBuilder retPath = new StringBuilder(Commons.getStorageDir());
		retPath.append("minidump/");
		return retPath.toString();
	}

}
