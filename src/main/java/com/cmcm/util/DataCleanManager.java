/*
 * Records the app's cache, databases, shared_prefs and files directory paths, plus the external
 * cache and files paths when storage is mounted, and deletes file trees under a given path. The
 * constructor needs the BloodEyeApplication instance. DataCleanManagerDeletePathsTask runs
 * deletePath once for each path in its list.
 */
package com.cmcm.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.cm.crash.Env;
import com.cmcm.BloodEyeApplication;

import java.io.File;

public class DataCleanManager {

	public String cacheDir = "";
	private String databasesDir = "";
	private String sharedPrefsDir = "";
	public String filesDir = "";
	public String externalCacheDir = "";
	public String externalFilesDir= "";

	private String[] allDirs;

	public DataCleanManager() {
		Context context = BloodEyeApplication.getInstance().getApplicationContext();
		cacheDir = context.getCacheDir().toString();
		databasesDir = "/data/data/" + Env.getPackageName(context) + "/databases";
		sharedPrefsDir = "/data/data/" + Env.getPackageName(context) + "/shared_prefs";
		filesDir = context.getFilesDir().toString();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			externalCacheDir = context.getExternalCacheDir().toString();
			// The external files path comes from the external cache path with "cache" removed and
			// "files" appended, so .../pkg/cache becomes .../pkg/files. Both external paths stay
			// empty when storage is not mounted.
			externalFilesDir = externalCacheDir.replace("cache","") + "files";
		}
		allDirs = new String[] { cacheDir, databasesDir, sharedPrefsDir, filesDir, externalCacheDir, externalFilesDir };
	}


	public void deletePath(String path) {
		if (TextUtils.isEmpty(path )){
			return;
		}
		// Any exception here, such as a null directory listing, is caught within this call, so
		// only that subtree is abandoned and the caller's loop goes on.
		try{
			File file = new File(path);
			File files[];
			// Works depth first, deleting children before their parent is checked. Directories are
			// emptied but never deleted, because the delete below runs only for non-directories.
			if (file.isDirectory()){
				files = file.listFiles();
				for (int i = 0; i < files.length; i++){
					String url = files[i].getAbsolutePath();
					deletePath(url);
				}
			}
			if (!file.isDirectory()){
				boolean result = file.delete();
				new StringBuilder().append("the file path = ").append(file.getPath().toString()).append(", and the resault = ").append(result);
			} else{
				new StringBuilder().append("the dire path = ").append(file.getPath().toString());
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
