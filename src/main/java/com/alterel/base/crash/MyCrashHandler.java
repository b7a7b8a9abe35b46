/*
 * Catches uncaught exceptions for the whole process and writes a crash text file holding device,
 * memory and build details, the exception chain, and any attached logcat lines or all-thread stack
 * dump. It then decides whether to report the crash and how the process ends. uncaughtException
 * drives the flow: it traces the crash to OpLog, gathers the extra logs and calls writeCrashLog,
 * which computes dumpKey, writes the dump file and may send a direct report. It then copies that
 * text to the temp directory and, unless the debug bit is set, sends dumpkey queries and starts
 * DumpUploader. The static fields are shared state, and setDependence must run first, because
 * getInstance and the constructor throw until dependence is set and every path reads
 * dependence.getRootDir(). writeAnrLog reuses the same device header for ANR files.
 */
package com.alterel.base.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.http.check.HostDefine;
import com.alterel.base.crash.util.debug.OpLog;
import com.alterel.base.crash.util.hash.GetPkgSignatureHash;
import com.alterel.base.crash.util.io.StorageInfo;
import com.alterel.base.crash.util.io.StorageInfoUtils;
import com.alterel.base.crash.util.system.ConflictCommons;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

/**
 * Installed as the thread-wide uncaught exception handler; writes a crash file, optionally reports
 * it, then either passes the crash to defaultHandler or exits the process.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	/** This project's own checksum salt for the crash reports that the server stand-in takes. */
	static final String CALC_SALT = "stubCrashSalt";

	public static boolean enabled = false;
	
    /**
     * Goes into every crash, ANR and temp file name, and is sent as proc_ver in both kinds of
     * report.
     */
    public static String appTag;
	public static String codeMe;
	public static String country = "";
	public static String channel;
	/**
	 * Bit value 2 marks a debug build: getDeviceInfo prints it as debug=true, and
	 * uncaughtException then skips the dumpkey queries and the dump upload.
	 */
	public static int appFlags;
	/**
	 * Subtracted from the current time to print runtime= in the device header, so it is expected
	 * in epoch milliseconds.
	 */
	public static long startTime;
	/** Set by the start-up task once the handler's state below has been filled in. */
	public static boolean initialized;
	public static String versionName;
	public static String crashVersionName;
	public static String productCode;
	
	/**
	 * Supplies the root directory, context and product details used throughout; must be set
	 * through setDependence before getInstance, or the constructor throws.
	 */
	public static BaseDependence dependence;
	/**
	 * Invoked at the end of writeCrashLog with the final dumpKey, whether or not the crash file
	 * was written.
	 */
	public IHandlerCrashCallBack callBack;
    /**
     * When false, uncaughtException skips the OpLog trace and the two dumpkey queries, and it
     * neither forwards the crash nor kills the process; the crash file, the temp copy, any direct
     * report and the dump upload still happen.
     */
    public boolean reportEnabled = true;

    /**
     * Static bridge so that code in this package holding a handler can write an ANR log through
     * the private writeAnrLog.
     */
    static String writeHandlerAnrLog(MyCrashHandler handler, String logContent, long timeStamp) {
        return handler.writeAnrLog(logContent, timeStamp);
    }

    /**
     * These directory paths are joined by plain string concatenation, so getRootDir() is expected
     * to end with a separator.
     */
    static String getMiniDumpDir () {
        return dependence.getRootDir() + "minidump/";
    }

    static String getAnrDir () {
        return dependence.getRootDir() + "anr/";
    }

    static String getAnrLogsDir () {
        return dependence.getRootDir() + "app_anrlogs/";
    }

    /** The directory OpLog writes its logs to. */
    static String getLogDir () {
        // Uses the File constructor, so unlike the other directories this works with or without a
        // trailing separator, and the result has none.
        return new File(dependence.getRootDir(), "logs").getAbsolutePath();
    }
    
    static String getDumpDir () {
    	// The path is computed once and cached; a later setDependence with a different root does
    	// not change it.
    	if (!dumpDirReady) {
    		cachedDirPath = dependence.getRootDir() + "dump/";
    		dumpDirReady = true;
    	}
    	return cachedDirPath;
    }
    
    static String getTempDir () {
    	if (!tempDirReady) {
    		cachedTempDirPath = dependence.getRootDir() + "temp/";
    		tempDirReady = true;
    	}
    	return cachedTempDirPath;
    }
    
    private static MyCrashHandler instance;
    private static String deviceId;
    private static String dumpKey = "0";

    // try to cache path informations
    private static boolean dumpDirReady, tempDirReady;
    private static String cachedDirPath;
    private static String cachedTempDirPath;
    private static String sqliteVersion;
    /**
     * Ten minutes in milliseconds: the minimum gap between two updates of the bug-feed time in
     * uncaughtException.
     */
    private static int minIntervalMillis = 600000;
    
    /**
     * Lazily creates the single handler; if dependence is still null the constructor throws,
     * instance stays null, and the next call tries again.
     */
    public static synchronized MyCrashHandler getInstance() {
    	if(instance == null)
    		instance = new MyCrashHandler();
    	return instance;
    }
    
	/**
	 * The handler to pass a crash on to; uncaughtException forwards to it at the end unless it
	 * kills the process or reporting is off.
	 */
	public static Thread.UncaughtExceptionHandler defaultHandler;
	public static void setDependence(BaseDependence dependenceNew) {
		dependence = dependenceNew;
	}

	public static BaseDependence getDependence() {
		if (dependence == null) {
			throw new RuntimeException(
					"call initCrashHandler(BaseDependence dependence) first !!");
		}
		return dependence;
	}
    
	private MyCrashHandler() {
		if (dependence == null) {
			throw new RuntimeException(
					"call initCrashHandler(BaseDependence dependence) first !!");
		}
	}

    /**
     * Returns the free bytes on the data partition, or 0 when the directory is missing or StatFs
     * fails; the multiplication is done in long, so 1,000,000 blocks × 4096 gives 4,096,000,000
     * without int overflow.
     */
    private static long getAvailableDataBytes() {
        final File path = Environment.getDataDirectory();
        if (path == null || !path.exists()) {
            return 0L;
        }
        final long availableBlocks;
        final int blockSize;
        try {
            final StatFs stat = new StatFs(path.getPath());
            availableBlocks = stat.getAvailableBlocks();
            blockSize = stat.getBlockSize();
        } catch (Exception e) {
            return 0L;
        }
        return availableBlocks * blockSize;
    }
    
    /**
     * Writes the device header, a blank line and logContent to anr_<appTag>_<date>_<timeStamp>.txt
     * and returns that same text, or an empty string if it fails before the header is built. Old
     * anr_ files are pruned to three before the new one is written, so up to four can exist
     * afterwards. Failures are swallowed and never stop the random upload step.
     */
    private String writeAnrLog(final String logContent, final long timeStamp) {
        String content = "";
        FileWriter writer = null;
    	try {
            // delete old anrs so that at most three remain
            deleteOldFiles(listFilesWithPrefix(getAnrDir(), "anr_"));

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timestamp = formatter.format(new Date());
            File dir = new File(getAnrDir());
            if (!dir.exists()) {
                // mkdir creates only the last level, so the root directory must already exist for
                // the file to be written.
                dir.mkdir();
            }
            String name = getAnrDir() + "anr_" + appTag + "_" + timestamp + "_" + timeStamp + ".txt";
            File file = new File(name);
            writer = new FileWriter(file);
            content = getDeviceInfo();

            content += "\n\n";

            content += logContent;
            writer.write(content);
            writer.close();
        } catch (Exception ex) {
            android.util.Log.getStackTraceString(ex);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
        // Run random report
        if (new Random().nextInt(100) < 5) {
            // nextInt(100) yields 0..99, so values 0–4 give about a 5% chance of uploading pending
            // dumps on each ANR.
            DumpUploader.getInstance().uploadDumps();
        }
        return content;
    }
    
    /**
     * Uploaded files are deleted so that they are not sent again.
     */
    final void onUploaded(File[] files) {
        // Deletes each file in turn; a delete that fails is ignored.
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Keeps the three files whose names sort last and deletes the others.
     */
    final void deleteOldFiles(File[] files) {
        // sort by name
        if (files != null && files.length > 3) {
            // Names share a prefix and appTag followed by yyyyMMdd_HHmmss, so lexical order
            // follows time and the last three are the newest.
            Arrays.sort(files, new Comparator() {
                @Override
                public final int compare(final Object f1, final Object f2) {
                    final String v1 = ((File) f1).getName();
                    final String v2 = ((File) f2).getName();
                    return v1.compareTo(v2);
                }
            });
            // remove all but the last three
            int finalIndex = files.length - 3;
            int i;
            // With 5 files, finalIndex is 2, so indices 0 and 1 are deleted and 2–4 are kept; null
            // arrays or arrays of three or fewer are left alone.
            for (i = 0; i < finalIndex; i++) {
                files[i].delete();
            }
        }
    }

    /**
     * Produces total/dalvik/native/other PSS, then the maximum heap in bytes, then the otherStats
     * array read by reflection and joined by commas; if that field cannot be read, the last part
     * is empty and the string ends with '/'.
     */
    private static String getMemoryInfo() {
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        StringBuffer sb = new StringBuffer(128);
        try {
            Field f = info.getClass().getDeclaredField("otherStats");
            f.setAccessible(true);
            int[] otherStats = (int[]) f.get(info);
            if (otherStats != null && otherStats.length > 0) {
                for (int i = 0; i < otherStats.length; i++) {
                    sb.append(otherStats[i]);
                    if (i < otherStats.length - 1) {
                        sb.append(',');
                    }
                }
            }
        } catch (Exception e) {
        }
        return info.getTotalPss() + "/" + info.dalvikPss + "/"
               + info.nativePss + "/" + info.otherPss + "/"
               + Runtime.getRuntime().maxMemory() + "/" + sb.toString();
    }
    
    @SuppressWarnings("deprecation")
    private static int getOpenFdCount() {
        try {
            File dir = new File("/proc/self/fd");
            if (dir.exists()) {
                if (dir.isDirectory()) {
                    return dir.listFiles().length;
                }
            } else {
                return 0;
            }
        } catch (Exception e) {
            // ignore
            return -1;
        }
        return -2;
    }
    
    /**
     * Resolves deviceId once; a failure stores the empty string, so later calls do not retry.
     */
    static void initDeviceId() {
    	  try {
              if(deviceId == null) {
                  deviceId = BaseDependence.getDeviceId(dependence.getContext());
              }
          }
          catch(Exception e) {
              deviceId = "";
          }
    }
    
    /**
     * Caches the SQLite version; any Throwable, including linkage errors, records "-1".
     */
    private static void initSqliteVersion() {
    	if(sqliteVersion == null) {
            try {
                sqliteVersion = dependence.getSqliteVersion();
            }
            catch(Throwable e) {
                sqliteVersion = "-1";
            }
    	}
    }

    /**
     * Returns one key=value per line under a fixed first line; crash and ANR files start with this
     * block. Build properties fall back to "unknown", and the package signature line is added only
     * when getSignatureInfo returns exactly two entries. Exceptions from dependence propagate to
     * the caller.
     */
    public static String getDeviceInfo() {
        Context context = dependence.getContext().getApplicationContext();
        // init sdcard used/total info
        String sdcardInfo = "";
        StorageInfo si = StorageInfoUtils.getStorageInfo();
        if(si != null) {
            // Left empty when storage info is unavailable, otherwise "used/total".
            sdcardInfo = si.used + "/" + si.total;
        }

        initDeviceId();
        initSqliteVersion();
   
        StringBuilder builder = new StringBuilder();
        builder.append("-----infromation----");
        builder.append("\nme=");
        builder.append(appTag);
        builder.append("\ncodeme=");
        builder.append(codeMe);
        builder.append("\nappflags=");
        builder.append(String.valueOf(appFlags));
        builder.append("\ndebug=");
        builder.append(String.valueOf((appFlags & 2) != 0));
        // imei and aid both carry the same deviceId value.
        builder.append("\nimei=");
        builder.append(deviceId);
        builder.append("\naid=");
        builder.append(deviceId);
        builder.append("\nboard=");
        builder.append(SystemProperties.get("ro.product.board", "unknown"));
        builder.append("\nbootloader=");
        builder.append(SystemProperties.get("ro.bootloader", "unknown"));
        builder.append("\nbrand=");
        builder.append(SystemProperties.get("ro.product.brand", "unknown"));
        builder.append("\ncpu_abi=");
        builder.append(SystemProperties.get("ro.product.cpu.abi", "unknown"));
        builder.append("\ncpu_abi2=");
        builder.append(SystemProperties.get("ro.product.cpu.abi2", "unknown"));
        builder.append("\ndevice=");
        builder.append(SystemProperties.get("ro.product.device", "unknown"));
        builder.append("\ndisplay=");
        builder.append(SystemProperties.get("ro.build.display.id", "unknown"));
        builder.append("\nfingerprint=");
        builder.append(SystemProperties.get("ro.build.fingerprint", "unknown"));
        builder.append("\nhardware=");
        builder.append(SystemProperties.get("ro.hardware", "unknown"));
        builder.append("\nhost=");
        builder.append(SystemProperties.get("ro.build.host", "unknown"));
        builder.append("\nid=");
        builder.append(SystemProperties.get("ro.build.id", "unknown"));
        builder.append("\nmanufacturer=");
        builder.append(SystemProperties.get("ro.product.manufacturer",
                "unknown"));
        builder.append("\nmodel=");
        builder.append(SystemProperties.get("ro.product.model", "unknown"));
        builder.append("\nproduct=");
        builder.append(SystemProperties.get("ro.product.name", "unknown"));
        builder.append("\nradio=");
        builder.append(SystemProperties.get("gsm.version.baseband", "unknown"));
        builder.append("\ntags=");
        builder.append(SystemProperties.get("ro.build.tags", "unknown"));
        builder.append("\ntype=");
        builder.append(SystemProperties.get("ro.build.type", "unknown"));
        builder.append("\nuser=");
        builder.append(SystemProperties.get("ro.build.user", "unknown"));
        builder.append("\ncodename=");
        builder.append(SystemProperties.get("ro.build.version.codename",
                "unknown"));
        builder.append("\nincremental=");
        builder.append(SystemProperties.get("ro.build.version.incremental",
                "unknown"));
        builder.append("\nrelease=");
        builder.append(SystemProperties.get("ro.build.version.release",
                "unknown"));
        builder.append("\nsdk=");
        builder.append(SystemProperties.get("ro.build.version.sdk", "unknown"));
        builder.append("\nlanguage=");
        builder.append(Locale.getDefault().getLanguage());
        builder.append("\nchannel=");
        builder.append(channel);
        builder.append("\ncountry=");
        builder.append(country);
        builder.append("\nrom_info=");
        builder.append(dependence.getRomInfo());
        builder.append("\ncalvatra_uid=");
        builder.append(dependence.getUid());
        builder.append("\nactnumber=");
        builder.append(dependence.getStartedActivityCount());
        builder.append("\nforegact=");
        builder.append(dependence.getTopActivityName());
        builder.append("\nactSequence=");
        builder.append(dependence.getActivityCallSequences());
        builder.append("\nmeminfo=");
        builder.append(getMemoryInfo());
        builder.append("\nnativefd=");
        builder.append(getOpenFdCount());
        builder.append("\nruntime=");
        // Milliseconds since startTime; if startTime was never set, this prints the whole epoch
        // time.
        builder.append(System.currentTimeMillis() - startTime);
        builder.append("\nLauncher=");
        builder.append(BaseDependence.getLauncherInfo(context));
        builder.append("\nRoot=");
        builder.append(Integer.toString(0));
        builder.append("\nstorage=");
        builder.append(sdcardInfo);
        builder.append("\nprocname=");
        builder.append(dependence.getProcessName());
        builder.append("\ntimestamp=");
        builder.append(System.currentTimeMillis());
        builder.append("\nmsver=");
        builder.append(Integer.toString(0));
        
        builder.append("\nsqlite_ver=");
        builder.append(sqliteVersion);
    	builder.append("\nprodid=");
    	builder.append(ConflictCommons.prodId);
    	builder.append("\ndexnum=");
    	builder.append(DexPathInfo.dexElementCount + "/" + DexPathInfo.dexFileCount + "/" + DexPathInfo.dexPathCount);
    	String[] _shs = new GetPkgSignatureHash().getSignatureInfo(context.getPackageName());
    	if(_shs != null && _shs.length == 2) {
    		builder.append("\n").append(_shs[1]);
    	}

        return builder.toString();
    }

    /**
     * Reads the last logcat lines, each formatted as '\t{message}\n'.
     */
    private static String readLogcat(String logcatPara) {
        // Runs logcat with the given arguments into a cache file, waits for it, then keeps only
        // the last 301 lines, each formatted as a tab, the line and a newline. Any failure returns
        // what was built so far, usually an empty string.
        StringBuilder builder = new StringBuilder();
        final ArrayList<String> commandLine = new ArrayList<String>();

        try {
            Context context = dependence.getContext().getApplicationContext();
            File cacheDir = context.getCacheDir();
            File cachedLogcat = new File(cacheDir, "logcat_txt.temp");
            // Removed first so that a logcat run that fails cannot leave stale lines to be read.
            if (cachedLogcat.exists()){
                cachedLogcat.delete();
            }

            Process process = null;
            try {
                process = Runtime.getRuntime().exec("logcat " + logcatPara + " -f " + cachedLogcat.getAbsolutePath());
                // The file is read only after the process ends; callers pass -d so that logcat
                // exits after dumping.
                process.waitFor();
                process.destroy();
            } catch (IOException ioex) {

            }

            BufferedReader logcatReader = new BufferedReader(new FileReader(cachedLogcat));
            String logLine = null;
            while ((logLine = logcatReader.readLine()) != null) {
                if (commandLine.size() > 300) {
                    commandLine.remove(0);
                }
                commandLine.add(logLine);
            }

            logcatReader.close();

            cachedLogcat.delete();

            Iterator<String> iterator = commandLine.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                builder.append("\t" + next + "\n");
            }
        } catch (Throwable ex) {
            // NO OP
        }
        return builder.toString();
    }
    
    /**
     * Builds crash_<appTag>_<date>_<dumpKey>.txt in the dump directory and returns the text
     * written, which uncaughtException copies to the temp directory. It prunes old crash files,
     * computes dumpKey ("1000" if that fails), then writes the header, the message, dex details
     * for dex errors, each trace in the cause chain, the dumpkey line and any attached logs. If
     * writing fails or dumpKey matches one fixed value, it also sends a direct report; the
     * callback runs last.
     */
    private String writeCrashLog(Throwable ex, String logcat) {
    	String fileContent = "";
    	boolean success = true;
    	String exceptionTrace = "";
    	// A progress code sent in the direct report: 1 before pruning, 3 after, 7 when dumpKey
    	// could not be computed, with bit 0x40 added when any step threw; a key failure followed
    	// by an IO error gives 7 | 0x40 = 71.
    	int generateFileStatus = 1;
		try {
			MyCrashHandler.getInstance();
			deleteOldFiles(listFilesWithPrefix(MyCrashHandler.getDumpDir(),
					"crash_"));
			generateFileStatus = 3;
			try {
				// dumpKey is static, so the file name, both later reports, the temp file name and
				// the callback all read this value.
				MyCrashHandler.dumpKey = CalcDumpKey.calculate(ex);
			} catch (Exception calExp) {
				MyCrashHandler.dumpKey = "1000";
				generateFileStatus = 7;
			}
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String timestamp = formatter.format(new Date());
			File dir = new File(MyCrashHandler.getDumpDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name takes dumpKey now, so a replacement made below for low-space dex
			// errors appears only in the dumpkey line, not in the name.
			String name = MyCrashHandler.getDumpDir() + "crash_"
					+ MyCrashHandler.appTag + "_" + timestamp + "_"
					+ MyCrashHandler.dumpKey + ".txt";
			File file = new File(name);
			FileWriter writer = new FileWriter(file);
			// write device and sdcard info when crashed
			fileContent = getDeviceInfo();
			// write exception
			fileContent += "\n\n----exception localized message----\n";
			String msg = ex.getLocalizedMessage();
			if (msg != null) {
				fileContent += msg;
			}

			fileContent += "\n\n----exception stack trace----\n";
			if (ProbeCrash.isDexError(ex)) {
				String dexLog = DexPathInfo
						.getDexPathLog(MyCrashHandler.dependence.getContext()
								.getApplicationContext())
						+ "\n";

				fileContent += dexLog;
				long bytesFree = getAvailableDataBytes();
				// 30 MiB is 31,457,280 bytes; below that, a dex error gets a fixed dumpKey.
				if (bytesFree < 30 * 1024 * 1024) {
					MyCrashHandler.dumpKey = "65535";
				}

			}

			writer.write(fileContent);
			PrintWriter printWriter = new PrintWriter(writer);
			Throwable newException = ex;
			// Each Throwable's trace goes to the file through printWriter and is also copied into
			// fileContent, so the returned text matches the file; printStackTrace already prints
			// causes, so a cause appears inside its parent's trace and again on its own.
			while (newException != null) {
				newException.printStackTrace(printWriter);

				ByteArrayOutputStream ostr = new ByteArrayOutputStream();
				PrintWriter pw = new PrintWriter(ostr);
				newException.printStackTrace(pw);
				pw.flush();
				fileContent += new String(ostr.toByteArray());
				fileContent += "\n";

				newException = newException.getCause();
			}
			writer.write("-----dumpkey----");
			fileContent += "-----dumpkey----";
			writer.write("\n" + "dumpkey=" + MyCrashHandler.dumpKey + "\n\n");
			fileContent += "\n" + "dumpkey=" + MyCrashHandler.dumpKey + "\n\n";
			if (!TextUtils.isEmpty(logcat)) {
				// write logcat
				StringBuilder writecat = new StringBuilder();
				writecat.append("\n\n----attachinfo----\n");
				writecat.append(logcat);
				fileContent += writecat.toString();
				writer.write(writecat.toString());
			}
			printWriter.close();
			writer.close();
			

		}

		catch (Exception e) {
			success = false;
			e.printStackTrace();
			generateFileStatus |= 0x40;
			exceptionTrace = Log.getStackTraceString(e);
		}
		// The direct report carries the crashed exception's trace, a fresh device header,
		// generateFileStatus and the trace of any write failure.
		if (!success || "1304663739".equals(dumpKey)) {
			StringBuilder builder11 = new StringBuilder();
			builder11.append(Log.getStackTraceString(ex));
			builder11.append("\n\n");
			builder11.append(getDeviceInfo());
			builder11.append("\n\n");
			builder11.append(" generateFileStatus = ");
			builder11.append(generateFileStatus);
			builder11.append("\n\n");
			builder11.append(exceptionTrace);
			String crashstacjvalue = builder11.toString();
			String dmpKey = dumpKey;
			String prdid = dependence.getProductId();
			String pkgname = BaseDependence.getPackageName(MyCrashHandler.dependence
					.getContext().getApplicationContext());
			String mdl_ver = String.valueOf(Build.VERSION.SDK_INT);
			String proc_name = dependence.getProcessName();
			String proc_ver = appTag;
			String uuid = deviceId;
			String productVer = dependence.getCrashVersion();
			initDeviceId();
			StringBuilder urlbuilder = new StringBuilder();
			urlbuilder.append(HostDefine.replaceHost("https://ldc.crashreport.example/dumpv1"));
			urlbuilder.append("?ver=");
			urlbuilder.append("1.6");
			urlbuilder.append("&upflag=");
			urlbuilder.append("0");
			urlbuilder.append("&dumpkey=");
			urlbuilder.append(dmpKey);
			urlbuilder.append("&prod_id=");
			urlbuilder.append(prdid);
			urlbuilder.append("&pkg_name=");
			urlbuilder.append(pkgname);
			urlbuilder.append("&f=");
			urlbuilder.append(dmpKey);
			urlbuilder.append("&mdl_ver=");
			urlbuilder.append(mdl_ver);
			urlbuilder.append("&proc_name=");
			urlbuilder.append(proc_name);
			urlbuilder.append("&proc_ver=");
			urlbuilder.append(proc_ver);
			urlbuilder.append("&uuid=");
			urlbuilder.append(uuid);
			urlbuilder.append("&product_ver=");
			urlbuilder.append(productVer);
			String url = urlbuilder.toString();
			// The checksum is the CRC32 of the full query with "&calc=" and CALC_SALT appended;
			// only the decimal CRC is added to the sent URL, so the receiver must rebuild the
			// salted string the same way to check it.
			url += "&calc=" + CALC_SALT;
			CRC32 crc32 = new CRC32();
			crc32.update(url.getBytes());
			String calc = Long.toString(crc32.getValue());
			urlbuilder.append("&calc=");
			urlbuilder.append(calc);
			String newurl = urlbuilder.toString();
			CrashReportService.sendReport(newurl, crashstacjvalue);
		}

		// Runs on every path, including after a failed write, with whatever dumpKey ended up as.
		if (callBack != null) {
			callBack.onCrash(MyCrashHandler.dumpKey, ex);
		}
    	return fileContent;
    }

	/**
	 * Writes the content to <date>_<prefix>_<appTag>_<dumpKey>.txt in the temp directory after
	 * pruning; IO errors are printed and otherwise ignored.
	 */
	static void writeTempFile(String prefix, String content) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timestamp = formatter.format(new Date());
		File dir = new File(getTempDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(MyCrashHandler.getTempDir() + timestamp + "_"
				+ prefix + "_" + MyCrashHandler.appTag + "_" + MyCrashHandler.dumpKey
				+ ".txt");

		// Runs before the new file exists, so it only sees older files.
		cleanOldFiles(file);
		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write(content);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Deletes at most one file per call, the one with the smallest lastModified, and only when the
	 * directory holds more than ten entries. With 10 or 11 files present, the following write
	 * leaves 11, so the directory stays at about eleven. Always returns 0.
	 */
	private static int cleanOldFiles(File fileNew) {
		File dirFile = fileNew.getParentFile();
		if (dirFile == null)
			return 0;
		if (!dirFile.canWrite())
			return 0;
		File[] fileList = dirFile.listFiles();
		if (fileList.length > 10) {
			File temp = fileList[0];
			long minV = fileList[0].lastModified();
			for (int i = 1; i < fileList.length; ++i) {
				if (fileList[i].lastModified() < minV) {
					minV = fileList[i].lastModified();
					temp = fileList[i];
				}
			}
			temp.delete();
		}
		return 0;
	}

	/**
	 * Returns the matching files in descending name order, or null when the directory is missing
	 * or nothing matches; deleteOldFiles sorts them ascending again before pruning.
	 */
	final File[] listFilesWithPrefix(String parentName, final String prefix) {
		File fileDir = new File(parentName);
		if (!fileDir.exists())
			return null;
		String[] fileNames = fileDir.list(new FilenameFilter() {
			@Override
			public boolean accept(final File dir, final String name) {
				return name.startsWith(prefix);
			}
		});
		if (fileNames == null || fileNames.length == 0) {
			return null;
		}
		// sort by descending name
		Arrays.sort(fileNames, new Comparator() {
			@Override
			public final int compare(final Object f1, final Object f2) {
				final String v1 = (String) f1;
				final String v2 = (String) f2;
				return v2.compareTo(v1);
			}
		});
		final File fileList[] = new File[fileNames.length];
		for (int i = 0; i < fileNames.length; i++) {
			// ensureTrailingSeparator lets parentName be given with or without a final separator.
			fileList[i] = new File(ensureTrailingSeparator(parentName)
					+ fileNames[i]);
		}
		return fileList;
	}

    /**
     * Appends the separator when missing; null or empty input yields the bare separator, i.e. the
     * filesystem root.
     */
    private static String ensureTrailingSeparator(String s) {
        if (s != null && s.length() > 0) {
            if (s.charAt(s.length() - 1) != File.separatorChar) {
                return s + File.separatorChar;
            }
        } else {
            return File.separator;
        }
        return s;
    }
    
	/**
	 * Builds the query like the direct report, but sends the package as mdl_file_name and leaves
	 * out f. It adds the same salted CRC32 calc and passes the URL to
	 * CrashReportService.sendRequest, with no body.
	 */
	private static void sendDumpReport(String baseUrl, String dumpFile,
			String prdid, String pkgname, String mdl_ver, String proc_name,
			String proc_ver, String devid, String globalVer) {
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("?ver=");
		builder.append("1.6");
		builder.append("&upflag=");
		builder.append("0");
		builder.append("&dumpkey=");
		builder.append(dumpFile);
		builder.append("&prod_id=");
		builder.append(prdid);
		builder.append("&mdl_file_name=");
		builder.append(pkgname);
		builder.append("&mdl_ver=");
		builder.append(mdl_ver);
		builder.append("&proc_name=");
		builder.append(proc_name);
		builder.append("&proc_ver=");
		builder.append(proc_ver);
		builder.append("&uuid=");
		builder.append(devid);
		builder.append("&product_ver=");
		builder.append(globalVer);
		String _url = builder.toString();

		_url += "&calc=" + CALC_SALT;
		CRC32 _crc32 = new CRC32();
		_crc32.update(_url.getBytes());
		long _crcValue = _crc32.getValue();
		String _calc = Long.toString(_crcValue);
		builder.append("&calc=");
		builder.append(_calc);
		CrashReportService.sendRequest(builder.toString());

	}

    /**
     * Logs a begin marker with the thread, message and key, then each Throwable in the cause
     * chain, to the UNEXC OpLog. The key is computed locally and never stored in the static
     * dumpKey. Every failure is swallowed, and the end marker is written even if tracing threw.
     */
    private void logUncaughtException(Thread thread, Throwable throwable) {
        if(thread == null || throwable == null) {
            return;
        }

        if (!reportEnabled) {
            return;
        }
        
        String key = "1000";
        try {
            try {
                key = CalcDumpKey.calculate(throwable);
            }
            catch(Exception ex) {}
            OpLog.log("UNEXC", "===== uncaughtException.TraceBegin:" + thread.toString() + " Msg:" + throwable.getMessage() +" DumpKey:" + key + "=====");
            Throwable ex = throwable;
            while (ex != null) {
                ByteArrayOutputStream ostr = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(ostr);
                ex.printStackTrace(pw);
                pw.flush();
                OpLog.log("UNEXC", new String(ostr.toByteArray()));
                ex = ex.getCause();
            }
        }
        catch (Throwable t) {
        }
        OpLog.log("UNEXC", "===== uncaughtException.TraceEnd:" + thread.toString() + " =====");
    }
    
	@Override
	public void uncaughtException(Thread thread, final Throwable ex) {

		new StringBuilder().append("crash!! ").append(dependence.getProductId());
		logUncaughtException(thread, ex);
		// update exception time
        long nowTime = System.currentTimeMillis();
        dependence.recordCrashTime(nowTime);

		String logcat = null;
        try {
            // Attaches either a dump of all thread stacks or the last main and system logcat
            // lines; otherwise logcat stays null and no attachinfo section is written. Errors here
            // are ignored so that the crash file is still written.
            if (ProbeCrash.needThreadDump(ex)) {
                Map<Thread, StackTraceElement[]> stackTraces = Thread
                        .getAllStackTraces();
                StringBuilder sb = new StringBuilder();
                sb.append(logcat).append("\n");

                for (Map.Entry<Thread, StackTraceElement[]> entry : stackTraces
                        .entrySet()) {

                    Thread thd = entry.getKey();
                    sb.append(thd.toString()).append("\n");
                    StackTraceElement[] stes = entry.getValue();
                    for (StackTraceElement s : stes) {
                        sb.append("\t").append(s.toString()).append("\n");
                    }
                }
                logcat = sb.toString();
            } else if (ProbeCrash.needLogcat(ex)) {
                // Reading logs needs READ_LOGS; without it, a fixed placeholder text is attached
                // instead.
                if (dependence.getContext().getApplicationContext()
                        .checkCallingOrSelfPermission(
                                "android.permission.READ_LOGS") == PackageManager.PERMISSION_GRANTED) {
                    logcat = "****** MAIN LOG ******\n"
                            + readLogcat("-d -v threadtime -b main -t 600")
                            + "\n\n****** SYSTEM LOG ******"
                            + readLogcat("-d -v threadtime -b system -t 600");
                } else {
                    logcat = " UNABLE READ LOGCAT MESSAGE ";
                }
            }
        } catch (Throwable th) {
        }
		 
        boolean repoted = (appFlags & 2) != 0;
        // writeCrashLog sets the static dumpKey that the temp file name and both reports below
        // read, so it must run before them.
        String tmpCont = writeCrashLog(ex, logcat);
        writeTempFile("crash", tmpCont);
		if (!repoted) {
			if (reportEnabled) {
				try {
					
					initDeviceId();
					// Two endpoints receive the same parameters, each with its own salted
					// checksum.
					sendDumpReport(
							HostDefine.replaceHost("https://help.dumpquery.example/dump/publicnet/querydumpkey.php"),
							dumpKey, dependence.getProductId(), BaseDependence
									.getPackageName(dependence.getContext()
											.getApplicationContext()), String
									.valueOf(Build.VERSION.SDK_INT),
							dependence.getProcessName(), appTag, deviceId,
							dependence.getCrashVersion());
					
					sendDumpReport(
							HostDefine.replaceHost("https://sad.crashreport.example/api/index"),
							dumpKey, dependence.getProductId(), BaseDependence
									.getPackageName(dependence.getContext()
											.getApplicationContext()), String
									.valueOf(Build.VERSION.SDK_INT),
							dependence.getProcessName(), appTag, deviceId,
							dependence.getCrashVersion());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs for every non-debug crash, even when reportEnabled is false.
			DumpUploader.getInstance().uploadDumps();
		}

        boolean isOutOfMemory = false;

        if (reportEnabled) {
            // When dumpKey equals one fixed value, the bug-feed step is skipped and the process is
            // killed below instead of passed on.
            boolean dropDump = !TextUtils.isEmpty(dumpKey) && "3992010516".equals(dumpKey);
            if (!dropDump) {
                try {
                    long now = System.currentTimeMillis();
                    // Stores the current time at most once per minIntervalMillis.
                    if (now - dependence.getLastBugFeedTime() > minIntervalMillis) {
                        dependence.getContext().getApplicationContext();
                        dependence.setLastBugFeedTime(now);
                    }
                } catch (Exception e) {
                }
            }
            else {
                isOutOfMemory = true;
            }
        }
		
		
		// With reporting off, neither branch runs, and the method returns without forwarding or
		// killing.
		if (reportEnabled) {
			if (!isOutOfMemory) {
				if (defaultHandler != null && thread != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			} else {
				dependence.killProcess();
			}
		}
	}

	/**
	 * Receives the final dumpKey and the exception once per crash, from writeCrashLog.
	 */
	static public interface IHandlerCrashCallBack {
		public void onCrash(String eventType, Throwable ex);
	}
}
