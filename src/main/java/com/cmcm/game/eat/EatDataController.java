/*
 * Singleton that holds the eat game's food list and round flags, sends its HTTP messages, and
 * downloads and unpacks the food image package. updateFoodList stores the server's list and zip
 * URL, and downloadFoodZip queues one download per URL. FoodZipDownloadObserver relays progress to
 * the registered listeners and hands the finished package to unzipAll, which unzips each inner zip
 * into image/<base name>. isFoodExisted2 and traversalFoodFolder2 then check and fill each food's
 * sorted .webp frame paths from that directory. The instance monitor is taken where foodList is
 * replaced or walked, and lock is held around every use of downloadListeners and downloadingUrls.
 */
package com.cmcm.game.eat;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadUtil;
import com.cm.common.download.UnzipFileUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.io.FileUtils;
import com.cmcm.game.eat.message.EatGameCheckMessage;
import com.cmcm.game.eat.message.EatGameFoodListMessage;
import com.cmcm.game.eat.message.EatGameOverMessage;
import com.cmcm.game.eat.message.EatGameShareMessage;
import com.cmcm.game.eat.message.EatGameStartMessage;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;

public class EatDataController {
    /**
     * Replaced as a whole by updateFoodList, never edited in place here. getDefaultFoodList2,
     * traversalFoodFolder2 and getFoodBean walk it under the instance monitor.
     */
    public List<FoodEntity.FoodBean> foodList = new ArrayList<>();
    public boolean isOver;
    public boolean isPlaying;
    public boolean isPaused;
    public OnUploadListener uploadListener;
    public boolean isShared;
    public EatGameShareMessage.Result shareResult;
    public int pendingCount;
    public int eatState;
    public EatGameOverMessage.Result overResult;
    public boolean isUploading;
    public VidInfo videoInfo;
    public List<FoodDownloadListener> downloadListeners = new ArrayList<>();
    /**
     * A separate monitor from the instance itself, so listener and download bookkeeping does not
     * wait on food-list walks and the reverse.
     */
    public final Object lock = new Object();

    private static volatile EatDataController instance;
    public String dataUrl;
    /**
     * Stays null until the first downloadFoodZip call. isFoodDownloading and hasDownloadingTasks
     * treat null as nothing in progress.
     */
    public ArrayList<String> downloadingUrls;

    /**
     * Bridge for FoodZipDownloadObserver into the private notifyDownloadProgress.
     */
    static void postDownloadProgress(EatDataController controller, int status, float progress, String url) {
        controller.notifyDownloadProgress(status, progress, url);
    }

    /**
     * Bridge for FoodZipDownloadObserver into the private unzipAll, with the downloaded zip's
     * directory.
     */
    static void unzipDownloaded(EatDataController controller, String zipUrl, String zipDir) {
        unzipAll(controller, zipUrl, zipDir);
    }

    private EatDataController() {
    }

    /**
     * Double-checked creation. The field is volatile, so a fully constructed controller is
     * published.
     */
    public static EatDataController getInstance() {
        if (instance == null) {
            synchronized (EatDataController.class) {
                if (instance == null) {
                    instance = new EatDataController();
                }
            }
        }
        return instance;
    }

    public interface OnUploadListener {
        /**
         * 上传结果回调
         *
         * @param isSuccess 是否成功
         */
        void onUploadFinished(boolean isSuccess);

        /**
         * 分享结果回调
         *
         * @param result 分享结果
         */
        void onShareResult(EatGameShareMessage.Result result);

        /**
         * 上传进度回调
         * @param progress progress
         */
        void onUploadProgress(int progress);

    }

    /**
     * 获取默认食物列表
     *
     * @return 默认食物列表
     */
    public final List<FoodEntity.FoodBean> getDefaultFoodList2() {
        synchronized (this) {
            List<FoodEntity.FoodBean> mDefaultFoodList = new ArrayList<>();
            for (int i = 0; i < foodList.size(); i++) {
                FoodEntity.FoodBean foodBean = foodList.get(i);
                if (foodBean != null && foodBean.type == 1) {
                    mDefaultFoodList.add(foodBean);
                }
            }
            return mDefaultFoodList;
        }
    }

    /**
     * 请求食物列表
     *
     * @param callback callback
     */
    public static void requestFoodList(AsyncActionCallback callback) {
        EatGameFoodListMessage message = new EatGameFoodListMessage(callback);
        HttpManager.getInstance().send(message);
    }

    public static void startGame(AsyncActionCallback callback, String vid) {
        EatGameStartMessage message = new EatGameStartMessage(callback, vid);
        HttpManager.getInstance().send(message);
    }

    public static void gameOver(AsyncActionCallback callback, String vid, String status) {
        EatGameOverMessage message = new EatGameOverMessage(callback, vid, status);
        HttpManager.getInstance().send(message);
    }

    /**
     * The tag is attached to the message before it is handed to HttpManager, so it travels with
     * that request.
     */
    public static void checkGame(AsyncActionCallback algorithmReport, String vid, String algorithmTag) {
        EatGameCheckMessage message = new EatGameCheckMessage(algorithmReport, vid);
        message.setTag(algorithmTag);
        HttpManager.getInstance().send(message);
    }

    /**
     * Returns the foodSrc download directory plus "image" and a trailing separator, so callers
     * append a food id or zip base name directly. A plain file at that path is deleted and
     * replaced by a directory.
     */
    static String getFoodImageDir() {
        String dir = DownloadUtil.getInstance().getDownloadDir("foodSrc", false);

        dir = dir + "image" + File.separator;
        File dirFile = new File(dir);
        if (dirFile.exists()) {
            if (dirFile.isFile()) {
                dirFile.delete();
                dirFile.mkdirs();
            }
        } else {
            dirFile.mkdirs();
        }
        return dir;
    }

    /**
     * Strips a trailing .zip in any letter case: "Burger.ZIP" gives "Burger", "a.b.zip" gives
     * "a.b", and "cake.png" is returned unchanged. A null file or an empty name gives null.
     */
    private static String getZipBaseName(File file) {
        if (file == null) {
            return null;
        }
        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (fileName.toLowerCase().endsWith(".zip")) {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return fileName;
    }

    /**
     * Returns null only for an empty id. A missing folder gives an empty list. Paths are sorted as
     * strings, so "f10.webp" comes before "f2.webp".
     */
    private static List<String> getFoodImagePaths(String foodId) {
        if (TextUtils.isEmpty(foodId)) {
            return null;
        }
        String dir = getFoodImageDir() + foodId;
        File dirFile = new File(dir);
        List<String> imageFilePath = new ArrayList<>();
        if (dirFile.exists() && dirFile.isDirectory()) {
            File[] images = dirFile.listFiles();
            if (images != null) {
                for (File imageFile : images) {
                    if (imageFile != null && imageFile.isFile() && !TextUtils.isEmpty(imageFile.getName())
                            && imageFile.getName().toLowerCase().endsWith(".webp")) {
                        imageFilePath.add(imageFile.getAbsolutePath());
                    }
                }
                Collections.sort(imageFilePath);
            }
        }
        return imageFilePath;
    }

    /**
     * Runs after a zip download succeeds. It removes every subdirectory and non-zip file from
     * zipDir, wipes the image directory, and unzips every remaining zip into image/<zip base
     * name>. Status 0 with 100 is sent only if every zip succeeded. Otherwise the image directory
     * is wiped again and status 3 is sent. Early returns send status 3 and remove zipUrl from
     * downloadingUrls.
     */
    private static void unzipAll(final EatDataController r, final String zipUrl, final String zipDir) {
        if (TextUtils.isEmpty(zipDir)) {
            failUnzip(r, zipUrl);
            return;
        }
        final File dir = new File(zipDir);
        if (!dir.exists() || !dir.isDirectory()) {
            failUnzip(r, zipUrl);
            return;
        }

        // listFiles returns null when the path cannot be listed, and that case is reported as a
        // failure.
        final File[] allUnzippedFiles = dir.listFiles();
        if (allUnzippedFiles == null) {
            failUnzip(r, zipUrl);
            return;
        }

        // 删除目录以及非zip文件
        for (final File file : allUnzippedFiles) {
            if (file == null || !file.exists()) {
                continue;
            }

            if (file.isDirectory()) {
                FileUtils.delete(file);
                continue;
            }
            if (file.isFile() && !TextUtils.isEmpty(file.getName()) && !file.getName().toLowerCase().endsWith(".zip")) {
                file.delete();
                continue;
            }
        }
        // 重新获取没有删过的所有大包
        final File[] files = dir.listFiles();
        if (files == null) {
            failUnzip(r, zipUrl);
            return;
        }

        // Filled from the unzip callbacks in unzipAll2; its size against files.length decides the
        // outcome.
        final List<File> zipSuccessFiles = new ArrayList<>();
        // Wiped before unpacking, so no food folder from an earlier package survives into the new
        // set.
        clearFoodImageDir2();

        // 包解压到image/fileName下，如果zipSuccessFiles长度和files长度不一致则认为失败
        unzipAll2(files, zipSuccessFiles);
        if (zipSuccessFiles.size() == files.length) {
            r.notifyDownloadProgress(0, 100.0F, zipUrl);
            // 解压的包全删掉
            FileUtils.delete(dir);
        } else {
            // 清空 image 目录
            clearFoodImageDir2();
            r.notifyDownloadProgress(3, 0.0F, zipUrl);
        }

        synchronized (r.lock) {
            // 无论结果，都将此包从downloadingList移除
            r.downloadingUrls.remove(zipUrl);
        }
    }

    /**
     * Used by every early exit. It sends status 3 with progress 0 and frees zipUrl, so a later
     * downloadFoodZip call for the same URL is queued again.
     */
    private static void failUnzip(EatDataController r, String zipUrl) {
        r.notifyDownloadProgress(3, 0.0F, zipUrl);
        synchronized (r.lock) {
            r.downloadingUrls.remove(zipUrl);
        }
    }

    /**
     * 清空并重建 image 目录
     */
    static String clearFoodImageDir2() {
        String dir = getFoodImageDir();
        File imageFile = new File(dir);
        if (imageFile.exists()) {
            if (imageFile.isFile()) {
                imageFile.delete();
            } else {
                FileUtils.delete(imageFile);
            }
        }
        imageFile.mkdirs();
        return dir;
    }

    /**
     * 解压并放到image/fileName下
     *
     * @param files           包文件
     * @param zipSuccessFiles 解压成功的文件会保存在这个list中
     */
    private static void unzipAll2(File[] files, final List<File> zipSuccessFiles) {

        for (final File file : files) {
            // Each zip lands in image/<base name>; hotdog.zip goes to image/hotdog, the folder
            // getFoodImagePaths and traversalFoodFolder2 read for food id "hotdog". Zip names must
            // therefore match food ids.
            UnzipFileUtil.unzip(file.getAbsolutePath(), getFoodImageDir() + getZipBaseName(file), new UnzipFileUtil.UnzipLibraryRunnable.UnzipCallBack() {
                @Override
                public void onUnzipFinished() {
                    zipSuccessFiles.add(file);
                }

                @Override
                public void onUnzipFailed() {
                    // 删除解压目标目录
                    String checkDirPath = getFoodImageDir() + getZipBaseName(file);
                    File checkDirFile = new File(checkDirPath);
                    FileUtils.delete(checkDirFile);
                }

                @Override
                public boolean shouldDeleteZip() {
                    return true;
                }
            }, 0);
        }
    }

    /**
     * Null is ignored, and a listener already present (by equals) is not added again, so each
     * registered listener gets every event once.
     */
    public final void addDownloadListener2(FoodDownloadListener listener){
        if (listener == null) {
            return;
        }
        synchronized (lock) {
            if (!downloadListeners.contains(listener)) {
                downloadListeners.add(listener);
            }
        }
    }

    /**
     * Removing a listener that is not registered leaves the list unchanged.
     */
    public final void removeDownloadListener2(FoodDownloadListener listener) {
        synchronized (lock) {
            downloadListeners.remove(listener);
        }
    }

    /**
     * Takes the server's food list; its zip address becomes dataUrl, which the download and the
     * stored digest use.
     */
    public final void updateFoodList(EatGameFoodListMessage.Result result) {
        if (result == null) {
            return;
        }
        synchronized (this) {
            dataUrl = result.zipUrl;
            // A null list keeps the previous foodList, but dataUrl is replaced even when the new
            // zipUrl is null. A null zipUrl then makes isFoodExisted2 return false.
            if (result.foodList != null) {
                foodList = result.foodList;
            }
        }
    }

    /**
     * Queues the food zip once per URL; FoodZipDownloadObserver reports progress and unzips it
     * when done.
     */
    public final void downloadFoodZip(String zipUrl, FoodDownloadListener listener) {
        if (TextUtils.isEmpty(zipUrl)) {
            return;
        }
        // Registered before the duplicate check, so a caller asking for a URL that is already
        // downloading still receives that download's events.
        addDownloadListener2(listener);
        synchronized (lock) {
            if (downloadingUrls == null) {
                downloadingUrls = new ArrayList<>();
            }
            // The check and the add run under the same lock, so two concurrent callers cannot both
            // enqueue the same URL.
            if (downloadingUrls.contains(zipUrl)) {
                return;
            }
            downloadingUrls.add(zipUrl);
        }
        DownloadInfo.Builder builder = new DownloadInfo.Builder(zipUrl);
        // The package's own zips are unpacked to the folder the unzip reads (outputDir), then each into image/.
        builder.outputDir = DownloadUtil.getDownloadDir("foodZip", false);
        builder.unzip = true;
        builder.type = "foodZip";
        builder.overwrite = true;
        // The observer removes zipUrl from downloadingUrls again when the download becomes ready
        // to unzip or fails.
        DownloadUtil.enqueueWithObserver(builder.build(), new FoodZipDownloadObserver(this, zipUrl));
    }

    /**
     * Calls listeners in registration order while holding lock, skipping null entries. Status 1
     * carries download progress, 0 with 100 marks a finished unzip, and 3 marks a failure.
     */
    private void notifyDownloadProgress(int status, float progress, String url) {
        synchronized (lock) {
            for (int i = 0; i < downloadListeners.size(); i++) {
                FoodDownloadListener listener = downloadListeners.get(i);
                if (listener == null) {
                    continue;
                }
                listener.onDownloadProgress(status, progress, url);
            }
        }
    }
    /**
     * True only when dataUrl and foodList are non-empty, the image directory has at least one
     * entry, and every non-null food has at least one .webp file in image/<id>. With foods a and b
     * and only image/a filled, it logs b and returns false. A plain file in place of the directory
     * is deleted and gives false.
     */
    public final boolean isFoodExisted2() {
        if (TextUtils.isEmpty(dataUrl)) {
            return false;
        }

        if (foodList == null || foodList.isEmpty()) {
            return false;
        }

        synchronized (this) {
            final String dir = getFoodImageDir();
            File imageDirFile = new File(dir);
            if (imageDirFile.exists()) {
                if (imageDirFile.isDirectory()) {
                    File[] foodFolderFile = imageDirFile.listFiles();
                    if (foodFolderFile == null || foodFolderFile.length <= 0) {
                        return false;
                    }
                    for (int i = 0; i < foodList.size(); i++) {
                        FoodEntity.FoodBean foodBean = foodList.get(i);
                        if (foodBean != null) {
                            List<String> paths = getFoodImagePaths(foodBean.id);
                            if (paths != null && !paths.isEmpty()) {
                                continue;
                            }
                            LogHelper.d("EatGame", "EatDataController :: isFoodExisted() Not have food id = " + foodBean.id);
                            return false;
                        }
                    }
                    return true;
                } else if (imageDirFile.isFile()) {
                    imageDirFile.delete();
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * True from downloadFoodZip until the observer removes the URL. That removal happens before
     * unzipping starts, so this is already false while the package is being unpacked.
     */
    public final boolean isFoodDownloading(String zipUrl) {
        if (TextUtils.isEmpty(zipUrl)) {
            return false;
        }

        boolean isFoodDownloading;

        synchronized (lock) {
            isFoodDownloading = !(downloadingUrls == null || !downloadingUrls.contains(zipUrl));
        }

        return isFoodDownloading;
    }

    /**
     * A null list counts as no tasks.
     */
    public final boolean hasDownloadingTasks() {
        synchronized (lock) {
            return downloadingUrls != null && !downloadingUrls.isEmpty();
        }
    }

    /**
     * 遍历食物目录，为食物列表图片路径赋值
     */
    public final void traversalFoodFolder2() {
        synchronized (this) {
            for (int i = 0; i < foodList.size(); i++) {
                FoodEntity.FoodBean foodBean = foodList.get(i);

                if (foodBean != null) {
                    String dir = getFoodImageDir() + foodBean.id;
                    File imageDirFile = new File(dir);
                    // Cleared before scanning, so a food whose folder is missing ends with an
                    // empty path list rather than paths from an earlier package.
                    foodBean.mImagePath.clear();
                    if (imageDirFile.exists() && imageDirFile.isDirectory()) {
                        File[] foodFolderFile = imageDirFile.listFiles();
                        if (foodFolderFile != null) {
                            for (File foodFrameFile : foodFolderFile) {
                                if (foodFrameFile != null && foodFrameFile.isFile() && !TextUtils.isEmpty(foodFrameFile.getName())
                                        && foodFrameFile.getName().toLowerCase().endsWith(".webp")) {
                                    foodBean.mImagePath.add(foodFrameFile.getAbsolutePath());
                                }
                            }
                            // Uses the same string ordering as getFoodImagePaths, so frame order
                            // follows file names.
                            Collections.sort(foodBean.mImagePath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a new bean copying the first match's fields, or null for an empty id or no match.
     * mImagePath is the original's list object, so a later traversalFoodFolder2 clear and refill
     * also shows through the copy.
     */
    public final FoodEntity.FoodBean getFoodBean(String foodId) {
        if (TextUtils.isEmpty(foodId)) {
            return null;
        }
        FoodEntity.FoodBean foodBean = null;
        synchronized (this) {
            for (int i = 0; i < foodList.size(); i++) {
                FoodEntity.FoodBean foodItem = foodList.get(i);
                if (foodItem != null) {
                    if (TextUtils.equals(foodId, foodItem.id)) {
                        foodBean = new FoodEntity.FoodBean();
                        foodBean.id = foodItem.id;
                        foodBean.score = foodItem.score;
                        foodBean.name = foodItem.name;
                        foodBean.type = foodItem.type;
                        foodBean.chance = foodItem.chance;
                        foodBean.img = foodItem.img;
                        foodBean.mImagePath = foodItem.mImagePath;
                        break;
                    }
                }
            }
        }
        return foodBean;
    }

    /**
     * Clears only the per-round result fields. isPaused, eatState, overResult, isUploading,
     * videoInfo, foodList and the download bookkeeping keep their values.
     */
    public final void reset() {
        pendingCount = 0;
        isOver = false;
        isPlaying = false;
        uploadListener = null;
        shareResult = null;
        isShared = false;
    }

    /**
     * Bound to one URL. Request status 2 is forwarded as status 1 with the request's progress. A
     * request ready to unzip frees the URL and passes its output directory to unzipAll. A failed
     * one frees the URL and sends status 3 with progress 100, whereas failUnzip sends progress 0.
     * Any other update is ignored.
     */
    public static final class FoodZipDownloadObserver implements DownloadObserver {
        final EatDataController controller;
        final String url;

        public FoodZipDownloadObserver(EatDataController eatDataController, String str) {
            controller = eatDataController;
            url = str;
        }

        @Override
        public final void onUpdate(DownloadRequest downloadRequest) {
            // 下载中，通知进度
            if (downloadRequest.status == 2) {
                EatDataController.postDownloadProgress(controller, 1, downloadRequest.getProgress(), url);
                return;
            }
            if (downloadRequest.isReadyToUnzip()) {
                synchronized (controller.lock) {
                    // Freed before unzipping, so a new downloadFoodZip for this URL is accepted
                    // while this package is still being unpacked.
                    controller.downloadingUrls.remove(url);
                }
                EatDataController.unzipDownloaded(controller, url, downloadRequest.downloadInfo.outputDir);
            } else if (downloadRequest.isFailed()) {
                synchronized (controller.lock) {
                    controller.downloadingUrls.remove(url);
                }
                EatDataController.postDownloadProgress(controller, 3, 100.0F, url);
            }
        }
    }
}
