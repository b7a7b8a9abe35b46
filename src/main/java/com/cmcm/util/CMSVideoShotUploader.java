/*
 * Captures screenshots of the current video room when one user reports another and uploads them.
 * reportVideoShot checks that the reporter, room, reported user and text are all present, records
 * the triple in SimpleMemory so it is handled once, and schedules three uploader instances on the
 * main thread. When run, each instance asks VideoUtil for a screenshot with itself as the
 * callback. onResult then saves the bitmap as a JPEG on a background thread, sends it with the
 * report fields to the feedback endpoint and deletes the local file.
 */
package com.cmcm.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class CMSVideoShotUploader implements VideoUtil.CommandDelegate.Callback, Runnable {

    private String roomId;
    private String reporterUid;
    private String reportedUid;
    private String content;

    /**
     * Room and reporter are read when the instance is created, that is when reportVideoShot
     * schedules it, not when the screenshot is taken.
     */
    private CMSVideoShotUploader(String reportedUid, String content) {
        this.roomId = VideoUtil.getInstance().getKey();

        this.reportedUid = reportedUid;
        this.reporterUid = AccountManager.getInstance().getUserId();
        this.content = content;
    }

    @Override
    public void onResult(boolean success, final Object object) {
        // Only a successful Bitmap result is used. The bitmap is recycled on the background thread
        // right after it is saved.
        if (!success || object == null || !(object instanceof Bitmap)) {
            return;
        }
        final Bitmap bitmap = (Bitmap) object;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                //-----// Save
                File file = saveScreenshot(bitmap);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                //-----// Upload
                if (file != null) {
                    new StringBuilder("upload: ").append(file.getAbsolutePath());
                    // The message reads the image bytes in its constructor, so deleting the file
                    // after send leaves the data already held by the message intact.
                    VideoShotPostMessage message = new VideoShotPostMessage(file, roomId, reporterUid, reportedUid, content);
                    HttpManager.getInstance().send(message);
                    file.delete();
                }
            }
        });
    }

    private File saveScreenshot(Bitmap bitmap) {
        boolean result = false;
        // The name has the form CMSVideoShot_<roomId>_<millis>.jpg in the app cache directory, and
        // null is returned if writing fails.
        String fileName = String.format(Locale.US, "CMSVideoShot_%s_%d.jpg", roomId, System.currentTimeMillis());
        File file = new File(ApplicationDelegate.getContext().getCacheDir(), fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // JPEG quality 70. On failure the stream is closed and the partial file is removed
            // from the cache directory.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
            result = true;
        } catch (Exception e) {
        } finally {
            if (!result) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
                file.delete();
            }
        }
        return result ? file : null;
    }

    @Override
    public void run() {
        VideoUtil.getInstance().screenshot(this);
    }

    public static void reportVideoShot(String reportedUid, String content) {
        String reporterUid = AccountManager.getInstance().getUserId();
        String roomId = VideoUtil.getInstance().getKey();
        if (TextUtils.isEmpty(reporterUid) ||
                TextUtils.isEmpty(roomId) ||
                TextUtils.isEmpty(reportedUid) ||
                TextUtils.isEmpty(content)) {
            return;
        }
        // The flag is set before any capture is scheduled. A repeated report of the same user by
        // the same reporter in the same room, keyed for example "u2_reported_by_u1_in_room_r9",
        // returns here.
        if (SimpleMemory.getInstance().getBoolean(buildReportKey(reportedUid, reporterUid, roomId))) {
            return;
        }
        SimpleMemory.getInstance().putTrue(buildReportKey(reportedUid, reporterUid, roomId));
        long delay = 200;
        long step = 1000;
        long total = 3000;
        // total / step is 3, so three captures are posted, at 200, 1200 and 2200 ms.
        for (long i = 0; i < total / step; i++) {
            MainThreadHandler.postDelayed(new CMSVideoShotUploader(reportedUid, content), delay);
            delay += step;
        }
    }

    private static String buildReportKey(String reportedUid, String reporterUid, String roomId) {
        return String.format(Locale.US, "%s_reported_by_%s_in_room_%s", reportedUid, reporterUid, roomId);
    }

    final static class VideoShotPostMessage extends BaseFilePostMessage {

        /**
         * The file part is added only when the image could be read. The report params are always
         * added, with type fixed to "1", and build runs after all of them are set.
         */
        public VideoShotPostMessage(File imagePath, String roomId, String reporterUid, String reportedUid, String content) {
            // set param
            String filePartName = "uploaded_file";
            String uploadFileName = imagePath.getName();
            byte[] data = readFileBytes(imagePath);
            if (data != null) {
                FilePart filePart = new FilePart();
                filePart.fieldName = filePartName;
                filePart.fileName = uploadFileName;
                filePart.contentType = "application/octet-stream";
                filePart.data = data;
                files.put(filePartName, filePart);
            }

            addParam("from_uid", reporterUid);
            addParam("uid", reportedUid);

            addParam("vid", roomId);
            addParam("type", "1");
            addParam("content", content);

            setCallback(null);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/feedback/send_v2";
        }

        @Override
        public final int onRawResultContent(String content) {
            setResultObject(content);
            return 1;
        }
    }
}
