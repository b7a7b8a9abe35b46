/*
 * Holds a lazily created singleton whose crashCallback saves details of crashes on specific
 * threads. The callback acts only when the thread name contains one of two fixed markers. It then
 * reports the exception through Commons.reportNetworkError, writes the stack trace into a fixed
 * file under the storage directory's crash/temp folder, sets report_name to true in a dedicated
 * preferences store and to false in preferences, and finally pauses for 600 ms.
 */
package com.cmcm;

import android.content.Context;
import android.util.Log;

import com.alterel.base.crash.MyCrashHandler;
import com.cm.common.sp.SharedPreferencesStore;
import com.cmcm.live.utils.Commons;
import com.cmcm.util.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ExceptionHandlerMangaer {
	public static ExceptionHandlerMangaer instance;

	/**
	 * Taken from BloodEyeApplication.getInstance() when the singleton is constructed.
	 */
	public Context context = BloodEyeApplication.getInstance();
	public SharedPreferencesStore preferences;

	public MyCrashHandler.IHandlerCrashCallBack crashCallback = (threadname, ex) -> {
		if (threadname == null || (!threadname.contains("1785576886") && !threadname.contains("1708917054")))
			return;

			Commons.reportNetworkError(threadname, false, 0, 0, 0,  new Exception(ex), null);
			// The directory is created first so the FileWriter below can open the file; each write
			// replaces any earlier trace in that file.
			File mParentDir = new File(com.cm.crash.Commons.getStorageDir() + "crash/temp");
			if (!mParentDir.exists()) {
				mParentDir.mkdirs();
			}
			File mCrashFile = new File(com.cm.crash.Commons.getStorageDir() + "crash/temp", "1785576886");
			FileWriter mFileWriter = null;
			try {
				mFileWriter = new FileWriter(mCrashFile);
				mFileWriter.write(Log.getStackTraceString(ex));
				mFileWriter.flush();
				SharedPreferencesStore.getInstance(context, "exception_1785576886").sharedPreferences.edit().putBoolean("report_name", true).apply();
				preferences.putBoolean("report_name", false);
				LogUtils.log();

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mFileWriter != null) {
					try {
						mFileWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				// An interruption during the 600 ms pause is ignored.
				Thread.sleep(600);
			} catch (Exception e) {
			}

	};


	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ExceptionHandlerMangaer getInstance() {
		if (instance == null) {
			instance = new ExceptionHandlerMangaer();
		}
		return instance;
	}

	private ExceptionHandlerMangaer() {
	}


}
