// Stand-in for the Tencent cloud video upload SDK (com.tencent.qcloud.ugc): told how an upload goes.
package com.tencent.qcloud.ugc;

public interface TVCUploadListener {
    void onSucess(String fileId, String playUrl, String coverUrl);

    void onFailed(int errCode, String errMsg);

    void onProgress(long currentSize, long totalSize);
}
