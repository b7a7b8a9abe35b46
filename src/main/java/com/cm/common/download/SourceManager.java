/*
 * Keeps a static map from registered source strings to group names and uses it, with file age and
 * type, to decide which downloaded sources to delete from disk and from the sources table.
 * clearSources and clearExpiredRequests are static and reach storage through DownloadUtil's thread
 * pool and database; SourceClearTask calls them in that order. needsShrink is a separate instance
 * check on the combined size of the internal and external download folders, gated by a ten-day
 * interval stored in shared preferences. It returns false early when a check has already started,
 * nothing is registered, the interval has not passed or the folders are under the limit.
 */
package com.cm.common.download;

import android.text.TextUtils;

import com.cm.common.io.FileUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;
import com.cm.common.util.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SourceManager {
    private static final String LOG_TAG = SourceManager.class.getSimpleName();

    /**
     * Maps each registered source string to the group it was registered under. A string registered
     * twice keeps the later group. clearSources only looks at the keys.
     */
    private static HashMap<String, String> sourceTypes = new HashMap<>();
    private static String cachedSourceName = null;

    /**
     * Holder idiom: the class loader creates INSTANCE once, on the first call to getInstance.
     */
    static final class SourceManagerHolder {
        private static final SourceManager INSTANCE = new SourceManager();
    }

    private SourceManager() {

    }

    public static SourceManager getInstance() {
        return SourceManager.SourceManagerHolder.INSTANCE;
    }

    /**
     * Ignores the call when the group is empty or the list is null or empty. Otherwise every entry
     * is put with that group. For example, registering [a, b] under g and then [b] under h leaves
     * a→g and b→h.
     */
    public static void registerSources(String group, ArrayList<String> sources) {
        if (!TextUtils.isEmpty(group) && sources != null && !sources.isEmpty()) {
            for (int i = 0; i < sources.size(); i++) {
                sourceTypes.put(sources.get(i), group);
            }
        }
    }

    /**
     * Set once a check gets past the empty-map test; while it is true, needsShrink returns false
     * at once.
     */
    private boolean shrinking = false;

    /**
     * Returns false when the internal dir is a plain file or when either the time test or the size
     * test below fails. When both pass, it stamps the current time and returns true.
     */
    final boolean needsShrink() {
        if (shrinking || sourceTypes.isEmpty()) {
            return false;
        }
        shrinking = true;
        try {
            SharedPreferencesStore sp = SPUtils.getInstance("download_file").store;
            // Ten days in milliseconds: 10*24*60*60*1000 = 864,000,000. With no stored time the
            // default of 0 makes interval the full current epoch time, so the first check passes
            // this test.
            long day = 10 * 24 * 60 * 60 * 1000L;
            long lastShrinkTime = sp.getLong("last_download_file_shrink_time", 0L);
            long interval = System.currentTimeMillis() - lastShrinkTime;
            logDownload("shrinkFiles", " interval= " + interval + " day= " + day);
            if (interval < day) {
                return false;
            }
            File internalDownloadDir = new File(DownloadUtil.getInstance().getInternalDownloadDir());
            long externalDownloadDirSize = 0;
            // The external dir is measured only if it exists; the internal dir is measured below
            // unless it is a plain file.
            File externalDownloadDir = new File(DownloadUtil.getInstance().getExternalDownloadDir());
            if (externalDownloadDir.exists()) {
                externalDownloadDirSize = FileUtils.getDirSize(externalDownloadDir);
            }
            if (internalDownloadDir.isFile()) {
                return false;
            }
            // Total bytes across both folders. For example, 200 MB external plus 120 MB internal
            // is 335,544,320 bytes, which is not below the 300 MB limit and so leads to a shrink.
            long size_byte = externalDownloadDirSize + FileUtils.getDirSize(internalDownloadDir);
            new StringBuilder("DownloadUtil::shrinkFiles size_byte ").append(size_byte).append(" max size 314572800");
            logDownload("shrinkFiles", " size_byte= " + size_byte + " max size 314572800");
            // 300 MB
            if (size_byte < 314572800L) {
                return false;
            }
            // The timestamp is written only after both tests pass, so a check that returns early
            // leaves the ten-day window running from the previous shrink. apply writes the value
            // asynchronously.
            SPUtils.getInstance("download_file").store.preferences.edit()
                    .putLong("last_download_file_shrink_time", System.currentTimeMillis()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Adds the DownloadUtil prefix and swallows any exception, so a logging failure does not
     * interrupt cleanup.
     */
    private static void logDownload(String method, String msg) {
        try {
            ApplicationDelegate.log("DownloadUtil::" + method + " content " + msg);
        } catch (Exception e) {
        }
    }

    /**
     * Walks every source the thread pool returns for a null selection and applies per-type rules.
     * A deleted entry loses its row and its file or folder; a kept entry loses only its row when
     * its local file is gone.
     */
    static void clearSources() {
        try {
            ArrayList<SourceInfo> sources = DownloadUtil.getInstance().getThreadPool().querySources(null);
            HashMap<String, String> sourceTypesMap = new HashMap<>();
            // The copy is taken once, so the checks below read a fixed snapshot of the registered
            // sources for this pass.
            sourceTypesMap.putAll(sourceTypes);
            if (!sources.isEmpty()) {
                for (SourceInfo sourceInfo : sources) {
                    if (sourceInfo != null) {
                        boolean delete = false;
                        String type = sourceInfo.fileType;
                        String url = sourceInfo.downloadUrl;
                        long createTime = sourceInfo.createTime;
                        if (!TextUtils.isEmpty(type)) {
                            // Any other type, or an empty one, is not deleted here, though it can
                            // still lose its row below if its file is missing.
                            switch (type) {
                                // These two types are deleted on every pass regardless of age.
                                case "webpSrc":
                                case "videoSrc":
                                    delete = true;
                                    break;
                                case "monsterFightingRes":
                                case "triviaGuide":
                                case "guide":
                                case "chatRecord":
                                case "shareDownload":
                                    // Twenty days is 1,728,000,000 ms. A source created 21 days
                                    // ago is deleted; one created 19 days ago is kept.
                                    if (System.currentTimeMillis() - createTime > 20 * 24 * 60 * 60 * 1000L) {
                                        delete = true;
                                    }
                                    break;
                                case "frameSrc":
                                case "stickerSrc":
                                case "engineSrc":
                                    // Deleted only when older than five days (432,000,000 ms) and
                                    // neither the URL nor its host-replaced form is registered.
                                    // Registering either form keeps the source.
                                    if (System.currentTimeMillis() - createTime > 5 * 24 * 60 * 60 * 1000L
                                            && !sourceTypesMap.containsKey(url)
                                            && !sourceTypesMap.containsKey(DownloadUtil.getInstance().replaceHost(url, "content-host.example"))) {
                                        delete = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        if (delete) {
                            // The row goes first, even when the file is already gone;
                            // removeLocalPath runs only when a file or folder existed.
                            DownloadUtil.getInstance().getDatabase().deleteSource(sourceInfo);
                            File file = new File(sourceInfo.localPath);
                            if (file.exists()) {
                                new StringBuilder().append(LOG_TAG).append("_").append(sourceInfo.downloadUrl);
                                new StringBuilder("  clearSourceData   DownLoadUrl : ").append(sourceInfo.downloadUrl).append("  Path : ").append(sourceInfo.localPath);
                                logDownload("shrinkFiles delete ", " type= " + sourceInfo.fileType + " name " + file.getName());
                                // A single file is deleted directly; a directory goes through
                                // FileUtils.delete.
                                if (file.isFile()) {
                                    file.delete();
                                } else {
                                    FileUtils.delete(file);
                                }
                                DownloadUtil.getInstance().removeLocalPath(sourceInfo.downloadUrl);
                            }
                        } else {
                            // Music sources older than twenty days have their whole parent folder
                            // removed, not just the file. This happens only when localPath names
                            // an existing regular file.
                            if (System.currentTimeMillis() - sourceInfo.createTime > 20 * 24 * 60 * 60 * 1000L) {
                                if ("Music".equals(sourceInfo.fileType)) {
                                    if (sourceInfo != null) {
                                        File file = new File(sourceInfo.localPath);
                                        if (file.exists() && file.isFile()) {
                                            new StringBuilder().append(LOG_TAG).append("_").append(sourceInfo.downloadUrl);
                                            new StringBuilder("  clearSourceData   DownLoadUrl : ").append(sourceInfo.downloadUrl).append("  Path : ").append(sourceInfo.localPath);
                                            logDownload("shrinkFiles delete ", " type= " + sourceInfo.fileType + " name " + sourceInfo.localPath);
                                            String dir = file.getParent();
                                            File dirFile = new File(dir);
                                            FileUtils.delete(dirFile);
                                            DownloadUtil.getInstance().removeLocalPath(sourceInfo.downloadUrl);
                                        }
                                    }
                                }
                            }
                            // A kept source whose local path no longer exists loses its row. After
                            // the Music branch removes the folder, this check can drop that row in
                            // the same pass.
                            File file = new File(sourceInfo.localPath);
                            if (!file.exists()) {
                                DownloadUtil.getInstance().getDatabase().deleteSource(sourceInfo);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the files or folders of requests created at least 30 days ago, then removes the
     * expired rows from the downloads table.
     */
    static void clearExpiredRequests() {
        try {
            // requests created more than 30 days ago
            ArrayList<DownloadRequest> requests = DownloadUtil.getInstance().getThreadPool().queryRequests("create_time<="
                    + (System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000));
            // The cutoff is now minus 2,592,000,000 ms. An empty result skips both the file
            // deletion and the row removal.
            if (!requests.isEmpty()) {
                for (DownloadRequest request : requests) {
                    File file = new File(request.path);
                    // Deletion runs only when the path exists.
                    if (file.exists()) {
                        if (file.isFile()) {
                            file.delete();
                        } else {
                            FileUtils.delete(file);
                        }
                    }
                }
                // Runs once after all the files, and computes its own cutoff from the current
                // time.
                DownloadUtil.getInstance().getDatabase().deleteExpiredRequests();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
