package com.cm.show.pages.photo.camera.face;

import android.content.Context;
import android.text.TextUtils;

import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadRequest;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.PreloadListMessage;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the face model and the stickers, which are files under the app's download dir, and asks
 * the server for the material list.
 */
public class StickerManager {
    private static final String FACE_MODEL_TYPE = "faceModel";
    private static final String STICKER_TYPE = "stickerSrc";

    public Context context;
    public int preloadTime;
    /** Sticker/resource id to its local directory, filled by loadLocalStickers. */
    private final ConcurrentHashMap<String, String> localStickers = new ConcurrentHashMap<>();

    public static StickerManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        private static final StickerManager INSTANCE = new StickerManager();
    }

    public static String getFaceModelKey() {
        return FACE_MODEL_TYPE;
    }

    /** The face model is ready when its download dir holds files. */
    public static boolean isFaceModelReady() {
        return DownloadUtil.isFileNonEmpty(DownloadUtil.getDownloadDir(FACE_MODEL_TYPE, false));
    }

    /**
     * No cloud config key gives the face model's address, so the download ends as failed through
     * the download code's failure path, which tells the observers.
     */
    public static void downloadFaceModel() {
        if (isFaceModelReady()) {
            return;
        }
        DownloadInfo.Builder builder = new DownloadInfo.Builder("");
        builder.type = FACE_MODEL_TYPE;
        builder.id = FACE_MODEL_TYPE;
        builder.outputDir = DownloadUtil.getDownloadDir(FACE_MODEL_TYPE, false);
        DownloadRequest request = new DownloadRequest("", builder.outputDir, builder.build());
        request.status = 5;
        request.result = 2;
        DownloadUtil.getInstance().onStateChanged(3, request, 0);
    }

    /** Registers each sticker directory already under the sticker download dir by its name. */
    public static void loadLocalStickers() {
        File[] dirs = new File(DownloadUtil.getDownloadDir(STICKER_TYPE, false)).listFiles();
        if (dirs == null) {
            return;
        }
        for (File dir : dirs) {
            if (dir.isDirectory() && DownloadUtil.isFileNonEmpty(dir.getAbsolutePath())) {
                getInstance().localStickers.put(dir.getName(), dir.getAbsolutePath());
            }
        }
    }

    public String getResourcePath(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        return localStickers.get(id);
    }

    public void requestPreloadList(PreloadListMessage message) {
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /** Records the use of a downloaded resource and logs its result code. */
    public void report(String url, String type, String localPath, String result) {
        DownloadUtil.getInstance().recordSource(url, type, localPath);
        ApplicationDelegate.log("StickerManager::report " + type + " " + url + " result " + result);
    }
}
