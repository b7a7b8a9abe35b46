/*
 * Holds the settings and state of one short-video upload: a 3 by 4 size, string metadata mostly
 * defaulting to "0", and mState, which takes one of the four STATE_ constants and starts at
 * STATE_NA.
 */
package com.ralviria.recordlib.service.model.mp4;

public class ShortVidUploadState {
    public float mUploadWidth = 3f;
    public float mUploadHeight = 4f;
    public String mPath;
    public String mUploadDesc ="";
    public String smooth ="0";
    public String nntime ="0";
    public String rotation ="0";
    public String stickerid ="0";
    public String mUserName = "user";

    public String mResID;

    public int mState = STATE_NA;
    public static final int STATE_UPLOADING = 0;
    public static final int STATE_UPLOAD_OK = 1;
    public static final int STATE_UPLOAD_FAIL = 2;
    public static final int STATE_NA = -1;
}
