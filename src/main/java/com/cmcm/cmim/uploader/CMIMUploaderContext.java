package com.cmcm.cmim.uploader;

/**
 * Per-upload state shared by the token request, the storage upload and the listener callbacks.
 */
public class CMIMUploaderContext {
    // data
    public CMIMUploadTokenModel tokenModel;

    // extend
    public CMIMUploadListener listener;

    // userId
    public String userId;

    // query
    public String appId;
    public String appKey;
    public String fService; // log, chatroom, private, group, crashes
    public String fType; // log, picture, audio, video, jnidump
    public String fSuffix; // zip, dmp, jpg, amr
    public String localPath;
    public long fileSize; // fsize
    public String fMd5; // fmd5

    // result
    public String errorMessage;
    public long uploadedBytes;

    // timing
    public long startTime;
    public long tokenResponseTime;
    public long uploadStartTime;
    public long connectTime;
    public long responseTime;
    public long finishTime;

    /**
     * Checks only the fields every request needs; appKey, fileSize and fMd5 are not checked here.
     */
    public final boolean invalid() {
        if (null == userId || userId.isEmpty()) return true;
        if (null == appId || appId.isEmpty()) return true;
        if (null == fService || fService.isEmpty()) return true;
        if (null == fType || fType.isEmpty()) return true;
        if (null == fSuffix || fSuffix.isEmpty()) return true;
        if (null == localPath || localPath.isEmpty()) return true;
        return false;
    }
    
    /**
     * Fills any missing timing so a failure reported before the token reply still has timestamps,
     * then calls the listener if there is one.
     */
    public final void notifyFailed(int statusCode, String statusMsg, int httpStatus, String httpMsg) {
        if (tokenResponseTime <= 0)
            tokenResponseTime = System.currentTimeMillis();
        // If no finish time was recorded, the token reply time is used, so the total time stops at
        // the token step.
        if (finishTime <= 0)
            finishTime = tokenResponseTime;
        if (null == listener) return;
        listener.onCMIMUploadFailed(this, statusCode, statusMsg, httpStatus, httpMsg);
    }

    /*
     * CMIM 0: 成功 -1: 没有指定Service -2: 没有指定上传的文件类型 -3: 文件后缀名无效 -4: 上传文件路径无效 -5: 没有
     * 必须的SDK参数 -6: 无法获取上传文件的路径 -7: MD5值无效 -10: SDK参数无效或不完整 -20: 请求
     * 上传Token时产生的错误
     */

    /*
     * File Service Name 0. log 1. chatroom 2. private 3. group 4. crashes
     */

    /*
     * File Type Name 0. log 1. picture 2. audio 3. video 4. jnidump
     */

}
