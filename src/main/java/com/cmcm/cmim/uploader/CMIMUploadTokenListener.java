/*
 * Callbacks for the upload-token request, reporting failure codes or the parsed token object.
 */
package com.cmcm.cmim.uploader;

public interface CMIMUploadTokenListener {
    // 获取Token失败的回调
    public void onTokenFailed(int statusCode, String statusMessage, int httpStatus, String httpMessage);

    // 获取Token成功的回调
    public void onTokenReceived(Object tokenModel);
}
