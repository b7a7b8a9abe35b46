/*
 * Captures audio with Android's MediaRecorder in AAC ADTS mode and writes the encoder output into
 * a pipe, whose read end a worker thread parses back into single AAC frames. The worker runs
 * prepare, then calls fillAudioBuffer over and over; each call finds an ADTS header, decodes its
 * fields and reads the payload into the one reused mAACFrame. The worker then stamps the frame
 * with a timestamp computed from the frame count and passes it on with onNewFrame. Before the
 * first audio frame, a codec-config frame carrying a two-byte csd-0 is emitted. If computed
 * timestamps fall more than two seconds behind the clock, the worker tears everything down and
 * starts a fresh thread.
 */
package com.ralviria.recordlib.service.model.processor;

import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;

import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.model.base.Frame;
import com.ralviria.recordlib.service.model.base.TimeStamp;
import com.ralviria.recordlib.service.model.frame.EncodedFrame;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MediaRecorderAACEncoder extends BaseProcessor implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    /**
     * Codes passed to mInfoListener.onProcessorError: START comes from a failed prepare, while
     * DIED and UNKNOWN come from onError.
     */
    public static final int ERROR_OK = 0, ERROR_MEDIA_RECORDER_START = 1, ERROR_MEDIA_RECORDER_DIED = 2, ERROR_MEDIA_RECORDER_UNKNOWN = 3;
    /**
     * Each AAC frame decodes to this many samples per channel, which sets the timestamp step in
     * fillAudioBuffer.
     */
    private static final int SAMPLES_PER_FRAME = 1024; // AAC

    private MediaRecorder mMediaRecorder;
    /**
     * Index 1 is the write end handed to MediaRecorder and index 0 is the read end the worker
     * reads; the array is null once closed.
     */
    private ParcelFileDescriptor[] mPiple;
    /**
     * One buffer serves both the codec-config frame and every audio frame, so each onNewFrame call
     * sees contents that the next read overwrites.
     */
    private EncodedFrame mAACFrame;
    private MediaFormat mAACFormat;
    private Thread mWorkThread;
    /**
     * Holds one ADTS header, which is 7 bytes, or 9 when a CRC is present.
     */
    private byte[] mTemp = new byte[16];
    private int mChannels, mSampleRate, mBitRate;
    /**
     * When true, the header's profile is replaced by AAC LC and no KEY_AAC_PROFILE is written into
     * the format.
     */
    private boolean mForceUsingLC = false;

    public MediaRecorderAACEncoder(int channels, int rate, int kbps) {
        this(channels, rate, kbps, false);
    }

    /**
     * The third value is stored as mBitRate and given unchanged to setAudioEncodingBitRate and
     * KEY_BIT_RATE.
     */
    public MediaRecorderAACEncoder(int channels, int rate, int kbps, boolean force_lc) {
        super(5);
        mChannels = channels;
        mSampleRate = rate;
        mBitRate = kbps;
        mAACFrame = new EncodedFrame();
        mForceUsingLC = force_lc;
    }

    /**
     * Builds and starts the recorder on the worker thread. On any failure it reports
     * ERROR_MEDIA_RECORDER_START, releases the recorder and closes the pipe, leaving
     * mMediaRecorder null so the worker returns at once.
     */
    private void prepare() {
        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnErrorListener(this);
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        mMediaRecorder.setAudioChannels(mChannels);
        mMediaRecorder.setAudioSamplingRate(mSampleRate);
        mMediaRecorder.setAudioEncodingBitRate(mBitRate);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        final int k_mark = 1024;
        // Initial buffer estimate: the bytes for 1024 samples at the given bit rate, doubled.
        // Example: 64000 and 44100 give round(1024*64000/44100/8) = 186, so 372 bytes;
        // fillAudioBuffer reallocates for each frame anyway.
        int frame_size = Math.round((float)k_mark * mBitRate / mSampleRate / 8.0f);
        mAACFrame.realloc(frame_size * 2);

        String error_msg = "";
        int status = ERROR_OK;
        try {
            // The output file must be set before prepare, and start only follows a successful
            // prepare; all three sit in one try so any failure takes the cleanup path below.
            mPiple = ParcelFileDescriptor.createPipe();
            mMediaRecorder.setOutputFile(mPiple[1].getFileDescriptor());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (final Exception e) {
            status = ERROR_MEDIA_RECORDER_START;
            error_msg = e.getMessage();
        }
        if (status != ERROR_OK) {
            if (mInfoListener != null) {
                mInfoListener.onProcessorError(status, error_msg);
            }
            if (mMediaRecorder != null) {
                try {
                    // Listeners are detached before release so the failed recorder sends no more
                    // callbacks to this object.
                    mMediaRecorder.setOnErrorListener(null);
                    mMediaRecorder.setOnInfoListener(null);
                    mMediaRecorder.release();
                } catch (Exception ignore) {
                }
                mMediaRecorder = null;
            }
            closePipe();
        }
    }

    /**
     * Closes both pipe ends, ignoring close errors, and nulls the array so a second call does
     * nothing.
     */
    private void closePipe() {
        if (mPiple != null) {
            for (ParcelFileDescriptor pfd : mPiple) {
                try {
                    pfd.close();
                } catch (IOException ignore) {
                }
            }
            mPiple = null;
        }
    }

    @Override
    public void onStart() {
        // The worker starts before super.onStart and calls prepare itself, so recorder setup
        // happens off the caller's thread.
        mWorkThread = new Thread(mWorkerRunnable, "MediaRecorderAACEncoder_onStart");
        mWorkThread.start();
        super.onStart();
    }

    /**
     * Starts a new worker on the same runnable, which creates a new recorder and pipe; it is
     * called from the old worker after that worker has released its own.
     */
    public void reStart() {
        mWorkThread = new Thread(mWorkerRunnable, "MediaRecorderAACEncoder_reStart");
        mWorkThread.start();
        ApplicationDelegate.reportBug(104, 0, "MediaRecorder reStart");
        KewlLiveLogger.log("Audio reStart");
    }

    private Runnable mWorkerRunnable = new Runnable() {

        @Override
        public final void run() {
            prepare();
            if (mMediaRecorder == null) return;
            boolean restart = false;
            // Reads the pipe's read end, while MediaRecorder writes ADTS frames into the other
            // end.
            final FileInputStream inputStream = new FileInputStream(mPiple[0].getFileDescriptor());
            final long timeStamp = TimeStamp.timeStamp();
            // Timestamps start at the clock value taken when reading begins. pts_increment_nanos
            // is reset so fillAudioBuffer derives it again from the first header.
            begin_ts_nanos = timeStamp;
            final long begin_ts_millis = begin_ts_nanos / 1000000L;
            pts_increment_nanos = 0;
            long frame_count = 0;
            while (isWorking()) {
                try {
                    // ADTS format
                    if (fillAudioBuffer(inputStream)) {
                        // Timestamps come from the frame count, not from arrival time. Example: at
                        // 44100 Hz the step is 1024e9/44100 ≈ 23,219,955 ns, so frame 100 is about
                        // 2.32 s after begin_ts_nanos.
                        final long pts_nanos = begin_ts_nanos + (long)((double)frame_count * pts_increment_nanos);
                        final long pts_millis = pts_nanos / 1000000L;
                        // Print the begin PTS for debug
                        if (frame_count == 0) {
                            KewlLiveLogger.log("Audio begin pts=" + (pts_millis - begin_ts_millis));
                        }
                        // Checked only every 100 frames. Example: if frame 100's pts is begin+2.32
                        // s but the clock reads begin+4.5 s, the lag of about 2180 ms exceeds
                        // 2000, and the loop exits with restart set.
                        if (frame_count % 100 == 0 && TimeStamp.timeStamp() / 1000000 - pts_millis > 2000L) {
                            // PTS lags more than 2s behind the clock: restart the recorder
                            restart = true;
                            break;
                        }
                        if (frame_count % 1000 == 0) {
                            KewlLiveLogger.log("Audio pts check. pts=" + (pts_millis - begin_ts_millis) + ", err=" + (pts_millis - TimeStamp.timeStamp() / 1000000) + ",increment_ms" + (int)pts_increment_nanos / 1000000);
                        }
                        ++frame_count;
                        mAACFrame.streamType(Frame.StreamType.AUDIO);
                        mAACFrame.dataFlag(0);
                        mAACFrame.timeStamp(pts_nanos);
                        mAACFrame.format(mAACFormat);
                        onNewFrame(mAACFrame);
                    }
                } catch (IOException ex) {
                    // A read error, including end of stream from fill, is only printed, and the
                    // loop keeps going while isWorking is true.
                    ex.printStackTrace();
                }
            }
            // The recorder is released before the pipe closes, and both happen before any restart,
            // so the new worker gets fresh ones.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            closePipe();
            if (restart) {
                reStart();
            }
        }
    };

    /**
     * Blocks until len bytes land at b starting at off, or until isWorking turns false, and
     * returns how many bytes were read, which can then be fewer than len. A negative read means
     * the write end is closed and raises IOException.
     */
    protected int fill(FileInputStream inputStream, byte[] b, int off, int len) throws IOException {
        int n = 0;
        while (n < len && isWorking()) {
            int count = inputStream.read(b, off + n, len - n);
            if (count < 0) {
                throw new IOException("End of stream");
            }
            n += count;
        }
        return n;
    }

    /**
     * Frame duration in nanoseconds; 0 means it has not yet been derived from an ADTS header.
     */
    private double pts_increment_nanos;
    private long begin_ts_nanos = 0;

    /**
     * Reads one ADTS frame into mAACFrame and returns true only if the processor is still working
     * afterwards. It scans for the sync word, reads the rest of the header and decodes the length,
     * profile, sampling index and channel config. On the first frame it also builds mAACFormat and
     * emits the codec-config frame before reading the payload.
     */
    private boolean fillAudioBuffer(FileInputStream inputStream) throws IOException {
        // Skip until sync word (0xFFF)
        while (true) {
            if (!isWorking()) return false;
            fill(inputStream, mTemp, 0, 2);
            // Bytes are examined in pairs; a pair matches when the first byte is 0xFF and the top
            // four bits of the second are all set.
            if (mTemp[0] == (byte)0xFF) {
                if ((mTemp[1] & (byte)0xF0) == (byte)0xF0) {
                    break;
                }
            }
        }

        if (!isWorking()) return false;

        // protection_absent : mTemp[1], 1bit, 1 means no CRC
        // profile :           mTemp[2], 2bits, 0 main, 1 lc, 2 ssr, 3 reserved
        // sampling_index :    mTemp[2], 4bits
        // channel_config :    mTemp[2], 1bit + mTemp[3], 2bits
        // aac_frame_length :  mTemp[3], 2bits + mTemp[4], 8bits + mTemp[5], 3bits

        final int header_len = (mTemp[1] & 0x01) == 1 ? 7 : 9;
        // Two header bytes are already in mTemp, so 5 or 7 more are read into positions 2 onward.
        final int data_size_with_hdr = header_len - 2;
        fill(inputStream, mTemp, 2, data_size_with_hdr);
        if (!isWorking()) return false;
        final int b0 = ((int)mTemp[0] & 0xFF);
        final int b1 = ((int)mTemp[1] & 0xFF);
        final int b2 = ((int)mTemp[2] & 0xFF);
        final int b3 = ((int)mTemp[3] & 0xFF);
        final int b4 = ((int)mTemp[4] & 0xFF);
        final int b5 = ((int)mTemp[5] & 0xFF);

        // The 13-bit frame length spans three bytes and includes the header. Example: b3 low bits
        // 0, b4 = 0x2E and b5 = 0x1F give (46 << 3) | 0 = 368 bytes.
        final int data_len = (b3 & 0x3) << 11 | b4 << 3 | (b5 >> 5) & 0x7;
        int object_type = (b2 >> 6) & 0x3;
        // ADTS profiles 0 to 3 map to audio object types 1 to 4 below, so forcing LC yields aot 2.
        if (mForceUsingLC && object_type != 1) {
            // Treat the stream as AAC LC
            object_type = 1;
        }
        final int aot = object_type + 1;
        final int sampling_index = (b2 >> 2) & 0xF;
        // The channel config is three bits: the low bit of b2, then the top two bits of b3.
        final int channel_config = ((b2 & 0x1) << 2) | ((b3 >> 6) & 0x3);
        // Computed once per worker run from the first header, using the standard ADTS
        // sampling-frequency index table.
        if (pts_increment_nanos == 0) {
            // Duration of one AAC frame in nanoseconds
            final int samplingRate;
            switch (sampling_index) {
                case 0:
                    samplingRate = 96000;
                    break;
                case 1:
                    samplingRate = 88200;
                    break;
                case 2:
                    samplingRate = 64000;
                    break;
                case 3:
                    samplingRate = 48000;
                    break;
                case 4:
                    samplingRate = 44100;
                    break;
                case 5:
                    samplingRate = 32000;
                    break;
                case 6:
                    samplingRate = 24000;
                    break;
                case 7:
                    samplingRate = 22050;
                    break;
                case 8:
                    samplingRate = 16000;
                    break;
                case 9:
                    samplingRate = 12000;
                    break;
                case 10:
                    samplingRate = 11025;
                    break;
                case 11:
                    samplingRate = 8000;
                    break;
                case 12:
                    samplingRate = 7350;
                    break;
                default:
                    samplingRate = 0;
                    break;
            }
            pts_increment_nanos = SAMPLES_PER_FRAME * 1000000000.0 / samplingRate;
        }
        // AudioSpecificConfig: object type, sampling index, channel config
        final int esds_data = (aot & 0x1F) << 11 | (sampling_index & 0xF) << 7 | (channel_config & 0xF) << 3;
        // esds_data packs the AudioSpecificConfig as 5 bits of aot, 4 of sampling index and 4 of
        // channel config. Example: aot 2, index 4 and config 2 give 4096 + 512 + 16 = 4624,
        // written as the bytes 0x12 0x10. The format is built only while mAACFormat is still null.
        if (mAACFormat == null) {
            KewlLiveLogger.log("ADTS header: " + b0 + " " + b1 + " "
                    + b2 + " " + b3 + " "
                    + b4 + " " + b5);
            KewlLiveLogger.log("ADTS parsed: dataLen=" + data_len
                    + ", profile=" + object_type
                    + ", aot=" + aot
                    + ", sfi=" + sampling_index
                    + ", ch=" + channel_config
                    + ". esds=" + esds_data
            );
            try {
                // The format's rate and channel count come from the constructor values, not from
                // the parsed header.
                mAACFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, mSampleRate, mChannels);
                mAACFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
                if (!mForceUsingLC) {
                    mAACFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, aot);
                }
                // The same buffer is rewound before each use, so both the format and the frame
                // read its two bytes from the start.
                final ByteBuffer csd_0 = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort((short)esds_data);
                csd_0.rewind();
                mAACFormat.setByteBuffer("csd-0", csd_0);

                csd_0.rewind();
                mAACFrame.update(csd_0);

                csd_0.rewind();
                mAACFrame.streamType(Frame.StreamType.AUDIO);
                // This frame carries csd-0 with flag 2, while audio frames use flag 0; its
                // timestamp is set 2 ms before the first audio frame's.
                mAACFrame.dataFlag(2);
                mAACFrame.timeStamp(begin_ts_nanos - 2000000L); // Estimated PTS of header
                mAACFrame.format(mAACFormat);
                onNewFrame(mAACFrame);
            } catch (final Exception e) {
            }
        }
        // data_len counts the header, so it is subtracted; with 368 and a 7-byte header, 361
        // payload bytes are read.
        final int payload_len = data_len - header_len;
        // Capacity is 25% above the payload, so 451 bytes for 361.
        mAACFrame.realloc((int)(payload_len * 1.25));
        mAACFrame.dataSize(payload_len);
        fill(inputStream, mAACFrame.data(), 0, payload_len);
        return isWorking();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        final int processor_error;
        switch (what) {
            case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                processor_error = ERROR_MEDIA_RECORDER_DIED;
                break;
            case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
            default:
                processor_error = ERROR_MEDIA_RECORDER_UNKNOWN;
                break;
        }
        if (mInfoListener != null) {
            mInfoListener.onProcessorError(processor_error, "");
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    }
}
