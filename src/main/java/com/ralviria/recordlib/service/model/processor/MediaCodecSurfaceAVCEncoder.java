/*
 * Wraps a hardware H.264 encoder that takes its pictures from an input Surface instead of byte
 * buffers, for use without a player controller. configureCodec sets size, frame rate, key-frame
 * interval, bit rate and the surface colour format, then creates the input surface that getSurface
 * hands out, so the surface exists only after a successful configure. processInput forwards
 * nothing but end-of-stream, through signalEndOfInputStream. onStop releases the surface before
 * the base stop. The encoder name is resolved once and kept in a static cache.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import com.ralviria.recordlib.service.model.base.Frame;

public class MediaCodecSurfaceAVCEncoder extends BaseMediaCodecProcessor implements Frame.Dropping, SurfaceProcessor {
    private static final String MIME = "video/avc";
    private int mWidth;
    private int mHeight;
    private int mFrameRate;
    private int mKeyInterval;
    private int mBitRate;
    private Surface mInputSurface;

    private long mMinInputInterval;
    private long mLastAcceptedInputTimeStamp;

    /**
     * Shared across instances; it stays empty until an encoder lookup for video/avc succeeds.
     */
    private static String sCodecName = "";

    public MediaCodecSurfaceAVCEncoder(
            int width,
            int height,
            int frameRate,
            int keyInterval,
            int bitRate) {
        super(MediaCodecSurfaceAVCEncoder.getCodeName());
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mKeyInterval = keyInterval;
        mBitRate = bitRate;

        // This is 75 percent of one frame period in nanoseconds: at 25 fps, 1000000000 / 25 =
        // 40000000, and times 75 / 100 that gives 30000000. A frameRate of zero throws
        // ArithmeticException.
        mMinInputInterval = (1000000000L / frameRate) * 75 / 100;

        // The drop policy is this object, and it keeps every frame.
        setFrameDropping(this);
    }

    public int width() { return mWidth;}
    public int height() { return mHeight;}
    public int frameRate() {return mFrameRate;}
    public int keyframeInterval() { return mKeyInterval;}
    public int bitRate() { return mBitRate; }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    //SurfaceProcessor interface
    @Override
    public Surface getSurface(){
        return getInputSurface();
    }

    @Override
    public int getWidth() {return width();}

    @Override
    public int getHeight() {return height();}

    @Override
    protected void onStop() {

        // The field is nulled after release, so repeated stops are harmless and getSurface returns
        // null afterwards.
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }

        super.onStop();
    }

    @Override
    protected boolean configureCodec(MediaCodec codec) {
        MediaFormat format = MediaFormat.createVideoFormat(
                MIME,
                mWidth,
                mHeight
        );

        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mKeyInterval);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        try {
            codec.configure(
                    format,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE
            );
            // Per MediaCodec, the input surface must be created after configure and before start.
            // Any exception here makes configureCodec return false and leaves mInputSurface
            // unchanged.
            mInputSurface = codec.createInputSurface();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected Frame.StreamType streamType() {
        return Frame.StreamType.VIDEO;
    }

    @Override
    protected void processInput(Frame frame) {
        //If we receive an EOS frame, we just need to signal MediaCodec
        if (frame != null && frame.codecflags() == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            mCodec.signalEndOfInputStream();
        }
    }

    @Override
    public boolean shouldDropFrame(Frame frame, boolean queueFull) {
        return false;
    }

    private static String getCodeName() {
        // TextUtils.isEmpty also accepts null, so if the lookup failed the next construction tries
        // again.
        if (TextUtils.isEmpty(sCodecName)) {
            try {
                MediaCodec codec = MediaCodec.createEncoderByType(MIME);
                sCodecName = codec.getCodecInfo().getName();
                codec.release();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return sCodecName;
    }

    @Override
    public void onSurfaceUpdated(long presentationTimeStampUs) {
    }

    @Override
    public void onSurfaceFailed() {

    }
}
