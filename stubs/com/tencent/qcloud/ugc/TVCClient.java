// Stand-in for the Tencent cloud video upload SDK (com.tencent.qcloud.ugc): checks the files, then fails the upload, as no upload server can be reached.
package com.tencent.qcloud.ugc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.qcloud.ugc.impl.TVCUploadInfo;

import java.io.File;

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
    public int uploadVideo(TVCUploadInfo info, final TVCUploadListener listener) {
        final int code;
        final String message;
        if (info == null || info.filePath == null || signature == null || signature.isEmpty()) {
            code = ERR_UGC_INVALID_PARAM;
            message = "invalid upload parameters";
        } else if (!new File(info.filePath).isFile() || (info.coverPath != null && !info.coverPath.isEmpty() && !new File(info.coverPath).isFile())) {
            code = ERR_UGC_FILE_NOT_EXIST;
            message = "file not exist";
        } else {
            code = ERR_UGC_REQUEST_FAILED;
            message = "upload server unreachable";
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(code, message);
            }
        });
        return code == ERR_UGC_REQUEST_FAILED ? NO_ERROR : code;
    }
}
