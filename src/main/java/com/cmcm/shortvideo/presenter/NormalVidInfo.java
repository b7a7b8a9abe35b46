/*
 * Upload record for a video that counts as finished as soon as the file upload succeeds, with no
 * publish step. Upload success goes straight to markSucceeded with a null feed, and upload failure
 * goes to markError with UPLOAD_ERROR. Both report the outcome and notify the listener once.
 */
package com.cmcm.shortvideo.presenter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cmcm.dynamic.presenter.bo.FeedBO;

public class NormalVidInfo extends VidInfo implements Parcelable {

    @Override
    protected final void markTokenSucceeded(String vid, String token) {
        super.markTokenSucceeded(vid, token);
        markSucceeded((FeedBO) null);
    }

    @Override
    protected final void markFailed(int errorCode, String errorMessage) {
        super.markFailed(errorCode, errorMessage);
        markError(ErrorCode.UPLOAD_ERROR, errorMessage);
    }

    @Override
    protected final void onFailure(int percent, String uploadId) {
        // Progress is forwarded only for the upload id stored first in uploadIds; reports for any
        // other id are ignored.
        if (!TextUtils.equals(uploadId, uploadIds[0])) {
            return;
        }
        onProgress(percent);
    }

    @Override
    protected final void markSucceeded(FeedBO boList) {
        super.markSucceeded(boList);
        // Reported with status 1 and an elapsed time of 0, since this class keeps no timing.
        reportUpload(uploadType, 1, videoUrl, videoSize, videoDuration, 0, "");
        if (listener != null) {
            listener.onSuccess2(boList);
            // Clearing the listener makes notification one-shot: a later markSucceeded or
            // markError still reports but no longer calls back.
            listener = null;
        }
    }

    @Override
    protected final void markError(ErrorCode error, String errorMessage) {
        super.markError(error, errorMessage);
        reportUpload(uploadType, 2, videoUrl, videoSize, videoDuration, 0, errorMessage);
        if (listener != null) {
            listener.onError(error);
            listener = null;
        }
    }

    @Override
    protected final void onProgress(int percent) {
        if (listener != null) {
            listener.onProgress3(percent);
        }
    }

    @Override
    protected final void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public NormalVidInfo() {
    }

    public NormalVidInfo(Parcel in) {
        super(in);
    }

    /**
     * Parcels nothing beyond what VidInfo writes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<NormalVidInfo> CREATOR = new Parcelable.Creator<NormalVidInfo>() {
        @Override
        public NormalVidInfo createFromParcel(Parcel source) {
            return new NormalVidInfo(source);
        }

        @Override
        public NormalVidInfo[] newArray(int size) {
            return new NormalVidInfo[size];
        }
    };
}
