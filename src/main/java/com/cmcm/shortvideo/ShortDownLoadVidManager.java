/*
 * Downloads a short video into a fresh local .mp4 file and reports progress, success or failure
 * through DownLoadCallback on the given Handler's thread. startDownload tries the video cache
 * proxy URL before the raw path, names the output file from an MD5 of that URL, and enqueues it
 * with DownloadUtil. Its observer posts each update to the Handler. The shared VideoWatermarkInfo
 * also collects an outcome code, the elapsed milliseconds and the total size. cancelDownload
 * depends on the URL stored by startDownload, so it only reaches DownloadUtil after a download has
 * been enqueued.
 */
package com.cmcm.shortvideo;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;
import com.cm.common.download.DownloadUtil;
import com.cm.common.util.MD5Util;
import com.cmcm.kewlplayer.VideoCacheMgr;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * 下载
 */
public class ShortDownLoadVidManager {
    static final String logTag = "ShortDownLoadVidManager";
    DownLoadCallback callback;
    private Context context;
    Handler handler;
    ShortVidWatermarkManager.VideoWatermarkInfo watermarkInfo;
    /**
     * Value passed to onProgress5. startDownload replaces it with a randomly picked entry of
     * ratios, so 0.5 only holds before the first start.
     */
    float ratio = 0.5f;
    private float[] ratios = {0.35f, 0.4f, 0.45f, 0.5f};
    /**
     * Enqueue time in milliseconds. The observer subtracts it to record the elapsed time, then
     * resets it to 0.
     */
    long startTime = 0;
    /**
     * URL that was actually enqueued, either the proxy URL or the raw path. While it is unset,
     * cancelDownload skips the DownloadUtil call.
     */
    private String videoUrl;

    public ShortDownLoadVidManager(Context context, Handler handler, DownLoadCallback callback) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
    }

    public final void startDownload(ShortVidWatermarkManager.VideoWatermarkInfo info) {
        this.watermarkInfo = info;
        if (info != null && !TextUtils.isEmpty(info.videoPath)) {

            String desUrl = "";
            try {
                // The proxy URL from the video cache is tried first. If it throws or returns
                // empty, the raw videoPath is used instead.
                desUrl = VideoCacheMgr.getInstance(context).getProxyUrl(info.videoPath);
                LogHelper.d(logTag, " desUrl: " + desUrl);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.d(logTag, " desUrl is error   desUrl:" + desUrl);
            }
            if (TextUtils.isEmpty(desUrl)) {
                desUrl = info.videoPath;
            }
            Random random = new Random();
            // nextInt(4) yields 0..3, which matches the four entries of ratios.
            ratio = ratios[random.nextInt(4)];
            // The file name is derived from the chosen URL, so the same URL maps to the same file,
            // which is deleted and recreated on each start.
            String outPath = createOutFile(desUrl);
            if (TextUtils.isEmpty(outPath)) {
                LogHelper.d(logTag, " outPath 为空");
                if (callback != null) {
                    callback.onFailure();
                }
                return;
            }
            videoUrl = desUrl;
            DownloadInfo.Builder builder = new DownloadInfo.Builder(desUrl);
            builder.setPath(outPath);
            builder.type = "shareDownload";
            builder.priority = 3;
            DownloadInfo info1 = builder.build();
            DownloadUtil.getInstance();
            DownloadUtil.enqueueWithObserver(info1, new DownloadObserver() {
                @Override
                public final void onUpdate(final DownloadRequest request) {
                    if (handler != null) {
                        // Each update is posted to the Handler, so callbacks and watermarkInfo
                        // writes run on its thread. With a null Handler, no update is delivered at
                        // all.
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                if (request.isReadyToUnzip()) {
                                    if (callback != null) {
                                        callback.onSuccess(outPath);
                                    }
                                    //下载成功
                                    watermarkInfo.rectWidth = 1;
                                    // On success the outcome is recorded in watermarkInfo:
                                    // rectWidth becomes 1, marginY the milliseconds since enqueue,
                                    // and rectHeight the total size cast to int.
                                    watermarkInfo.marginY = (int) (System.currentTimeMillis() - startTime);
                                    startTime = 0;
                                    watermarkInfo.rectHeight = (int) request.totalSize;//fileSize
                                } else if (request.status == 2) {
                                    if (callback != null) {
                                        callback.onProgress5((int) request.getProgress(), ratio);
                                    }
                                } else if (request.isFailed()) {
                                    LogHelper.d(logTag, " download error " + request.errorCode);
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                    // A 3 written by cancelDownload is kept, so a failure that
                                    // follows a cancel is not recorded as 2.
                                    if (watermarkInfo.rectWidth != 3) {
                                        watermarkInfo.rectWidth = 2;
                                    }
                                    watermarkInfo.marginY = (int) (System.currentTimeMillis() - startTime);
                                    startTime = 0;
                                    watermarkInfo.rectHeight = (int) request.totalSize;//fileSize
                                }
                            }
                        });
                    }
                }
            });
            // Set only after enqueueing, so the observer's elapsed time is measured from this
            // point.
            startTime = System.currentTimeMillis();
        } else {
            LogHelper.d(logTag, " downLoadUrl is empty");
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    public final void cancelDownload() {
        if (!TextUtils.isEmpty(videoUrl)) {
            DownloadUtil.getInstance();
            DownloadUtil.cancelDownload(videoUrl);
        }
        // Writes 3 into rectWidth, which the observer's failure branch preserves.
        watermarkInfo.rectWidth = 3;
    }

    public interface DownLoadCallback {
        void onSuccess(String filePath);

        void onProgress5(float progress, float ratio);

        void onFailure();
    }

    /**
     * Builds the path as download dir + MD5(videoPath) + ".mp4", removes any old file, and creates
     * missing parent dirs and an empty file. Returns null if the file still does not exist
     * afterwards, for example when createNewFile threw.
     */
    private static String createOutFile(String videoPath) {
        String outPath = "";
        if (!TextUtils.isEmpty(videoPath) && !TextUtils.isEmpty(getDownloadDir())) {
            outPath = getDownloadDir() + MD5Util.encryptString(videoPath) + ".mp4";
        }
        File outFile = new File(outPath);
        if (outFile.exists()) {
            outFile.delete();
        }
        if ((outFile.getParentFile() != null) && (!outFile.getParentFile().exists())) {
            File parentFile = outFile.getParentFile();
            parentFile.mkdirs();
        }
        try {
            outFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!outFile.exists()) {
            return null;
        } else {
            LogHelper.d(logTag, "outFile.exists :" + outFile.exists());
            return outPath;
        }
    }

    private static String getDownloadDir() {
        DownloadUtil.getInstance();
        // Uses the same shareDownload type that startDownload sets on the request.
        return DownloadUtil.getDownloadDir("shareDownload", true);
    }
}
