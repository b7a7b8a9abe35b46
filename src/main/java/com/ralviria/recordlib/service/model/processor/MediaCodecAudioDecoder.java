/*
 * Decodes compressed audio into PCM and passes it through a resampler before it reaches listeners.
 * MediaCodecProcessor feeds input and polls output. Each output buffer is wrapped in the reused
 * mOutputFrame, with the timestamp converted to nanoseconds and the channel count, sample rate and
 * encoding read from the current output format. The resampler is rebuilt whenever the output
 * format changes or flush is called, and each frame it emits comes back through onNewFrameProduced
 * to the listeners. At end of stream the resampler is flushed before Frame.EOS is sent.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.frame.PCMFrame;
import com.ralviria.recordlib.service.model.frame.PCMStandardFrame;
import com.ralviria.recordlib.service.util.MediaFormatHelper;
import com.ralviria.recordlib.service.util.PCMResampler;

import java.nio.ByteBuffer;

public class MediaCodecAudioDecoder extends MediaCodecProcessor implements PCMResampler.OutputCallback {
    private MediaFormat mFormat;
    /**
     * One frame object is reused for every output buffer, so its contents are overwritten by the
     * next buffer after feed returns.
     */
    private PCMFrame mOutputFrame = new PCMFrame();

    private PCMResampler mResampler = null;

    private MediaCodecAudioDecoder(String codecName, MediaFormat format) {
        super(codecName);

        mFormat = format;
    }

    @Override
    protected boolean configureCodec(MediaCodec codec) {
        // Exceptions from configure are not caught here. They reach MediaCodecProcessor.onStart,
        // which reports them as a configuration failure.
        codec.configure(mFormat, null, null, 0);
        return true;
    }

    @Override
    protected Frame.StreamType streamType() {
        return Frame.StreamType.AUDIO;
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat outputFormat) {
        super.onOutputFormatChanged(outputFormat);
        // The resampler is built for this output format, so a new one replaces any previous
        // instance along with its buffered state.
        mResampler = PCMResampler.createInstance(outputFormat, this);
    }

    @Override
    protected void produceOutputFrames(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo){
        StringBuilder sb = new StringBuilder("AudioDecoder produceOutputFrames output. ts = ");
        sb.append(bufferInfo.presentationTimeUs  * 1000);

        long _pts = bufferInfo.presentationTimeUs;
        if (buffer == null || bufferInfo == null) {
            return;
        }
        if (mOutputFormat == null){
            return;
        }
        // Rejects a BufferInfo whose range runs past the buffer, for example offset 100 and size
        // 4000 on a buffer whose limit is 4096.
        if(buffer.limit() < (bufferInfo.size+bufferInfo.offset)){
            return;
        }
        // Narrows position and limit to exactly the decoded bytes before the buffer goes into the
        // frame.
        buffer.position(bufferInfo.offset).limit(bufferInfo.offset+bufferInfo.size);
        boolean endOfStream = (bufferInfo.flags &
                MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        if (endOfStream) {
            if (mResampler != null) {
                mResampler.flush();
            }
            notifyFrameListeners(Frame.EOS);
            return;
        }
        mOutputFrame.update(buffer);
        // presentationTimeUs is in microseconds, so times 1000 gives nanoseconds, the unit that
        // MediaCodecProcessor divides by 1000 on input.
        mOutputFrame.timeStamp(bufferInfo.presentationTimeUs * 1000);
        mOutputFrame.channelCount(MediaFormatHelper.getInteger(
                mOutputFormat, MediaFormat.KEY_CHANNEL_COUNT));
        mOutputFrame.sampleRate(MediaFormatHelper.getInteger(
                mOutputFormat, MediaFormat.KEY_SAMPLE_RATE));
        // An output format without pcm-encoding is treated as 16-bit PCM.
        mOutputFrame.encoding(MediaFormatHelper.getInteger(
                mOutputFormat, "pcm-encoding",
                AudioFormat.ENCODING_PCM_16BIT));

        if (mResampler != null) {
            mResampler.feed(mOutputFrame);
        }
    }

    @Override
    public void onNewFrameProduced(PCMStandardFrame frame) {
        StringBuilder sb = new StringBuilder(" Decoder onNewFrameProduced  ");
        sb.append("frame.timeStamp():").append(frame.timeStamp());
        sb.append("   frame.dataSize():").append(frame.dataSize());
        notifyFrameListeners(frame);
    }





    /**
     * Returns null for a null format, for a MIME type that does not start with audio
     * (case-insensitive), or when no decoder can be created for it. Otherwise only the default
     * decoder's name is kept, and the codec is created again in onStart.
     */
    public static MediaCodecAudioDecoder createByMediaFormat(
            MediaFormat format) {
        if (format == null) {
            return null;
        }

        String mime = format.getString(MediaFormat.KEY_MIME);
        if (TextUtils.isEmpty(mime)
                || !mime.toLowerCase().startsWith("audio")) {
            return null;
        }
        MediaCodecInfo codecinfo = null;

        try {
            MediaCodec codec = MediaCodec.createDecoderByType(mime);
            codecinfo = codec.getCodecInfo();
            codec.release();
        } catch (Exception e) {
        }

        if (codecinfo != null) {
            return new MediaCodecAudioDecoder(codecinfo.getName(),
                    format);
        }
        return null;
    }

    /**
     * Flushes the codec, then drops the resampler and builds a fresh one from the last output
     * format so its old buffered samples are discarded. With no known output format, the resampler
     * stays null until the next format change.
     */
    public void flush() {
        flushMediaCodec();
        if (mResampler != null) {
            mResampler = null;
        }
        if (mOutputFormat != null) {
            mResampler = PCMResampler.createInstance(mOutputFormat, this);
        }
    }

}
