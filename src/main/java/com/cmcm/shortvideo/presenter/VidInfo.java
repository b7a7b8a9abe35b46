/*
 * Holds the state of one short-video upload (local video and cover paths, server keys and URLs,
 * sizes, timing and per-part status) and drives it. upload checks the video file and builds a
 * cover from a video frame when needed; upload2 records sizes, start time and attempt count;
 * doUpload then requests a video token and an image token over HTTP. When both token types arrive,
 * the uploader picked by the static service field is handed this object, and the mark methods fill
 * statusCode, end times and durations. In tokenStatus, uploadStatus and uploadIds, index 0 is the
 * video and index 1 the cover. Instances travel as Parcelables, and reportUpload sends a trace
 * event on a background thread.
 */
package com.cmcm.shortvideo.presenter;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.common.util.NetworkUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.livesdk.R;
import com.cmcm.shortvideo.model.ShortVidMsg;
import com.ralviria.recordlib.service.util.LogHelper;
import com.ralviria.recordlib.service.util.NetworkMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 短视频上传信息
 */
public abstract class VidInfo implements Parcelable {
    public static final String TAG = VidInfo.class.getName();
    protected final Object lock = new Object();
    /**
     * vid
     */
    public String vid = "";
    /**
     * 视频地址
     */
    public String videoUrl = "";
    /**
     * 封面地址
     */
    public String imageUrl = "";
    /**
     * 视频本地路径
     */
    public String videoPath = "";
    /**
     * 封面本地路径
     */
    public String coverPath = "";
    /**
     * video_key
     */
    public String videoKey = "";
    /**
     * image_key
     */
    public String imageKey = "";
    /**
     * videoExt
     */
    public String videoExt = "mp4";
    /**
     * imageExt
     */
    public String imageExt = "jpg";
    /**
     * 状态码
     */
    public String statusCode = "";
    /**
     * 错误信息
     */
    public String errorMessage = "";
    /**
     * Sizes in kilobytes, set by upload2 as file length divided by 1024 with integer division, so
     * a 1500-byte file gives 1.
     */
    public long videoSize;
    public long coverSize;
    /**
     * 视频时长 (seconds)
     */
    public int duration;
    /**
     * 视频宽
     */
    public int width;
    /**
     * 视频高
     */
    public int height;
    /**
     * startTime is set in upload2; markSucceeded sets endTime and totalDuration = endTime -
     * startTime, while markError sets both to -1.
     */
    public long startTime;
    public long endTime;
    public long totalDuration;
    /**
     * Per-part arrays with index 0 for video and 1 for cover; -1 means not yet known, tokenStatus
     * becomes 1 when a token of that type arrives, uploadStatus becomes 1 or 0 through the mark
     * methods, and uploadIds holds the token strings.
     */
    protected volatile int[] tokenStatus = new int[]{-1, -1};
    protected volatile int[] uploadStatus = new int[]{-1, -1};
    protected volatile String[] uploadIds = new String[]{"", ""};
    /**
     * Both start times are set together once both tokens exist; each end time and duration is set
     * by setVideoUploaded or setImageUploaded.
     */
    public long videoStartTime;
    public long videoEndTime;
    public long videoDuration;
    public long imageStartTime;
    public long imageEndTime;
    public long imageDuration;
    /**
     * Incremented once per upload2 call, so the first attempt records 1; it is written into the
     * report reason.
     */
    public int retryCount;
    /**
     * Sent with the token request, and it must equal 1 for isInvalid to return false.
     */
    public int uploadType;//上传类型
    /**
     * Stored by upload2 just before doUpload, not by upload itself.
     */
    protected OnUploadListener listener = null;
    /**
     * Static, so one value applies to every instance; it picks the uploader and the service value
     * sent with the token request and the report, and the Parcel constructor overwrites it.
     */
    public static BaseUploader.SERVICE service = BaseUploader.SERVICE.SERVICE_TENCENT;

    protected VidInfo() {
    }

    /**
     * 上传状态监听
     */
    public interface OnUploadListener {
        void onStart();

        void onProgress3(int progress);

        void onSuccess2(FeedBO feed);

        void onError(ErrorCode errorCode);

        void onMessage(String message);
    }

    /**
     * 原始的网络请求状态码
     */
    public static final String STATUS_CODE_200 = "200";
    /**
     * statusCode values written by markSucceeded (200) and markError (500).
     */
    public static final String STATUS_CODE_500 = "500";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so this order must match the Parcel constructor
        // field for field; service is written as its enum ordinal.
        dest.writeInt(uploadType);
        dest.writeInt(service.ordinal());
        dest.writeString(vid);
        dest.writeString(videoUrl);
        dest.writeString(imageUrl);
        dest.writeString(videoPath);
        dest.writeString(coverPath);
        dest.writeString(videoKey);
        dest.writeString(imageKey);
        dest.writeString(videoExt);
        dest.writeString(imageExt);
        dest.writeString(statusCode);
        dest.writeString(errorMessage);
        dest.writeLong(videoSize);
        dest.writeLong(coverSize);
        dest.writeInt(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeIntArray(tokenStatus);
        dest.writeIntArray(uploadStatus);
        dest.writeStringArray(uploadIds);
        dest.writeLong(videoStartTime);
        dest.writeLong(videoEndTime);
        dest.writeLong(videoDuration);
        dest.writeLong(imageStartTime);
        dest.writeLong(imageEndTime);
        dest.writeLong(imageDuration);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(totalDuration);
        dest.writeInt(retryCount);
    }

    protected VidInfo(Parcel in) {
        uploadType = in.readInt();
        // The ordinal is mapped back through values(), so both sides need the same SERVICE
        // constant order; the result lands in the static field shared by all instances.
        service = BaseUploader.SERVICE.values()[in.readInt()];
        vid = in.readString();
        videoUrl = in.readString();
        imageUrl = in.readString();
        videoPath = in.readString();
        coverPath = in.readString();
        videoKey = in.readString();
        imageKey = in.readString();
        videoExt = in.readString();
        imageExt = in.readString();
        statusCode = in.readString();
        errorMessage = in.readString();
        videoSize = in.readLong();
        coverSize = in.readLong();
        duration = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // Reads into the existing two-element arrays, so the written arrays must also have two
        // elements or Parcel throws.
        in.readIntArray(tokenStatus);
        in.readIntArray(uploadStatus);
        in.readStringArray(uploadIds);
        videoStartTime = in.readLong();
        videoEndTime = in.readLong();
        videoDuration = in.readLong();
        imageStartTime = in.readLong();
        imageEndTime = in.readLong();
        imageDuration = in.readLong();
        startTime = in.readLong();
        endTime = in.readLong();
        totalDuration = in.readLong();
        retryCount = in.readInt();
    }

    /**
     * 是否无效
     */
    public final boolean isInvalid() {
        // Invalid when vid is empty or uploadType is anything other than 1; doUpload sets vid to
        // empty, so after that the object reads as invalid until something fills vid again.
        return TextUtils.isEmpty(vid) || uploadType != 1;
    }

    public final void deleteFiles() {
        // Deletion runs on a background pool thread; a false return from delete is ignored and
        // exceptions are only printed.
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                try {
                    new File(videoPath).delete();
                    new File(coverPath).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 开始上传
     */
    public final void upload(OnUploadListener listener) {
        // With no network only a toast is posted to the main thread; the method still goes on to
        // the file checks.
        if (!NetworkUtil.isNetworkAvailable(ApplicationDelegate.getContext())) {
            // 弹错误提示
            MainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.message_for_network_error, 0);
                }
            });
        }
        File vidFile = new File(videoPath);
        // A missing or empty video ends here with only onMessage; no error is marked and upload2
        // is never reached.
        if (!vidFile.exists() || vidFile.length() == 0) {
            listener.onMessage("vid file not exist");

            return;
        }
        File coverFile = new File(coverPath);
        // A missing or empty cover is rebuilt from the video; when that fails, generateCover has
        // already marked the error.
        if (!coverFile.exists() || coverFile.length() == 0) {
            if (!generateCover(listener)) {
                return;
            }
        }

        upload2(listener);
    }

    /**
     * 上传
     */
    protected void upload2(OnUploadListener listener) {
        // Checked again because generateCover can return true without a usable file, for example
        // when opening coverPath for writing fails.
        if (!new File(coverPath).exists() || new File(coverPath).length() == 0) {
            listener.onMessage("cover file not exist");
            ErrorCode generate_cover_error = ErrorCode.GENERATE_COVER_ERROR;
            markError(generate_cover_error, ErrorCode.GENERATE_COVER_ERROR.message);

            return;
        }
        this.listener = listener;
        // Example: a 2,560,000-byte video gives videoSize 2500.
        videoSize = new File(videoPath).length() / 1024;
        coverSize = new File(coverPath).length() / 1024;
        startTime = System.currentTimeMillis();
        retryCount++;
        doUpload();
    }

    /**
     * 生成封面
     *
     * @return false 无法取到视频帧
     */
    private boolean generateCover(OnUploadListener listener) {
        // Takes the frame at time 0, falls back to the retriever's default frame, and writes it to
        // coverPath as a JPEG.
        MediaMetadataRetriever mr = null;
        try {
            mr = new MediaMetadataRetriever();
            mr.setDataSource(videoPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mr != null) {
            // getFrameAtTime takes its time in microseconds; the no-argument form is tried only
            // when time 0 yields null.
            Bitmap frameAtTime = mr.getFrameAtTime(0);
            if (frameAtTime == null) {
                frameAtTime = mr.getFrameAtTime();
            }
            // No frame at all: report it, mark GENERATE_COVER_ERROR, release the retriever and
            // return false so upload stops.
            if (frameAtTime == null) {
                listener.onMessage("Cant not generate Cover Image");
                ErrorCode generate_cover_error = ErrorCode.GENERATE_COVER_ERROR;
                markError(generate_cover_error, ErrorCode.GENERATE_COVER_ERROR.message);

                try {
                    mr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return false;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(coverPath);
                // 1 * 100 is quality 100, the top of the 0–100 range Bitmap.compress accepts.
                frameAtTime.compress(Bitmap.CompressFormat.JPEG, 1 * 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                // flush and close sit in finally so the stream is closed whichever way the try
                // block exits.
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                mr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // true is also returned when the cover could not be written, which is why upload2 checks
        // the file again.
        return true;
    }

    private void doUpload() {
        // The previous video URL is kept for the token request before every server-side field is
        // cleared for this attempt.
        String lastVideoUrl = !TextUtils.isEmpty(videoUrl) ? videoUrl : "";
        // Both parts go back to unknown so a retry never reuses tokens, ids or results from an
        // earlier attempt.
        tokenStatus[0] = -1;
        tokenStatus[1] = -1;
        uploadStatus[0] = -1;
        uploadStatus[1] = -1;
        uploadIds[0] = "";
        uploadIds[1] = "";
        vid = "";
        videoUrl = "";
        imageUrl = "";
        videoKey = "";
        imageKey = "";
        int type = uploadType;
        AsyncActionCallback callback = new AsyncActionCallback() {
            @Override
            public void onResult(int result, Object obj) {
                TokenBO[] tokenBO = null;
                // Only result 1 with exactly two tokens continues; anything else is marked as a
                // token error.
                if (result == 1 && obj != null && obj instanceof TokenBO[]) {
                    tokenBO = (TokenBO[]) obj;
                    if (tokenBO.length != 2) {
                        markError(ErrorCode.TOKEN_ERROR, ErrorCode.TOKEN_ERROR.message + " lack params " + String.valueOf(obj));
                        return;
                    }
                    // Tokens are matched by their type, not their position: "video" fills index 0
                    // plus videoUrl and videoKey (taken from the token's vid), and "image" fills
                    // index 1 plus imageUrl and imageKey.
                    for (int i = 0; i < tokenBO.length; i++) {
                        if (TextUtils.equals(tokenBO[i].type, "video")) {
                            uploadIds[0] = tokenBO[i].token;
                            tokenStatus[0] = 1;
                            videoUrl = tokenBO[i].url;
                            videoKey = tokenBO[i].vid;
                        } else if (TextUtils.equals(tokenBO[i].type, "image")) {
                            uploadIds[1] = tokenBO[i].token;
                            tokenStatus[1] = 1;
                            imageUrl = tokenBO[i].url;
                            imageKey = tokenBO[i].vid;
                        }
                    }
                    // Both types must be present; for example two "video" tokens leave
                    // tokenStatus[1] at -1 and lead to the token error below.
                    if (tokenStatus[0] == 1 && tokenStatus[1] == 1) {
                        videoStartTime = System.currentTimeMillis();
                        imageStartTime = System.currentTimeMillis();
                        // The uploader for the current service gets this object, which now carries
                        // both tokens in uploadIds.
                        BaseUploader.getUploader(service).upload(VidInfo.this);
                    } else {
                        markError(ErrorCode.TOKEN_ERROR, ErrorCode.TOKEN_ERROR.message + " lack params " + String.valueOf(obj));
                    }

                } else {
                    // Covers a result other than 1, a null payload or a payload that is not a
                    // TokenBO array; the message ends with obj's text, or nothing when obj is
                    // null.
                    markError(ErrorCode.TOKEN_ERROR, ErrorCode.TOKEN_ERROR.message + " " + (obj != null ? obj.toString() : ""));
                }
            }

        };
        // One request asks for both token types ("video,image") and passes the service value,
        // uploadType and the previous video URL.
        ShortVidMsg.GetTokenV2Msg msg = new ShortVidMsg.GetTokenV2Msg(service.value, type, "video,image", lastVideoUrl, callback);
        HttpManager.getInstance().send(msg);
    }

    protected abstract void onStart();

    protected abstract void onProgress(int justDone);

    protected abstract void onFailure(int index, String message);

    /**
     * Example: startTime 10,000 and an end of 13,500 give totalDuration 3500 ms.
     */
    protected void markSucceeded(FeedBO feed) {
        statusCode = STATUS_CODE_200;
        endTime = System.currentTimeMillis();
        totalDuration = endTime - startTime;
    }

    /**
     * The -1 in endTime and totalDuration separates an error from a measured time, and statusCode
     * 500 with the message records the failure.
     */
    protected void markError(ErrorCode errorCode, String message) {
        statusCode = STATUS_CODE_500;
        errorMessage = message;
        endTime = -1;
        totalDuration = -1;
    }

    /**
     * Marks both parts uploaded (status 1), stamps their end times and stores the keys.
     */
    protected void markTokenSucceeded(String videoKey, String imageKey) {
        setVideoUploaded(true);
        setImageUploaded(true);
        this.videoKey = videoKey;
        this.imageKey = imageKey;
    }

    /**
     * Sets both parts to status 0 and stamps their end times.
     */
    protected void markFailed(int index, String message) {
        setVideoUploaded(false);
        setImageUploaded(false);
    }

    /**
     * Duration is counted from videoStartTime, which is set when the tokens arrive; if it is still
     * 0, the duration equals the current epoch time.
     */
    private void setVideoUploaded(boolean uploaded) {
        uploadStatus[0] = uploaded ? 1 : 0;
        videoEndTime = System.currentTimeMillis();
        videoDuration = videoEndTime - videoStartTime;
    }

    private void setImageUploaded(boolean uploaded) {
        uploadStatus[1] = uploaded ? 1 : 0;
        imageEndTime = System.currentTimeMillis();
        imageDuration = imageEndTime - imageStartTime;
    }

    /**
     * 错误码
     */
    public enum ErrorCode {
        /**
         * 文件不存在
         */
        FILE_NOT_EXIST("FILE DOES NOT EXIST"),
        /**
         * 获取token失败
         */
        TOKEN_ERROR("GET TOKEN FAILURE"),
        /**
         * 上传失败
         */
        UPLOAD_ERROR("UPLOAD TO CHINA NET CENTER FAILURE"),
        /**
         * 视频发布失败
         */
        PUBLISH_ERROR("VIDEO PUBLISH FAILURE"),
        /**
         * 动态失败
         */
        FEED_ERROR("GENERATE FEED FAILURE"),
        /**
         * 封面生成错误
         **/
        GENERATE_COVER_ERROR("GENERATE_COVER_ERROR"),;
        /**
         * Fixed text for each code, used as the start of the messages passed to markError.
         */
        String message;

        ErrorCode(String message) {
            this.message = message;
        }
    }

    /**
     * Builds one trace event and sends it on a background thread; type 2 refreshes the network
     * state first.
     */
    protected final void reportUpload(final int source, final int type, final String vid, final long videoSize,
                                      final long uploadLength, final long callLength, final String reason) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                //刷新网络状态
                if (type == 2) {
                    NetworkMonitor.updateNetwork();
                }

                String createTime = "";
                if (videoPath != null) {
                    // For paths longer than 30 characters, createTime is the 19 characters that
                    // end 4 before the end, i.e. just before a four-character extension such as
                    // ".mp4"; shorter paths are used whole.
                    if (videoPath.length() > 30) {
                        createTime = videoPath.substring(videoPath.length() - 23, videoPath.length() - 4);
                    } else {
                        createTime = videoPath;
                    }
                }

                String _reason = "";
                // The reason gets a T or W prefix depending on the service; any other service
                // leaves _reason empty.
                if (service == BaseUploader.SERVICE.SERVICE_TENCENT) {
                    _reason = "T : retry = " + retryCount + ", time = " + createTime + " " + reason;
                } else if (service == BaseUploader.SERVICE.SERVICE_CHINA_NET) {
                    _reason = "W : retry = " + retryCount + ", time = " + createTime + " " + reason;
                }
                // A reason over 256 characters is cut to its first 250, while one of exactly 256
                // is kept whole.
                if (_reason.length() > 256) {
                    _reason = _reason.substring(0, 250);
                }

                // vid and videoSize here are the method parameters, which shadow the instance
                // fields of the same names.
                BaseTracer tracer = new BaseTracerImpl("kewl_video_send_new");
                tracer.put("types", type);//上报阶段
                tracer.putString("vid", vid);
                tracer.putLong("vsize", videoSize);
                tracer.putLong("uploadlength", uploadLength);//上传耗时
                tracer.putLong("calllength", callLength);//动态接口耗时
                tracer.put("source", source);
                tracer.putString("reason", _reason);
                tracer.put("service", service.value);
                tracer.report();

                //调试日志
                LogHelper.d(
                    "UploadFile",
                    " type = " + type + " vid = " + vid + " vsize = " + videoSize + "  uploadDuration = "
                            + uploadLength + " serverDuration = " + callLength + " reason = " + _reason + " service = "
                            + service + "retryCount = " + retryCount);
            }
        });


    }

}
