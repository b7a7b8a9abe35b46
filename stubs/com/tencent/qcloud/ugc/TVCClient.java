// Stand-in for the Tencent cloud video upload SDK (com.tencent.qcloud.ugc): sends the video and its cover
// to the server stand-in (/vod/upload on the app's API host, signed with the upload token) and reports
// the stored files' ids and URLs, or the error, on the main thread.
package com.tencent.qcloud.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.cmcm.live.utils.ServerAddressUtils;
import com.tencent.qcloud.ugc.impl.TVCUploadInfo;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class TVCClient {

    public static final int NO_ERROR = 0;
    public static final int ERR_UGC_REQUEST_FAILED = 1001;
    public static final int ERR_UGC_INVALID_PARAM = 1013;
    public static final int ERR_UGC_FILE_NOT_EXIST = 1015;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String signature;

    public TVCClient(Context context, String secretId, String signature) {
        this.signature = signature;
    }

    /** Starts the upload; 0 when it started, else the error code (also given to the listener). */
    public int uploadVideo(final TVCUploadInfo info, final TVCUploadListener listener) {
        if (info == null || info.filePath == null || signature == null || signature.isEmpty()) {
            return fail(listener, ERR_UGC_INVALID_PARAM, "invalid upload parameters");
        }
        final File video = new File(info.filePath);
        final File cover = info.coverPath == null ? null : new File(info.coverPath);
        if (!video.isFile() || (cover != null && !cover.isFile())) {
            return fail(listener, ERR_UGC_FILE_NOT_EXIST, "file not exist");
        }
        new Thread(() -> {
            try {
                JSONObject body = new JSONObject().put("sign", signature)
                        .put("video", Base64.encodeToString(Files.readAllBytes(video.toPath()), Base64.NO_WRAP))
                        .put("cover", cover == null ? "" : Base64.encodeToString(Files.readAllBytes(cover.toPath()), Base64.NO_WRAP));
                HttpURLConnection http = (HttpURLConnection) new URL(ServerAddressUtils.getApiBaseUrl() + "/vod/upload").openConnection();
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = http.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                final long total = video.length();
                handler.post(() -> listener.onProgress(total, total));
                JSONObject answer;
                try (InputStream in = http.getInputStream()) {
                    answer = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                }
                final JSONObject data = answer.optJSONObject("data");
                if (answer.optInt("status") != 200 || data == null) {
                    fail(listener, ERR_UGC_REQUEST_FAILED, "upload refused: " + answer.optInt("status"));
                } else {
                    handler.post(() -> listener.onSucess(data.optString("fileId"), data.optString("videoUrl"), data.optString("coverUrl")));
                }
            } catch (Exception e) {
                fail(listener, ERR_UGC_REQUEST_FAILED, String.valueOf(e));
            }
        }, "TVCUpload").start();
        return NO_ERROR;
    }

    private int fail(final TVCUploadListener listener, final int code, final String message) {
        handler.post(() -> listener.onFailed(code, message));
        return code;
    }
}
