/*
 * Builds a decoder processor from a given MediaFormat, using the codec name MediaCodec picks for
 * the format's mime type. Output is handled without a separate output thread, and the codec is
 * configured as a decoder with no surface.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.ralviria.recordlib.service.model.base.Frame;

public class MediaCodecAACDecoder extends BaseShortVideoCodecProcessor {
    private MediaFormat mDecoderFormat;

    public MediaCodecAACDecoder(MediaFormat format, MediaPlayerController media_play_controller) {
        super(getCodeName(format.getString("mime")), media_play_controller);
        mDecoderFormat = format;
    }

    /**
     * Creates a throwaway decoder only to read its name, then releases it; returns null on any
     * failure, and that null is passed to the base constructor.
     */
    private static String getCodeName(String mime) {
        try {
            MediaCodec codec = MediaCodec.createDecoderByType(mime);
            String codecName = codec.getCodecInfo().getName();
            codec.release();
            return codecName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onStart() {
        // Turns off the separate output thread, assigned before the base class starts.
        mEnableProcessOutputNewThread = false;
        super.onStart();
    }

    protected boolean configureCodec(MediaCodec codec) {
        try {
            // Flag 0 configures the codec as a decoder, with no output surface or crypto.
            codec.configure(this.mDecoderFormat, null, null, 0);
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
