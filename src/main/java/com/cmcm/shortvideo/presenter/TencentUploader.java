/*
 * Uploads a video and its cover through the TVCClient library and feeds the results back into the
 * VidInfo being uploaded.
 */
package com.cmcm.shortvideo.presenter;

import com.cmcm.BloodEyeApplication;
import com.tencent.qcloud.ugc.TVCClient;
import com.tencent.qcloud.ugc.TVCUploadListener;
import com.tencent.qcloud.ugc.impl.TVCUploadInfo;

public class TencentUploader extends BaseUploader {

    final static String logTag = TencentUploader.class.getName();

    public TencentUploader() {
    }

    @Override
    public final void upload(final VidInfo info) {
        // A client is created per upload with the first upload id; success passes the returned
        // video and image URLs to markTokenSucceeded, and failure passes the code and message to
        // markFailed.
        new TVCClient(BloodEyeApplication.getInstance(), "YOUR_TENCENT_SECRET_ID", info.uploadIds[0]).uploadVideo(new TVCUploadInfo(info.videoExt, info.videoPath, info.imageExt, info.coverPath), new TVCUploadListener() {
            @Override
            public final void onSucess(String fileId, String videoUrl, String imageUrl) {
                if(info != null) {
                    info.markTokenSucceeded(videoUrl, imageUrl);
                }
            }
            @Override
            public final void onFailed(int code, String errorInfo) {
                if(info != null) {
                    info.markFailed(code, errorInfo);
                }
            }
            @Override
            public final void onProgress(long uploadSize, long totalSize) {
                // Integer percent on longs, so 50 of 200 bytes gives 25; it is passed with
                // uploadIds[0], so the id check in onFailure matches.
                int percent = (int) (uploadSize * 100 / totalSize);
                if(info != null) {
                    info.onFailure(percent, info.uploadIds[0]);
                }
            }
        });
    }
}
