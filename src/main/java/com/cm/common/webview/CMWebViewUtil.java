/*
 * Shared helpers for web view code: URL normalization that builds the preload and stats keys, a
 * main-thread guard, and a background cleanup of Service Worker directories under the app data
 * directory. clearWebViewCache checks feature switches and a stored flag. It then locates the data
 * directory on the given executor and passes it to clearServiceWorkers, which walks it and calls
 * deleteRecursively on matching folders.
 */
package com.cm.common.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.http.check.HostPreference;

import java.io.File;
import java.util.concurrent.Executor;

public class CMWebViewUtil {

    private static boolean enabled = true;

    public static String toAuthorityPath(String url) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = Uri.EMPTY.buildUpon();
            String path = builder.authority(uri.getAuthority()).path(uri.getPath()).build().toString();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String toSchemeAuthorityPath(String url) {

        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = Uri.EMPTY.buildUpon();
            String scheme = builder.scheme(uri.getScheme()).authority(uri.getAuthority()).path(uri.getPath()).build().toString();
            return scheme;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

	/**
	 * Throws IllegalStateException when called off the main looper; the preload entry points call
	 * it first.
	 */
	public static void checkMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("Only the main thread can create web view.");
		}
	}

    /**
     * Works depth-first, removing children before the directory's own delete, since File.delete
     * fails on a non-empty directory.
     */
    private static void deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return;
        }

        if (file.isFile()) {
            ApplicationDelegate.log("CMWebView_Clear:delFile =" + file.getAbsolutePath());
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i]);
            }
        }

        ApplicationDelegate.log("CMWebView_Clear:delDir =" + file.getAbsolutePath());
        file.delete();
    }

    /**
     * Returns without scheduling when executor is null or clearing is switched off. Unless forced
     * or key-sub clearing is on, it also returns when the stored manual-clear flag already equals
     * 1.
     */
    public static void clearWebViewCache(Executor executor, boolean force) {
        if (executor == null) {
            return;
        }

        if (!ApplicationDelegate.isWebViewClearEnabled()) {
            return;
        }
        // 非强制清理时，标志位已置1则不再重复清理
        if (!force && !ApplicationDelegate.isKeySubClear()
                && HostPreference.getWebCashPreference().getInt(HostPreference.manualClearKey, 0) == 1) {
            return;
        }
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Sets the manual-clear flag to 1 before any deletion; the catch below sets it
                    // back to 0 if an exception escapes.
                    try {
                        // 设置缓存清理正在处理标志位
                        HostPreference.INSTANCE.setManualClearFlag(1);
                        Context context = ApplicationDelegate.getContext();
                        if (context != null) {
                            File dataDir = null;
                            // Context.getDataDir exists from API 24; older versions cut filesDir's
                            // path at its last "files", so "/data/pkg/files" becomes "/data/pkg/".
                            if (android.os.Build.VERSION.SDK_INT >= 24) {
                                dataDir = context.getDataDir();
                            } else {
                                File filesDir = context.getFilesDir();
                                if (filesDir != null) {
                                    ApplicationDelegate.log("CMWebView_Clear:filesDir =" + filesDir.getAbsolutePath());
                                    String path = filesDir.getPath();
                                    // Without "files" in the path, dataDir stays null and
                                    // clearServiceWorkers returns at once.
                                    if (!TextUtils.isEmpty(path) && path.contains("files")) {
                                        int index = path.lastIndexOf("files");
                                        String modifyPath = path.substring(0, index);
                                        dataDir = new File(modifyPath);
                                        ApplicationDelegate.log("CMWebView_Clear:dataDir =" + dataDir.getAbsolutePath());
                                    }
                                } 
                            }
                            clearServiceWorkers(dataDir);
                        }
                    } catch (Exception e) {
                        // 缓存清理异常清除标志位
                        HostPreference.INSTANCE.setManualClearFlag(0);
                        ApplicationDelegate.log("CMWebView_Clear:exception =" + e.getMessage());
                    }
                }
            });
        }

    }

    /**
     * Recurses into each subdirectory; a directory whose absolute path contains "Service Worker"
     * is deleted whole instead of entered, and plain files here are left alone.
     */
    static void clearServiceWorkers(File parent) {
        if (parent == null) {
            return;
        }

        if (!parent.exists() || !parent.isDirectory()) {
            return;
        }

        File[] files = parent.listFiles();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isDirectory()) {

                if (file.getAbsolutePath().contains("Service Worker")) {
                    ApplicationDelegate.log("CMWebView_Clear:Service Worker =" + file.getAbsolutePath());
                    deleteRecursively(file);
                } else {
                    clearServiceWorkers(files[i]);
                }
            }
        }

    }

}
