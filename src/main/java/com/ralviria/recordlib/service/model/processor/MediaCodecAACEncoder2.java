/*
 * Builds an AAC encoder processor from a sample rate, a channel count and a bitrate. The encoder
 * codec name is looked up once per process and cached, and the MediaFormat is built only when the
 * base class asks for configuration.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.ralviria.recordlib.service.model.base.Frame;

public class MediaCodecAACEncoder2 extends BaseShortVideoCodecProcessor {
    private static final String MIME = "audio/mp4a-latm";
    private static final String TAG = "MediaCodecAACEncoder2";
    /**
     * Process-wide cache; it stays empty after a failed lookup, so the next construction retries.
     */
    private static String sCodecName = "";
    private MediaFormat mDecoderFormat;
    private int sampleInHz;
    private int chanCfgCounts;
    private int bit_rate;

    public MediaCodecAACEncoder2(int sampleInHz, int chanCfgCounts, int bit_rate, MediaPlayerController media_play_controller) {
        super(getCodeName(), media_play_controller);
        this.sampleInHz = sampleInHz;
        this.chanCfgCounts = chanCfgCounts;
        this.bit_rate = bit_rate;
    }

    /**
     * Creates and releases an encoder just to learn its name; returns the cached name when one is
     * already known.
     */
    private static String getCodeName() {
        if (TextUtils.isEmpty(sCodecName)) {
            try {
                MediaCodec codec = MediaCodec.createEncoderByType(MIME);
                sCodecName = codec.getCodecInfo().getName();
                codec.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sCodecName;
    }

    protected void notifyFrameListeners(Frame f) {
        super.notifyFrameListeners(f);
    }

    protected boolean configureCodec(MediaCodec codec) {
        // These keys are the standard MediaFormat keys for mime, channel count, sample rate and
        // bitrate.
        this.mDecoderFormat = new MediaFormat();
        this.mDecoderFormat.setString("mime", MIME);
        this.mDecoderFormat.setInteger("channel-count", this.chanCfgCounts);
        this.mDecoderFormat.setInteger("sample-rate", this.sampleInHz);
        this.mDecoderFormat.setInteger("bitrate", this.bit_rate);
        try {
            // Flag 1 is MediaCodec.CONFIGURE_FLAG_ENCODE, which configures the codec as an
            // encoder.
            codec.configure(this.mDecoderFormat, null, null, 1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected Frame.StreamType streamType() {
        return Frame.StreamType.AUDIO;
    }
}
