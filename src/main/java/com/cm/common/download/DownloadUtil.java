/*
 * Runs resource downloads through one HandlerThread. enqueue, enqueueWithObserver and
 * cancelDownload post messages to DownloadHandler, which builds or reuses a DownloadRequest and
 * queues it on the thread pool, with this singleton as the pool's listener. Completion callbacks
 * in onStateChanged unzip or move the file, save a SourceInfo and post an update. The handler then
 * passes that update either to the request's own observer or to every registered observer. A
 * url-to-path map caches disk lookups for three resource types, and source records from path
 * queries are batched and flushed in the background. init must run before the static calls,
 * because handler, database and threadPool start out null.
 */
package com.cm.common.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.cm.common.download.db.DownloadDataBaseIml;
import com.cm.common.download.http.Download;
import com.cm.common.io.FileUtils;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.MD5Util;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Singleton: the static fields hold the shared thread, handler, database and pool, while instance
 * fields hold the path cache and the pending source batch.
 */
public class DownloadUtil implements Download.DownloadListener {
    private static final String TAG = "DownloadUtil";

    /**
     * Guards the observers list: removeObserver takes the write lock and dispatchToObserver reads
     * under the read lock, so no removal happens during iteration.
     */
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Pending source records keyed by url; the first record for a url is kept until
     * flushSourceInfos empties the map.
     */
    private ConcurrentHashMap<String, SourceInfo> sourceInfos = new ConcurrentHashMap<>();
    public static ArrayList<DownloadObserver> observers = new ArrayList<>();
    /**
     * Counts saveSourceInfo calls since the last flush, repeated urls included; once it passes 10
     * a flush is triggered.
     */
    private volatile int pendingCount = 0;
    public static HandlerThread handlerThread;
    public static DownloadHandler handler;

    public static Context appContext;
    public static DownloadDataBaseIml database;
    public static DownloadThreadPool threadPool;
    /**
     * Url to resolved local path; an empty string records a known miss so later lookups skip the
     * disk. Only frameSrc, engineSrc and stickerSrc urls are stored here.
     */
    public ConcurrentHashMap<String,String> localPaths = new ConcurrentHashMap<>();

    /**
     * The holder class is initialised on the first call, so the single instance is created lazily
     * and exactly once by the class loader.
     */
    public static DownloadUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static final DownloadUtil INSTANCE = new DownloadUtil();
    }

    private DownloadUtil() { }

    public void removeObserver(DownloadObserver observer) {
        lock.writeLock().lock();
        observers.remove(observer);
        lock.writeLock().unlock();
    }

    public static DownloadDataBaseIml getDatabase() {
        return database;
    }
    public static DownloadThreadPool getThreadPool() { return threadPool; }

    /**
     * Called once per process by the application's start-up: makes the download thread and its
     * handler, the database and the worker pool that the static calls use.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        database = new DownloadDataBaseIml(appContext);
        threadPool = new DownloadThreadPool();
        threadPool.database = database;
        // The thread is started before getLooper, because a HandlerThread has no looper until it
        // runs.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        // Inner-class handler bound to the singleton, so its handleMessage reaches this instance's
        // doDownload and dispatchToObserver.
        handler = getInstance().new DownloadHandler(handlerThread.getLooper());
    }

    /**
     * Null info or an empty url is ignored, and before init the request is dropped silently. The
     * work itself happens later on the handler thread in doDownload.
     */
    public static void enqueue(DownloadInfo downloadInfo) {

        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.downloadUrl)) {
            return;
        }

        if (handler != null && handlerThread.isAlive()) {
            handler.sendMessage(handler.obtainMessage(DownloadHandler.HANDLER_DOWNLOAD_MODEL, downloadInfo));
        }
    }

    /**
     * Same as enqueue, but the observer is paired with the info so that it alone receives this
     * request's updates.
     */
    public static void enqueueWithObserver(DownloadInfo downloadInfo, DownloadObserver observer) {
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.downloadUrl)) {
            return;
        }

        if (handler != null && handlerThread.isAlive()) {
            handler.sendMessage(handler.obtainMessage(DownloadHandler.HANDLER_DOWNLOAD_MODEL_W_OBSERVER, new Pair<>(downloadInfo, observer)));
        }
    }

    /**
     * Cancellation is queued, so it runs after any enqueue posted before it; a url with no active
     * request in the pool is ignored.
     */
    public static void cancelDownload(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (handler != null && handlerThread.isAlive()) {
            handler.sendMessage(handler.obtainMessage(DownloadHandler.HANDLER_CANCEL_DOWNLOAD_MODEL, url));
        }
    }

    /**
     * Runs on the caller's thread. With the observer cleared, later updates for this request go to
     * the global observers list instead.
     */
    public static void detachObserver(String downLoadUrl) {
        if (TextUtils.isEmpty(downLoadUrl)) {
            return;
        }
        DownloadRequest request = threadPool.getRequest(downLoadUrl);
        if (request != null) {
            request.observer = null;
        }
    }

    /**
     * True only while the pool holds a request for this url.
     */
    public static boolean isDownloading(String downLoadUrl) {

        if (TextUtils.isEmpty(downLoadUrl)) {
            return false;
        }

        if (threadPool.getRequest(downLoadUrl) != null) {
            return true;
        }
        return false;
    }

    // Escape single quotes so the value can be embedded in a SQL string literal
    private static String escapeSqlLiteral(String value) {
        // Example: "a'b" becomes "a''b"; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Reuses the active request for the url from the pool, else the first stored request with that
     * url, else builds a new one. The download path is always recomputed, and the retry count is
     * reset. Example: an internal download of "…/md5_<32 chars>_.zip" gets
     * <filesDir>/download/tmp/<those 32 chars, lowercased>.
     */
    private DownloadRequest obtainRequest(DownloadInfo downloadInfo, String localPath) {
        String downloadUrl = downloadInfo.downloadUrl;
        DownloadRequest request = threadPool.requests.get(downloadUrl);

        if (request == null) {
            ArrayList<DownloadRequest> requests = threadPool.queryRequests("download_url='" + escapeSqlLiteral(downloadUrl) + "'");
            if (requests.size() != 0) {
                request = requests.get(0);
            } else {
                request = null;
            }
        }

        // 生成下载路径
        StringBuilder builder = new StringBuilder();
        // The temp directory sits under the external or internal base, chosen by extStorage, and
        // is created if missing.
        String tempWorkingDir = (downloadInfo.extStorage ? getExternalDownloadDir() : getInternalDownloadDir())
                + "tmp" + File.separator;
        File tempWorkingFile = new File(tempWorkingDir);
        if (!tempWorkingFile.exists() || !tempWorkingFile.isDirectory()) {
            tempWorkingFile.mkdirs();
        }

        // The name is the 32-character MD5 embedded in the url's file name, or else the MD5 of the
        // whole url.
        String downloadPath = builder.append(tempWorkingDir).append(getFileName(downloadUrl)).toString();

        // Only new requests get an outputDir: the caller's local path first, then the type-based
        // path; reused requests keep their own.
        if (request == null) {
            // 生成解压路径
            if (TextUtils.isEmpty(downloadInfo.outputDir)) {
                if (!TextUtils.isEmpty(localPath))
                    downloadInfo.outputDir = localPath;
                else
                    downloadInfo.outputDir = buildFilePath(downloadUrl, downloadInfo.type, downloadInfo.extStorage);
            }

            request = new DownloadRequest(downloadUrl, downloadPath, downloadInfo);
            // The request is stored in the database only when the info asks for it.
            if (downloadInfo.saveToDb) {
                database.insertRequest(request);
            }
        }
        // Set even on reused requests, so they write to the temp path for the current storage
        // choice.
        request.path = downloadPath;
        request.retryCount = 0; // reset
        return request;
    }

    /**
     * All cases run one at a time on handlerThread, so downloads, cancels and dispatches happen in
     * the order they were posted.
     */
    public class DownloadHandler extends Handler {
        final static int HANDLER_DOWNLOAD_MODEL = 1;
        final static int HANDLER_DOWNLOAD_MODEL_W_OBSERVER = 2;
        final static int HANDLER_CANCEL_DOWNLOAD_MODEL = 3;
        private final static int HANDLER_DISPATCH_CHANGE = 4;
        final static int HANDLER_SHRINKING_SOURCE = 5;

        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DOWNLOAD_MODEL:
                    doDownload((DownloadInfo) msg.obj, null);
                    break;
                case HANDLER_DOWNLOAD_MODEL_W_OBSERVER:
                    // The sender is enqueueWithObserver, which always posts a Pair of info and
                    // observer.
                    Pair<DownloadInfo, DownloadObserver> pair = (Pair<DownloadInfo, DownloadObserver>) msg.obj;
                    doDownload(pair.first, pair.second);
                    break;
                case HANDLER_CANCEL_DOWNLOAD_MODEL: {
                    // Only the status flag on the pool's request is set here; nothing else is
                    // stopped by this handler.
                    DownloadRequest downloadRequest = threadPool.getRequest((String) msg.obj);
                    if (downloadRequest != null) {
                        downloadRequest.status = 3; // cancel download
                    }
                    break;
                }
                case HANDLER_DISPATCH_CHANGE:
                    dispatchToObserver((DownloadRequest) msg.obj);
                    break;
                case HANDLER_SHRINKING_SOURCE:
                    // 删除缓存中的
                    String downloadUrlToDel = (String) msg.obj;
                    // Deletion goes ahead only if a source record exists for the url; with none,
                    // neither rows nor files are touched.
                    ArrayList<SourceInfo> sourceInfos = threadPool.querySources("download_url='" + escapeSqlLiteral(downloadUrlToDel) + "'");
                    SourceInfo sourceInfo = null;
                    if (sourceInfos.size() != 0)
                        sourceInfo = sourceInfos.get(0);

                    if (sourceInfo != null)
                        try {
                            // The source row is removed first, then the request row, then whatever
                            // lies at the recorded local path.
                            database.deleteSourceByUrl(downloadUrlToDel);

                            database.deleteRequestByUrl(downloadUrlToDel);

                            // The local path can be a single file or an unzip directory, hence the
                            // two delete branches.
                            File fileToDel = new File(sourceInfo.localPath);
                            if (fileToDel.exists()) {
                                if (fileToDel.isFile()) {
                                    fileToDel.delete();
                                } else {
                                    FileUtils.delete(fileToDel);
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions are printed, not thrown, so the handler thread keeps
                            // processing messages.
                            e.printStackTrace();
                        }
                    break;
            }
        }
    }

    @Override
    public void onStateChanged(int state, DownloadRequest request, int nParam1) {
        if (state == 1) {

            postRequestUpdate(request);

            DownloadStatistics.markDownloadStart(request.url);
        } else if (state == 3) {
            logMessage("downloadObserver END_DOWNLOAD ", "nParam1= " + nParam1 + request.toString());

            // Statistics get the success flag and the downloaded size, whatever happens next with
            // unzipping.
            DownloadStatistics.finish(request.url, nParam1 == 1000, request.downloadSize);

            // SUCCESS
            if (nParam1 == 1000) {
                if (request.unzip) {
                    // Values are copied into finals before the asynchronous unzip so the callback
                    // sees this request's settings.
                    final String downloadPath = request.path;
                    final String downloadUrl = request.url;
                    final String type = request.downloadInfo.type;
                    final String unzipDir = request.downloadInfo.outputDir;
                    final boolean deleteZip = request.downloadInfo.delZip;
                    final boolean unzipNeedMove = request.downloadInfo.bqme;
                    // 解压
                    UnzipFileUtil.unzip(downloadPath, unzipDir, new UnzipFileUtil.UnzipLibraryRunnable.UnzipCallBack() {

                        @Override
                        public boolean shouldDeleteZip() {
                            return deleteZip;
                        }

                        @Override
                        public void onUnzipFinished() {
                            // Result fields are set before posting, so the observer sees the
                            // finished state in the same update.
                            request.unzipPath = unzipDir;
                            request.result = 1; // download success
                            request.unzipStatus = 1;

                            postRequestUpdate(request);

                            // The unzip directory, not the zip, becomes the cached path and the
                            // stored source's local path.
                            cacheLocalPath(type, downloadUrl, unzipDir);
                            SourceInfo.Builder builder = new SourceInfo.Builder(downloadUrl);
                            builder.fileType = type;
                            builder.localPath = unzipDir;
                            builder.fileId = request.downloadInfo.id;
                            DownloadUtil.getInstance().getDatabase().replaceSource(builder.build());

                            logMessage("doUnZip onSuccess ", "downloadPath= " + downloadPath + " url= " + downloadUrl + " type= " + type + " delzip= " + deleteZip + " bqme= " + unzipNeedMove);
                        }

                        @Override
                        public void onUnzipFailed() {
                            // 删除下载目录
                            FileUtils.delete(new File(downloadPath));
                            request.result = 2; // download failed
                            request.unzipStatus = 2;

                            postRequestUpdate(request);

                            logMessage("doUnZip onUnzipErr ", "downloadPath= " + downloadPath + " url= " + downloadUrl + " type= " + type + " delzip= " + deleteZip + " bqme= " + unzipNeedMove);
                            ApplicationDelegate.report(2010, 0,
                                    "onUnzipErr : " + " url " + downloadUrl + " unzipDir " + unzipDir + " isServerDownloadResuming " + ApplicationDelegate.isServerDownloadResuming() + " delzip " + deleteZip + " bqme " + unzipNeedMove);
                        }
                    }, unzipNeedMove?1:0);
                } else {
                    // The finished file is moved to the output path; the cache and source record
                    // follow wherever the file actually ends up.
                    if (new File(request.path).renameTo(new File(request.downloadInfo.outputDir))) {
                        request.path = request.downloadInfo.outputDir;
                    }
                    cacheLocalPath(request.downloadInfo.type, request.url, request.path);

                    SourceInfo.Builder builder = new SourceInfo.Builder(request.url);
                    builder.fileType = request.downloadInfo.type;
                    builder.localPath = request.path;
                    builder.fileId = request.downloadInfo.id;
                    DownloadUtil.getInstance().getDatabase().replaceSource(builder.build());

                    postRequestUpdate(request);
                }
            } else { // fail
                // A failed download gets no cleanup here, only an update.
                postRequestUpdate(request);
            }
        } else if (state == 2) {
            postRequestUpdate(request);
        }
    }

    /**
     * Moves observer delivery onto the handler thread; the update is dropped if that thread is not
     * running.
     */
    private static void postRequestUpdate(DownloadRequest request) {
        if (handler != null && handlerThread.isAlive()) {
            handler.sendMessage(handler.obtainMessage(DownloadHandler.HANDLER_DISPATCH_CHANGE, request));
        }
    }

    private void dispatchToObserver(DownloadRequest request) {
        // A request's own observer takes precedence, so the global observers never see requests
        // that have one.
        if (request.observer != null) {
            DownloadObserver observer = request.observer;
            observer.onUpdate(request);

            // After a ready-to-unzip, failed or cancelled (status 3) update the observer is
            // released, so any later update goes to the global list.
            if (request.isReadyToUnzip() || request.isFailed() || request.status == 3) {
                request.observer = null;
            }
            return;
        }

        lock.readLock().lock();

        try {
            // An exception from one observer stops the loop for the rest, but the catch lets the
            // lock still be released below.
            for (DownloadObserver observer : observers) {
                observer.onUpdate(request);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        lock.readLock().unlock();
    }

    /**
     * <filesDir>/download/, created if missing.
     */
    static String getInternalDownloadDir() {
        String downloadDir = appContext.getFilesDir().getAbsolutePath() + File.separator + "download" + File.separator;
        File dirFile = new File(downloadDir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            dirFile.mkdirs();
        }

        return downloadDir;
    }

    static String getExternalDownloadDir() {
        String ret = null;
        // The app's external downloads directory is used when storage is mounted or not removable
        // and the directory is available. Otherwise the internal download path is the fallback.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            File externalDir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (externalDir != null) {
                ret = externalDir.getPath();
                ret += File.separator;
            }
        }

        if (ret == null)
            ret = appContext.getFilesDir().getAbsolutePath() + File.separator + "download" + File.separator;

        File downloadFile = new File(ret);
        if (downloadFile.exists()) {
            // A plain file sitting at the directory path is deleted and replaced by a directory.
            if (downloadFile.isFile()) {
                downloadFile.delete();
                downloadFile.mkdirs();
            }
        } else {
            downloadFile.mkdirs();
        }

        return ret;
    }

    /**
     * Example: type "stickerSrc" on internal storage gives <filesDir>/download/stickerSrc/. An
     * empty type returns "", so buildFilePath then yields just the name plus a separator.
     */
    public static String getDownloadDir(String type, boolean external) {
        if (TextUtils.isEmpty(type))
            return "";

        String downloadDir = (external? getExternalDownloadDir() :getInternalDownloadDir()) + type + File.separator;
        File downloadFile = new File(downloadDir);
        if (downloadFile.exists()) {
            if (downloadFile.isFile()) {
                downloadFile.delete();
                downloadFile.mkdirs();
            }
        } else {
            downloadFile.mkdirs();
        }
        return downloadDir;
    }

    /**
     * 获取下载文件的名字
     */
    private static String getFileName(String downloadUrl) {
        String fileName = "";

        // An empty url gives "".
        if (TextUtils.isEmpty(downloadUrl)) {
            return fileName;
        }
        //尝试获取url中的MD5
        fileName = extractMd5FromUrl(downloadUrl);
        if (!TextUtils.isEmpty(fileName)) {
            return fileName;
        }

        fileName = MD5Util.encryptString(downloadUrl);

        return fileName;
    }

    /**
     * 尝试从Url里面提取MD5
     */
    public static String extractMd5FromUrl(String downloadUrl) {
        // Takes the text after the last "/", or the whole string if there is none. It needs at
        // least 41 characters: 32 for the MD5 plus 4 for "md5_" and 5 for "_.zip". After
        // lowercasing, a missing "md5_" gives prefixIndex -1 + 4 = 3, which the < 4 check rejects.
        // The span between the markers must be exactly 32. Example: "MD5_<32 chars>_.zip" returns
        // the 32 chars in lowercase.
        try {
            String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());

            int md5Length = 32;

            // MD5_ MD5 _.zip
            if (filename.length() >= md5Length + 9) {
                filename = filename.toLowerCase();
                int prefixIndex = filename.indexOf("md5_") + 4;
                int suffixIndex = filename.indexOf("_.zip");
                if (prefixIndex < 4 || suffixIndex - prefixIndex != md5Length) {
                    return "";
                } else {
                    String newName = filename.substring(prefixIndex, suffixIndex);
                    return newName;
                }
            }
        } catch (Exception ignore) {

        }
        return "";
    }

    public boolean isDownloaded(String url, String downloadDir) {
        return hasLocalFile(url, downloadDir);
    }

    /**
     * The second argument is a resource type, not a path; the check always looks at internal
     * storage.
     */
    public boolean hasLocalFile(String url, String downloadDir) {
        if (TextUtils.isEmpty(downloadDir)) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Pair<Boolean, String> pair = resolveLocalFile(url, downloadDir, false);

        return pair != null && pair.first;
    }

    /**
     * Order: the cache, then the expected path for the url itself. For supported types not already
     * on the fixed host, it then checks the path for the url with its host replaced. Hits and
     * misses are cached under the original url, and a cache hit ignores the external flag.
     */
    private Pair<Boolean, String> resolveLocalFile(String url, String type, boolean external) {
        if ((TextUtils.isEmpty(type)) || (TextUtils.isEmpty(url))) {
            return new Pair<>(false, "");
        }

        if (localPaths.containsKey(url)) {
            String localPath = localPaths.get(url);
            if (TextUtils.isEmpty(localPath)) {
                return new Pair<>(false, "");
            } else {
                return new Pair<>(true, localPath);
            }
        }

        Pair<Boolean, String> pair = checkFileAt(url, type, external);

        // 检查缓存包
        if (pair.first) {
            cacheLocalPath(type, url, pair.second);
            return pair;
        }

        // Unsupported types, or urls already on the fixed host, stop here.
        if (!isSupportedType(type) || url.contains("resource-host.example")) {
            cacheLocalPath(type, url, "");
            return new Pair<>(false, "");
        }

        // 线上域名
        String rechecked = replaceHost(url, "resource-host.example");
        Pair<Boolean, String> repair = checkFileAt(rechecked, type, external);
        if (repair.first) {
            cacheLocalPath(type, url, repair.second);
        } else {
            cacheLocalPath(type, url, "");
        }

        return repair;
    }

    /**
     * Caches only the three supported types; other types are looked up on disk every time.
     */
    private void cacheLocalPath(String type, String url, String localPath) {
        if (isSupportedType(type))
            localPaths.put(url, localPath);
    }

    /**
     * Dropping the entry forces the next lookup to check the disk again.
     */
    public void removeLocalPath(String url) {
        localPaths.remove(url);
    }

    /**
     * The second value is the expected path even on a miss.
     */
    private Pair<Boolean, String> checkFileAt(String url, String type, boolean external) {
        if ((TextUtils.isEmpty(type)) || (TextUtils.isEmpty(url))) {
            return new Pair<>(false, "");
        }
        String filePath = buildFilePath(url, type, external);

        if (isFileNonEmpty(filePath)) {
            return new Pair<>(true, filePath);
        } else {
            return new Pair<>(false, filePath);
        }
    }

    /**
     * Example: <download dir>/stickerSrc/<name>/. Calling it also creates the type directory.
     */
    private static String buildFilePath(String url, String type, boolean external) {
        return getDownloadDir(type, external) + getFileName(url) + File.separator;
    }

    /**
     * Only frameSrc, engineSrc and stickerSrc return true.
     */
    private static boolean isSupportedType(String type) {
        boolean isSupported = false;
        switch (type) {
            case "frameSrc":
            case "engineSrc":
            case "stickerSrc":
                isSupported = true;
        }

        return isSupported;
    }

    /**
     * True for a file of non-zero length or a directory with at least one entry; a missing path is
     * false.
     */
    public static boolean isFileNonEmpty(String file) {
        boolean result = false;
        File src = new File(file);

        if (src.exists()) {
            if (src.isFile()) {
                result = src.length() != 0;
            } else if (src.isDirectory()) {
                File[] files = src.listFiles();
                if (files != null && files.length > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    public String fetchPath(String url, String downloadDir) {
        return resolvePath(url, downloadDir, "");
    }

    /**
     * Falls back to the expected internal path even when nothing exists there.
     */
    public String getLocalPath(String url, String downloadDir) {
        Pair<Boolean, String> pair = resolveLocalFile(url, downloadDir, false);
        if (pair != null && pair.first && !TextUtils.isEmpty(pair.second)) {
            return pair.second;
        } else {
            return buildFilePath(url, downloadDir, false);
        }
    }

    /**
     * A source record is queued for the url even when no local file was found and the path is "".
     */
    public String resolvePath(String url, String downloadDir, String fileID) {
        String localPath = queryPathIfExists(url, downloadDir, false);

        saveSourceInfo(url, downloadDir, fileID, localPath);

        return localPath;
    }

    public static String replaceHost(String oldUrl, String newHost) {
        try {
            URL url = new URL(oldUrl);
            String host = url.getHost();
            if (!TextUtils.isEmpty(host)) {
                return oldUrl.replace(host, newHost);
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
        }

        return oldUrl;
    }

    /**
     * Returns the found path, or "" when there is none; the lookup always uses internal storage.
     */
    private String queryPathIfExists(String url, String downloadDir, boolean external) {
        Pair<Boolean, String> pair = resolveLocalFile(url, downloadDir, false);
        if (pair != null && pair.first && !TextUtils.isEmpty(pair.second)) {
            return pair.second;
        }

        return "";
    }

    public static void updateSourceList(String module, ArrayList<String> urls) {
        SourceManager.getInstance().registerSources(module, urls);
    }

    /**
     * Prefixes the text with "DownloadUtil::" and swallows any logging exception.
     */
    static void logMessage(String tag, String content) {
        try {
            final String logInfo = tag + " " + "content " + content;
            ApplicationDelegate.log("DownloadUtil::" + logInfo);
        } catch (Exception ignore) {
        }
    }

    public void recordSource(String url, String downloadDir, String localPath) {
        saveSourceInfo(url, downloadDir, null, localPath);
    }

    /**
     * Synchronized so the counter and map update together; it also cancels the statistics entry
     * for the url. Example: after ten calls the count is 10, and the eleventh makes it 11, which
     * is over 10, so a flush runs and the count resets to 0.
     */
    private synchronized void saveSourceInfo(String url, String downloadDir, String fileID, String localPath) {
        pendingCount++;
        if (!sourceInfos.containsKey(url)) {
            SourceInfo.Builder builder = new SourceInfo.Builder(url);
            builder.localPath = localPath;
            builder.fileType = downloadDir;
            builder.fileId = fileID;
            sourceInfos.put(url, builder.build());
        }

        DownloadStatistics.cancel(url);

        if (pendingCount > 10) {
            flushSourceInfos();
        }
    }

    /**
     * The map is copied and cleared before posting, so records added during the background write
     * go into the next batch.
     */
    public void flushSourceInfos() {
        ConcurrentHashMap<String, SourceInfo> snapshot = new ConcurrentHashMap<>();
        snapshot.putAll(sourceInfos);
        sourceInfos.clear();
        pendingCount = 0;

        BackgroundThreadPool.post(new SourceFlushTask(snapshot));
    }

    /**
     * Writes one batch with replaceSources on the background pool; an empty batch is skipped.
     */
    final class SourceFlushTask implements Runnable {
        ConcurrentHashMap<String, SourceInfo> pendingSources;

        public SourceFlushTask(ConcurrentHashMap<String, SourceInfo> pending) {
            pendingSources = pending;
        }

        @Override
        public void run() {
            if (pendingSources != null && !pendingSources.isEmpty()) {
                database.replaceSources(pendingSources);
            }
        }
    }

    /**
     * Reports a resource that already exists right away with status 4 and does not download it,
     * unless the info asks to overwrite it. Otherwise the resource is queued on the thread pool. Exceptions are logged and swallowed so
     * the handler thread keeps running.
     */
    private void doDownload(DownloadInfo downloadInfo, DownloadObserver downloadObserver) {
        try {
            if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.downloadUrl)) {
                return;
            }

            String downLoadUrl = downloadInfo.downloadUrl;
            String type = downloadInfo.type;
            String fileId = downloadInfo.id;
            boolean saveToDb = downloadInfo.saveToDb;
            boolean pathExists = false;
            String localPath = null;

            // An existing output directory counts as present when it is a non-empty file or a
            // directory with entries.
            if (!TextUtils.isEmpty(downloadInfo.outputDir) && isFileNonEmpty(downloadInfo.outputDir)){
                pathExists = true;
            }
            if(!pathExists){
                // Otherwise the cache and disk are checked by url and type, and a hit's path is
                // passed on as the new request's outputDir.
                Pair<Boolean, String> pair = resolveLocalFile(downLoadUrl, type, downloadInfo.extStorage);
                if(pair != null && pair.first){
                    pathExists = true;
                    localPath = pair.second;
                }
            }

            if (pathExists && !downloadInfo.overwrite) {
                DownloadRequest request = obtainRequest(downloadInfo, localPath);
                // The result is reported as 1 only when saving to the database was asked for,
                // otherwise 0.
                request.result = saveToDb ? 1 : 0;
                request.status = 4; // already on disk
                request.observer = downloadObserver;

                // Already on the handler thread, so the update is dispatched directly, and no
                // download statistics are started.
                dispatchToObserver(request);
                return;
            }
            try {
                // For faceModel the whole internal faceModel directory is deleted before each
                // fresh download.
                if ("faceModel".equals(type)) {
                    String downloadDir = getDownloadDir(type, false);
                    FileUtils.delete(new File(downloadDir));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            DownloadStatistics.start(downLoadUrl, type, fileId);
            DownloadRequest request = obtainRequest(downloadInfo, null);
            request.observer = downloadObserver;
            // This instance is passed as the listener, so the pool's progress comes back through
            // onStateChanged.
            threadPool.enqueue(request, this);
            SourceManager manager = SourceManager.getInstance();
            // Once the request is queued, SourceManager is asked whether cached sources need
            // shrinking, and a SourceClearTask runs on the background pool if so.
            if (manager.needsShrink()) {
                BackgroundThreadPool.post(new SourceClearTask(manager));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
