package com.ralviria.recordlib.service.core;

import android.hardware.Camera;

import com.ralviria.recordlib.service.exception.KsyRecordException;
import com.ralviria.recordlib.service.util.BaseMediaHelper;
import com.ralviria.recordlib.service.util.OrientationActivity;

/**
 * Settings of a recording (camera, video and audio encoding, push url), made by its Builder. The
 * video profiles 4, 5 and 6 are the qualities of BaseMediaHelper.getQuality (crop levels 1, 2, 3)
 * and give the size of those levels unless a width and height are set.
 */
public class KsyRecordClientConfig {
    /** The device orientation the preview was last set up for, shared by the recorders. */
    public static int previewOrientation;

    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_CHANNEL = 1;

    private int mMode;
    private int mVideoProfile;
    private int mCameraType;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mVideoBitRate;
    private int mVideoFrameRate;
    private int mVideoKeyframeInterval;
    private int mAudioBitRate;
    private boolean mMediaCodecEnabled;
    private boolean mRotateByCodec;
    private String mUrl;
    private OrientationActivity mOrientationActivity;

    private KsyRecordClientConfig() {
    }

    public int getCameraType() {
        return mCameraType;
    }

    public void setmCameraType(int cameraType) {
        mCameraType = cameraType;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public void setmVideoWidth(int videoWidth) {
        mVideoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void setmVideoHeight(int videoHeight) {
        mVideoHeight = videoHeight;
    }

    public int getVideoBitRate() {
        return mVideoBitRate;
    }

    public void setmVideoBitRate(int videoBitRate) {
        mVideoBitRate = videoBitRate;
    }

    public int getVideoFrameRate() {
        return mVideoFrameRate;
    }

    public int getVideoKeyframeInterval() {
        return mVideoKeyframeInterval;
    }

    public int getAudioBitRate() {
        return mAudioBitRate;
    }

    public int getAudioSampleRate() {
        return AUDIO_SAMPLE_RATE;
    }

    public int getAudioChannel() {
        return AUDIO_CHANNEL;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setmUrl(String url) {
        mUrl = url;
    }

    public void setOrientationActivity(OrientationActivity orientationActivity) {
        mOrientationActivity = orientationActivity;
    }

    /** Checks that the settings can be recorded with before the recorder starts. */
    public boolean validateParam() throws KsyRecordException {
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            throw new KsyRecordException("video size must be positive: " + mVideoWidth + "x" + mVideoHeight);
        }
        if (mVideoBitRate <= 0 || mVideoFrameRate <= 0) {
            throw new KsyRecordException("video bitrate and frame rate must be positive");
        }
        if (mAudioBitRate <= 0) {
            throw new KsyRecordException("audio bitrate must be positive");
        }
        return true;
    }

    public static class Builder {
        private final KsyRecordClientConfig config = new KsyRecordClientConfig();

        public Builder setMode(int mode) {
            config.mMode = mode;
            return this;
        }

        public Builder setVideoProfile(int profile) {
            config.mVideoProfile = profile;
            return this;
        }

        public Builder setCameraType(int cameraType) {
            config.mCameraType = cameraType;
            return this;
        }

        public Builder setVideoWidth(int width) {
            config.mVideoWidth = width;
            return this;
        }

        public Builder setVideoHeigh(int height) {
            config.mVideoHeight = height;
            return this;
        }

        public Builder setVideoBitRate(int bitRate) {
            config.mVideoBitRate = bitRate;
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            config.mVideoFrameRate = frameRate;
            return this;
        }

        public Builder setVideoKeyframeInterval(int interval) {
            config.mVideoKeyframeInterval = interval;
            return this;
        }

        public Builder setAudioBitRate(int bitRate) {
            config.mAudioBitRate = bitRate;
            return this;
        }

        public Builder setMediaCodecEnabled(boolean enabled) {
            config.mMediaCodecEnabled = enabled;
            return this;
        }

        public Builder setRotateByCodec(boolean rotate) {
            config.mRotateByCodec = rotate;
            return this;
        }

        /**
         * A copy of the settings; a size left unset comes from the video profile. Throws
         * IllegalArgumentException for a camera type other than back or front, or a negative value.
         */
        public KsyRecordClientConfig build() {
            if (config.mCameraType != Camera.CameraInfo.CAMERA_FACING_BACK
                    && config.mCameraType != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                throw new IllegalArgumentException("unknown camera type " + config.mCameraType);
            }
            if (config.mVideoBitRate < 0 || config.mVideoFrameRate < 0 || config.mVideoKeyframeInterval < 0
                    || config.mAudioBitRate < 0) {
                throw new IllegalArgumentException("negative encoding setting");
            }
            KsyRecordClientConfig out = new KsyRecordClientConfig();
            out.mMode = config.mMode;
            out.mVideoProfile = config.mVideoProfile;
            out.mCameraType = config.mCameraType;
            int level = config.mVideoProfile - 3;
            out.mVideoWidth = config.mVideoWidth > 0 ? config.mVideoWidth : BaseMediaHelper.getVidWidthConfig(level);
            out.mVideoHeight = config.mVideoHeight > 0 ? config.mVideoHeight : BaseMediaHelper.getVidHeightConfig(level);
            out.mVideoBitRate = config.mVideoBitRate;
            out.mVideoFrameRate = config.mVideoFrameRate;
            out.mVideoKeyframeInterval = config.mVideoKeyframeInterval;
            out.mAudioBitRate = config.mAudioBitRate;
            out.mMediaCodecEnabled = config.mMediaCodecEnabled;
            out.mRotateByCodec = config.mRotateByCodec;
            return out;
        }
    }
}
