/*
 * Wraps a hardware H.264 encoder whose input arrives through a Surface rather than through byte
 * buffers. configureCodec builds the video format from the constructor values, configures the
 * codec for encoding and creates the input surface. Callers then reach that surface through
 * getSurface and draw into it, so it stays null until configuration succeeds. processInput passes
 * on only end-of-stream, by calling signalEndOfInputStream and setting mHaveFeedEOS, and onStop
 * releases the surface before the base stop runs. The encoder name is looked up once per process
 * and cached in a static field.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import com.ralviria.recordlib.service.model.base.Frame;

public class MediaCodecShortVideoSurfaceAVCEncoder extends BaseShortVideoCodecProcessor implements Frame.Dropping, SurfaceProcessor {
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
     * Shared by all instances; it stays empty until an encoder lookup for video/avc succeeds.
     */
    private static String sCodecName = "";

    public MediaCodecShortVideoSurfaceAVCEncoder(
            int width,
            int height,
            int frameRate,
            int keyInterval,
            int bitRate,MediaPlayerController mPlayerController) {
        super(MediaCodecShortVideoSurfaceAVCEncoder.getCodeName(),mPlayerController);
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mKeyInterval = keyInterval;
        mBitRate = bitRate;

        // This is three quarters of one frame period in nanoseconds: at 30 fps, 1000000000 / 30 =
        // 33333333, and times 75 / 100 that gives 24999999. A frameRate of zero throws
        // ArithmeticException here.
        mMinInputInterval = (1000000000L / frameRate) * 75 / 100;

        // The encoder is its own drop policy, and shouldDropFrame answers false for every frame.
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

        // Clearing the field after release lets a second stop skip it, and getSurface returns null
        // from then on.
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
            // MediaCodec allows the input surface to be created only after configure and before
            // start. If configure or this call throws, false is returned and mInputSurface keeps
            // its earlier value.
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
            // Only flags exactly equal to BUFFER_FLAG_END_OF_STREAM are acted on; any other frame
            // is ignored, because pixels come in through the surface.
            mHaveFeedEOS = true;
                mCodec.signalEndOfInputStream();

        }
    }

    @Override
    public boolean shouldDropFrame(Frame frame, boolean queueFull) {
        return false;
    }

    private static String getCodeName() {
        // TextUtils.isEmpty treats null as empty too, so a failed lookup leaves the cache empty
        // and the next constructor tries again.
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
