/*
 * Callbacks an upload reports through: failure with SDK and HTTP status, progress while bytes are
 * written, and success.
 */
package com.cmcm.cmim.uploader;

public interface CMIMUploadListener {
    // 上传失败的回调
    public void onCMIMUploadFailed(CMIMUploaderContext cxt, int statusCode,
            String statusMessage, int httpStatus, String httpMessage);

    // 上传进度回调
    public void onCMIMUploadProgress(CMIMUploaderContext cxt);

    // 上传成功的回调
    public void onCMIMUploadSuccessed(CMIMUploaderContext cxt);

}
