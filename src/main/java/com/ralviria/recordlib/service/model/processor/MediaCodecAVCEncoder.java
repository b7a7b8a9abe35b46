/*
 * Picks an H.264 encoder and a YUV420 input layout for it, configures the codec, and throttles
 * input while the codec is busy. create first asks the platform's default video/avc encoder
 * whether it accepts the preferred color format, then the other one. Only if both fail does
 * findCodec scan every installed encoder. The chosen name and color flag go into the private
 * constructor, and configureCodec later builds the MediaFormat from the stored size, rate,
 * keyframe interval and bitrate. The object registers itself as its own frame-dropping policy, so
 * shouldDropFrame decides for each frame whether to skip it.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.TimeStamp;

public class MediaCodecAVCEncoder extends BaseMediaCodecProcessor implements Frame.Dropping {

    private static final String MIME = "video/avc";

    /**
     * Chosen by create: true means COLOR_FormatYUV420SemiPlanar and false means
     * COLOR_FormatYUV420Planar, and configureCodec passes this layout to the codec as
     * KEY_COLOR_FORMAT.
     */
    private boolean mNeedYUV420SemiPlanar;
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private int mKeyInterval;
    private int mBitrate;

    /**
     * Time of the last frame let through while the codec was busy. It starts at 0, so the first
     * busy frame passes whenever the clock reading is at least mMinInputInterval.
     */
    private long mLastAcceptedInputTimeStamp;
    private long mMinInputInterval;

    private MediaCodecAVCEncoder(String codecName, int width, int height, int frameRate,
            int keyInterval, int bitrate, boolean useYUV420SemiPlanar) {
        super(codecName);
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mKeyInterval = keyInterval;
        mBitrate = bitrate;
        mNeedYUV420SemiPlanar = useYUV420SemiPlanar;

        // Three quarters of one frame period in a 1e9-per-second unit: at 30 fps, 1000000000 / 30
        // = 33333333, and times 75 / 100 gives 24999999. frameRate must be nonzero, or this
        // division throws ArithmeticException.
        mMinInputInterval = (1000000000L / mFrameRate) * 75L / 100L;

        setFrameDropping(this);
    }

    public int width() {
        return mWidth;
    }

    public int height() {
        return mHeight;
    }

    public int frameRate() {
        return mFrameRate;
    }

    public int keyframeInterval() {
        return mKeyInterval;
    }

    public int bitRate() {
        return mBitrate;
    }

    public boolean needYUVSemiPlanar() {
        return mNeedYUV420SemiPlanar;
    }

    @Override
    protected boolean configureCodec(MediaCodec codec) {
        MediaFormat format = MediaFormat
                .createVideoFormat(MIME, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mKeyInterval);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                yuv420ColorFormat(mNeedYUV420SemiPlanar));
        // Any exception from configure, such as a rejected size or color format, becomes a false
        // return instead of propagating.
        boolean configured = true;
        try {
            codec.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            configured = false;
        }
        return configured;
    }

    @Override
    protected Frame.StreamType streamType() {
        return Frame.StreamType.VIDEO;
    }

    @Override
    public boolean shouldDropFrame(Frame frame, boolean codecBusy) {
        // Throttle input to about 75% of the frame interval, only when flagged.
        if (!codecBusy) {
            // An idle codec takes every frame and leaves mLastAcceptedInputTimeStamp unchanged, so
            // gaps are measured only from the last frame accepted while busy.
            return false;
        }
        // At 30 fps, a frame 20000000 units after the last accepted one is dropped, while one
        // 25000000 units later passes and becomes the new reference.
        long timeStamp = TimeStamp.timeStamp();
        long interval = timeStamp - mLastAcceptedInputTimeStamp;
        if (interval < mMinInputInterval) {
            return true;
        } else {
            mLastAcceptedInputTimeStamp = timeStamp;
            return false;
        }
    }

    /**
     * Encoders whose names begin with OMX.google are used only when no other encoder matches.
     */
    private static boolean isBadCodecChoice(String codecName) {
        return codecName.startsWith("OMX.google");
    }

    /**
     * Returns the first encoder, in MediaCodecList order, that supports video/avc with the given
     * color format and is not an OMX.google one. If only OMX.google encoders match, it returns the
     * last matching one; if none match, it returns null.
     */
    private static String findCodec(int colorFormat) {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo targetCodec = null;
        MediaCodecInfo fallback = null;
        // The loop ends as soon as a preferred encoder is found, so later entries are never
        // inspected.
        for (int i = 0; i < numCodecs && targetCodec == null; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {
                continue;
            }
            boolean supportedType = false;
            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equalsIgnoreCase(MIME)) {
                    supportedType = true;
                    break;
                }
            }
            if (!supportedType) {
                continue;
            }
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo
                    .getCapabilitiesForType(MIME);
            for (int matchedColorFormat : capabilities.colorFormats) {
                if (matchedColorFormat == colorFormat) {
                    if (!isBadCodecChoice(codecInfo.getName())) {
                        targetCodec = codecInfo;
                        break;
                    } else {
                        fallback = codecInfo;
                    }
                }
            }
        }
        if (targetCodec == null && fallback != null) {
            targetCodec = fallback;
        }
        if (targetCodec != null) {
            return targetCodec.getName();
        } else {
            return null;
        }
    }

    /**
     * Returns null when no encoder accepts either YUV420 layout for video/avc. Width, height, rate
     * and bitrate are not checked here; they first reach the codec in configureCodec.
     */
    public static MediaCodecAVCEncoder create(int width, int height,
            int frameRate, int keyInterval, int bitrate,
            boolean preferSemiPlanar) {
        MediaCodecInfo codecInfo = null;
        // Instantiates the default encoder only to read its MediaCodecInfo and releases it at
        // once. Any failure leaves codecInfo null, which falls through to the full scan.
        try {
            MediaCodec codec = MediaCodec.createEncoderByType(MIME);
            codecInfo = codec.getCodecInfo();
            codec.release();
        } catch (Exception e) {
        }

        String codecName = null;
        boolean needYUV420SemiPlanar = false;
        if (codecInfo != null) {
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo
                    .getCapabilitiesForType(MIME);

            // checkOrder is the pass that tries semi-planar. With preferSemiPlanar true it is 0,
            // so pass 0 tries semi-planar and pass 1 planar; with false it is 1, which reverses
            // the order.
            int checkOrder = 0;
            if (!preferSemiPlanar) {
                checkOrder = 1;
            }

            for (int j = 0; j < 2 && codecName == null; j++) {
                if (j == checkOrder) {
                    needYUV420SemiPlanar = true;
                } else {
                    needYUV420SemiPlanar = false;
                }
                int colorFormat = yuv420ColorFormat(needYUV420SemiPlanar);
                for (int matchedColorFormat : capabilities.colorFormats) {
                    if (matchedColorFormat == colorFormat) {
                        codecName = codecInfo.getName();
                        break;
                    }
                }
            }
        }

        // Uses the same two-pass order, but each pass scans all encoders through findCodec. So the
        // preferred layout on any encoder wins over the other layout on any encoder.
        if (codecName == null) {
            int checkOrder = 0;
            if (!preferSemiPlanar) {
                checkOrder = 1;
            }

            for (int j = 0; j < 2 && codecName == null; j++) {
                if (j == checkOrder) {
                    needYUV420SemiPlanar = true;
                } else {
                    needYUV420SemiPlanar = false;
                }
                int colorFormat = yuv420ColorFormat(needYUV420SemiPlanar);
                codecName = findCodec(colorFormat);
            }
        }

        // needYUV420SemiPlanar holds the layout of the pass that found codecName, because both
        // loops stop right after a match.
        if (codecName != null) {
            return new MediaCodecAVCEncoder(codecName, width, height,
                    frameRate, keyInterval, bitrate, needYUV420SemiPlanar);
        } else {
            return null;
        }
    }

    private static int yuv420ColorFormat(boolean semiPlanar) {
        if (semiPlanar) {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        } else {
            return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        }
    }


}
