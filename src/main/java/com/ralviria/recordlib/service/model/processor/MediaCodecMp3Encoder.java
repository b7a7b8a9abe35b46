/*
 * Decodes the first audio track of a file on its own thread and hands each decoded buffer to
 * listeners as an EncodedFrame. onStart launches DecodeRunnable, which calls prepare to open the
 * file with MediaExtractor, start a decoder for that track and cache its buffer arrays. The loop
 * then alternates between queueing extracted samples and draining decoded output. It runs until
 * end of stream, or until isWorking turns false. releaseDecoder frees both the decoder and the
 * extractor on each exit path of the runnable.
 */
package com.ralviria.recordlib.service.model.processor;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 将音频文件的音轨解码成pcm流
 */
public class MediaCodecMp3Encoder extends BaseProcessor implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener{
    private static final String TAG = "MediaCodecMp3Encoder";

    private String msrcPath;


    /**
     * A single frame object is reused for every output buffer, so listeners receive the same
     * instance each time with new data.
     */
    private EncodedFrame mPCMFrame;

    private MediaExtractor mediaExtractor;
    private MediaCodec mediaDecode;

    public MediaCodecMp3Encoder(int sampleRate, int channelCount,int bitRate, String destFile,Context context) {
        super(5);
    }


    public MediaCodecMp3Encoder(String mSrcPath) {
        super(5);
        msrcPath=mSrcPath;
        mPCMFrame = new EncodedFrame();
    }


    /**
     * Format of the selected audio track, attached to every emitted frame. It is the extractor's
     * input format, not the decoder's output format.
     */
    private MediaFormat format;
    private ByteBuffer[] decodeInputBuffers;
    private ByteBuffer[] decodeOutputBuffers;
    private MediaCodec.BufferInfo decodeBufferInfo;

    private void prepare() {
        try {
            mediaExtractor = new MediaExtractor();
            try {
                mediaExtractor.setDataSource(msrcPath);
            } catch (Exception e) {
                StringBuilder sb=new StringBuilder(" 设置文件路径错误");
                sb.append(e.getMessage());
            }

            // Picks the first track whose MIME type starts with audio. format keeps that track's
            // format because the loop breaks there.
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    mediaExtractor.selectTrack(i);
                    mediaDecode = MediaCodec.createDecoderByType(mime);
                    mediaDecode.configure(format, null, null, 0);
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // If no audio track was found there is no decoder, so start and the buffer lookups are
        // skipped and the runnable exits.
        if (mediaDecode == null) {
            return;
        }
        mediaDecode.start();
        decodeInputBuffers = mediaDecode.getInputBuffers();
        decodeOutputBuffers = mediaDecode.getOutputBuffers();
        decodeBufferInfo = new MediaCodec.BufferInfo();
    }

    private void releaseDecoder() {
        if (mediaDecode != null) {
            mediaDecode.stop();
            mediaDecode.release();
            mediaDecode = null;
        }
        if (mediaExtractor != null) {
            mediaExtractor.release();
            mediaExtractor = null;
        }
    }


    @Override
    public void onStart() {
        // The decode thread starts before super.onStart runs, and its loop continues only while
        // isWorking returns true.
        Thread decodeThread=new Thread(new DecodeRunnable(),
                TAG + "_Encode");
        decodeThread.start();
        super.onStart();
    }





    @Override
    public void onError(MediaRecorder mr, int what, int extra) {

    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    final class DecodeRunnable implements Runnable {
        @Override
        public final void run() {
            prepare();
            if (mediaDecode == null) {
                releaseDecoder();
                return;
            }
            boolean inputDone = false;
            while (isWorking()) {
                // Feeds at most length - 1 input buffers per round before draining output.
                // dequeueInputBuffer(-1) blocks until a buffer frees, and a negative index ends
                // decoding.
                for (int i=0;!inputDone && i<decodeInputBuffers.length-1;i++) {
                    int inputIndex = mediaDecode.dequeueInputBuffer(-1);
                    if (inputIndex < 0) {
                        releaseDecoder();
                        return;
                    }
                    ByteBuffer buffer = decodeInputBuffers[inputIndex];
                    buffer.clear();

                    // A negative size means the extractor has no samples left, and an empty
                    // END_OF_STREAM buffer signals that to the decoder. Every sample is queued
                    // with presentation time 0.
                    int size = mediaExtractor.readSampleData(buffer, 0);
                    if (size >= 0) {
                        mediaDecode.queueInputBuffer(inputIndex, 0, size, 0, 0);
                        mediaExtractor.advance();
                    } else {
                        mediaDecode.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    }
                }
                while (true) {
                    // Waits up to 10 ms (10000 microseconds) for each output buffer. Any negative
                    // result, including a format change, ends this drain so that more input can be
                    // queued.
                    int decodeOutIndex = mediaDecode.dequeueOutputBuffer(decodeBufferInfo, 10000);

                    if (decodeOutIndex >= 0) {
                        ByteBuffer out = decodeOutputBuffers[decodeOutIndex];
                        //提取pcm字节数组
                        byte[] mData = new byte[decodeBufferInfo.size];
                        // Copies size bytes starting at the buffer's current position; the
                        // BufferInfo offset is not applied.
                        out.get(mData);
                        out.clear();//数据取出后清空此Buffer

                        mPCMFrame.data(mData);
                        mPCMFrame.format(format);
                        mPCMFrame.streamType(Frame.StreamType.AUDIO);

                        notifyFrameListeners(mPCMFrame);
                        mediaDecode.releaseOutputBuffer(decodeOutIndex, false);
                        // The end-of-stream buffer is still sent to listeners before the decoder
                        // and extractor are released.
                        if ((decodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            releaseDecoder();
                            return;
                        }
                    } else {
                        if (decodeOutIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // Refreshes the cached output array so later indices refer to the new
                            // buffers.
                            decodeOutputBuffers = mediaDecode.getOutputBuffers();
                        }
                        break;
                    }
                }
            }
            // Reached when isWorking turns false mid-stream, so resources are freed even without
            // end of stream.
            releaseDecoder();
        }
    }



}
