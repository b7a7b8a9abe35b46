/*
 * Resamples PCM audio. Incoming EncodedFrames are converted into a reused PCMFrame using the rate,
 * channel count and encoding from their MediaFormat, then fed to a PCMResampler. The resampler's
 * output arrives through onNewFrameProduced and goes to the frame listeners, and EOS flushes the
 * resampler before being forwarded. Instances come only from createByMediaFormat, which returns
 * null when no resampler could be created.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.AudioFormat;
import android.media.MediaFormat;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;
import com.ralviria.recordlib.service.model.frame.PCMFrame;
import com.ralviria.recordlib.service.model.frame.PCMStandardFrame;
import com.ralviria.recordlib.service.util.MediaFormatHelper;
import com.ralviria.recordlib.service.util.PCMResampler;

public class PCMResamplerProcessor extends BaseProcessor implements Frame.Dropping, PCMResampler.OutputCallback {
    private PCMResampler mResampler;
    private PCMFrame mConvertedFrame;

    private PCMResamplerProcessor(MediaFormat mediaFormat) {
        super(5);
        mConvertedFrame = new PCMFrame();
        mResampler = PCMResampler.createInstance(mediaFormat, this);
    }

    @Override
    protected synchronized void processFrame(Frame frame) {
        if (frame instanceof EncodedFrame) {
            final EncodedFrame encodedFrame = (EncodedFrame)frame;
            MediaFormat mediaFormat = encodedFrame.format();
            mConvertedFrame.update(encodedFrame.data(), 0, encodedFrame.dataSize());
            mConvertedFrame.timeStamp(encodedFrame.timeStamp());
            mConvertedFrame.sampleRate(MediaFormatHelper.getInteger(mediaFormat, MediaFormat.KEY_SAMPLE_RATE));
            mConvertedFrame.channelCount(MediaFormatHelper.getInteger(mediaFormat, MediaFormat.KEY_CHANNEL_COUNT));
            mConvertedFrame.encoding(MediaFormatHelper.getInteger(mediaFormat, MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT));
            frame = mConvertedFrame;
        }
        if (mResampler != null) {
            if (frame.equals(Frame.EOS)) {
                // Flushing comes first, so any output the flush produces reaches the listeners
                // before EOS.
                mResampler.flush();
                notifyFrameListeners(frame);
            } else if (frame instanceof PCMFrame) {
                mResampler.feed((PCMFrame)frame);
            }
        } else {
            super.processFrame(frame);
        }
    }

    @Override
    public void onNewFrameProduced(final PCMStandardFrame f) {
        notifyFrameListeners(f);
    }

    @Override
    public boolean shouldDropFrame(Frame frame, boolean dropping) {
        return dropping && !frame.equals(Frame.EOS) && !isPCMFrame(frame);
    }

    /**
     * PCM means a PCMFrame, or an audio EncodedFrame whose MIME type equals audio/raw ignoring
     * case; null is not PCM.
     */
    private static boolean isPCMFrame(Frame frame) {
        if (frame == null) return false;
        if (frame instanceof PCMFrame) return true;
        if (!(frame instanceof EncodedFrame)) return false;
        final EncodedFrame encodedFrame = (EncodedFrame)frame;
        if (encodedFrame.isAudio()) {
            return MediaFormatHelper.getString(encodedFrame.format(), MediaFormat.KEY_MIME, "").equalsIgnoreCase(MediaFormat.MIMETYPE_AUDIO_RAW);
        }
        return false;
    }

    public static PCMResamplerProcessor createByMediaFormat(final MediaFormat mediaFormat) {
        PCMResamplerProcessor resampler = new PCMResamplerProcessor(mediaFormat);
        // Returns null when PCMResampler.createInstance gave null, so callers must check the
        // result.
        return resampler.mResampler != null ? resampler : null;
    }
}
