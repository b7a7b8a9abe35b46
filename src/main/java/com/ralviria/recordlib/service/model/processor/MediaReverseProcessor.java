/*
 * Reverses the video track of a file into a new MPEG-4 file using four stages, each on its own
 * HandlerThread and each started by a message from the stage before it. The decoder thread walks
 * the source backwards one key-frame group at a time and feeds each group to a MediaCodec decoder
 * in forward order. The cache thread copies the decoded raw frames into a disk-backed
 * DataCacheManager that hands them back newest first. The encode thread feeds those frames to an
 * H.264 encoder with mirrored timestamps, and the write thread muxes its output. The stages share
 * codecs, formats and the cache through fields, report through OnReverseListener, and the later
 * stages start only once the decoder and encoder report their output formats.
 */
package com.ralviria.recordlib.service.model.processor;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.util.MediaInfoParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * MediaMuxer and MediaCodec.getCodecInfo, both used below, need API 18, which is the
 * JELLY_BEAN_MR2 level this class targets.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MediaReverseProcessor {

    public static final String TAG = "MediaReverseProcessor";
    /**
     * Wait in microseconds for every dequeue call on either codec, which is 10 ms.
     */
    private static final int CODEC_TIMEOUT_US = 10000;
    /**
     * Presentation times of the key frame that starts the group now being decoded and of the group
     * decoded just before it; both start at -1 so the first key frame read never matches either
     * one.
     */
    private long mCurSimpleTime = -1;
    private long mLastSimpleTime = -1;
    /**
     * Time of the last sample with a positive timestamp, found in initMediaExtractor; onDecode
     * starts there and onEncode mirrors every frame time around it.
     */
    private long mEndSimpleTime;
    /**
     * Time of the first sample; decoding ends after the group that starts at this time has been
     * fed.
     */
    private long mBeginSimpleTime;
    private MediaInfoParser mInfoParser;
    private MediaExtractor mExtractor;
    private MediaMuxer mMuxer;

    /**
     * Formats shared between threads: the source track format from MediaInfoParser, the decoder's
     * raw output format (size and color layout, read by onEncode), and the encoder's output format
     * (given to the muxer track).
     */
    private MediaFormat mExtractorFormat;
    private MediaFormat mDecoderFormat;
    private MediaFormat mEncodeFormat;

    /**
     * The decoder is stopped and released by the cache thread and the encoder by the write thread,
     * each in its handler's finally block.
     */
    private MediaCodec mEncoder;
    private MediaCodec mDecoder;

    private String mInPath;
    private String mOutPath;
    private OnReverseListener onReverseListener;
    private static final String FILE_SUFFIX = ".yuv";
    private static final String MIME = "video/avc";    // H.264 Advanced Video
    //video Duration
    private long mVideoDuration;
    /**
     * Track index returned by addTrack and used for every writeSampleData call.
     */
    private int mVideoTrackIndex;

    public void setOnReverseListener(OnReverseListener onReverseListener) {
        this.onReverseListener = onReverseListener;
    }

    public OnReverseListener getOnReverseListener() {
        return onReverseListener;
    }

    /**
     * Codes passed to OnReverseListener.error. Codes 1 to 5 are setup failures, and codes 6 to 11
     * come from the running stage loops.
     */
    public static final int ERROR_MEDIAEXTRACTOR_INIT = 1;
    public static final int ERROR_DECODER_INIT = 2;
    public static final int ERROR_ENCODER_INIT = 3;
    public static final int ERROR_MUXER_INIT = 4;
    public static final int ERROR_DATACACHEMANAGER_INIT = 5;
    public static final int ERROR_WRITE_DATA = 6;
    public static final int ERROR_READ_DATA = 7;
    public static final int ERROR_DECODE_PROCESS = 8;
    public static final int ERROR_CACHE_PROCESS = 9;
    public static final int ERROR_ENCODE_PROCESS = 10;
    public static final int ERROR_WRITE_PROCESS = 11;

    /**
     * Loop flags for the four stages. Each is set true when its thread is created and cleared only
     * by stop(), which runs on another thread; that is why they are volatile.
     */
    private volatile boolean isDecode;
    private volatile boolean isCache;
    private volatile boolean isEncode;
    private volatile boolean isWrite;

    /**
     * One HandlerThread and Handler per stage; each Handler reacts only to its own start message
     * and runs the whole stage inside that one message.
     */
    private HandlerThread mDecoderThread;
    private Handler mDecoderHandler;
    private HandlerThread mCacheThread;
    private Handler mCacheHandler;
    private HandlerThread mEncodeThread;
    private Handler mEncodeHandler;
    private HandlerThread mWriteThread;
    private Handler mWriteHandler;

    /**
     * Thrown by start() when the input path is empty or is not an existing regular file; the
     * message carries the path.
     */
    public class FileNotExistsException extends RuntimeException {
        public FileNotExistsException(String s) {
            super("路径: " + s + " 文件不存在！");
        }
    }

    /**
     * Only stores the paths; nothing is opened until start().
     */
    public MediaReverseProcessor(String inPath, String outPath) {
        this.mInPath = inPath;
        this.mOutPath = outPath;
    }

    /**
     * Records the start time, validates the input, then creates the stage threads. The cache,
     * encode and write handlers must exist before the decoder thread begins, because each stage
     * starts the next by sending to its handler and skips the send while that handler is null.
     * Only toDecoder posts a message, so this method returns at once.
     */
    public void start() {
        startTimeMillis = System.currentTimeMillis();
        if (!checkFile(mInPath)) {
            throw new FileNotExistsException(mInPath);
        }
        toCache();
        toEncode();
        toWrite();
        toDecoder();
    }

    /**
     * Creates the write thread; MSG_WRITE_START, sent by onEncode after the encoder starts, runs
     * onWrite. The encoder is stopped and released whether onWrite returns or throws.
     */
    private void toWrite() {
        isWrite = true;
        mWriteThread = new HandlerThread("MediaReverseProcessor.WriteThread");
        mWriteThread.start();
        mWriteHandler = new Handler(mWriteThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_WRITE_START:
                        try {
                            onWrite();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onReverseListener != null) {
                                onReverseListener.error(ERROR_WRITE_PROCESS, "编码写文件出错了 " + e);
                            }
                        } finally {
                            if (mEncoder != null) {
                                mEncoder.stop();
                                mEncoder.release();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Reads the rotation-degrees key. A null format gives 0, and so does a missing key, because
     * getInteger throws in that case and the exception is caught here.
     */
    public int getRotation(MediaFormat format) {
        try {
            if (format != null) return format.getInteger(KEY_ROTATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Creates the MPEG-4 muxer only on the first call, adds one track from mEncodeFormat and
     * copies the source rotation as an orientation hint. Callers must start the muxer afterwards;
     * only an IOException is caught, which gives false.
     */
    private boolean initMuxer() {
        if (mMuxer == null) {
            try {
                mMuxer = new MediaMuxer(mOutPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                mVideoTrackIndex = mMuxer.addTrack(mEncodeFormat);
                int rotation = getRotation(mExtractorFormat);
                mMuxer.setOrientationHint(rotation);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the encode thread; MSG_ENCODE_START, sent by onCache when the decoder reports its
     * output format, runs onEncode, and any exception from it is reported as ERROR_ENCODE_PROCESS.
     */
    private void toEncode() {
        isEncode = true;
        mEncodeThread = new HandlerThread("MediaReverseProcessor.EncodeThread");
        mEncodeThread.start();
        mEncodeHandler = new Handler(mEncodeThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ENCODE_START:
                        try {
                            onEncode();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onReverseListener != null) {
                                onReverseListener.error(ERROR_ENCODE_PROCESS, "编码出错了 " + e);
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Creates the cache thread; MSG_CACHE_START, sent by the decoder thread after the decoder
     * starts, runs onCache. The decoder is stopped and released here when onCache ends.
     */
    private void toCache() {
        isCache = true;
        mCacheThread = new HandlerThread("MediaReverseProcessor.CacheThread");
        mCacheThread.start();
        mCacheHandler = new Handler(mCacheThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CACHE_START:
                        try {
                            onCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onReverseListener != null) {
                                onReverseListener.error(ERROR_CACHE_PROCESS, "解码存储出错了 " + e);
                            }
                        } finally {
                            if (mDecoder != null) {
                                mDecoder.stop();
                                mDecoder.release();
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Creates the decoder thread and posts its start message right away. On that message the
     * extractor, decoder and cache manager are set up in that order, and each failure is reported
     * and releases the extractor. Then the decoder is configured and started before the cache
     * thread is told to drain it.
     */
    private void toDecoder() {
        isDecode = true;
        mDecoderThread = new HandlerThread("MediaReverseProcessor.DecoderThread");
        mDecoderThread.start();
        mDecoderHandler = new Handler(mDecoderThread.getLooper()) {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_DECODER_START:
                        if (!initMediaExtractor()) {
                            if (onReverseListener != null) {
                                onReverseListener.error(ERROR_MEDIAEXTRACTOR_INIT, "MediaExtractor初始化失败！");
                            }
                            releaseExtractor();
                            return;
                        }

                        if (!initDecoder()) {
                            if (onReverseListener != null) {
                                onReverseListener.error(ERROR_DECODER_INIT, "解码器初始化失败！");
                            }
                            releaseExtractor();
                            return;
                        }

                        try {
                            // A minimum of 100 frames; DataCacheManager derives its read
                            // threshold, unread cap and file wrap point from it.
                            mDataCacheManager = new DataCacheManager(100);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            if (onReverseListener != null) {
                                onReverseListener.error(ERROR_DATACACHEMANAGER_INIT, "DataCacheManager初始化失败！");
                            }
                            releaseExtractor();
                            return;
                        }

                        // No output surface is given, so decoded frames come back in byte buffers
                        // that onCache can copy.
                        mDecoder.configure(mExtractorFormat, null, null, 0);
                        mDecoder.start();

                        // Sent only after mDecoder.start(), since onCache dequeues decoder output
                        // right away.
                        if (mCacheHandler != null) {
                            mCacheHandler.sendEmptyMessage(MSG_CACHE_START);
                        }
                        try {
                            onDecode();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (onReverseListener != null) {
                                onReverseListener.error(ERROR_DECODE_PROCESS, "解码失败！" + e);
                            }
                        } finally {
                            // The extractor is released when decoding ends or fails; the decoder
                            // itself is released by the cache thread.
                            releaseExtractor();
                        }
                        break;
                }
            }
        };
        mDecoderHandler.sendEmptyMessage(MSG_DECODER_START);
    }

    /**
     * Opens the source through MediaInfoParser and, when it has video, selects that track in a
     * MediaExtractor. Records the first sample time, seeks to the last key frame at or before the
     * track duration, and advances to the end, keeping the last positive sample time. Returns
     * false when there is no video or an IOException occurs. The extractor is left at end of
     * stream, so onDecode seeks first.
     */
    private boolean initMediaExtractor() {
        if (mInfoParser == null)
            mInfoParser = new MediaInfoParser();
        try {
            mInfoParser.initDataSource(mInPath);
            if (mInfoParser.hasVideo()) {
                if (mExtractor == null)
                    mExtractor = new MediaExtractor();
                mExtractor.setDataSource(mInPath);
                mExtractorFormat = mInfoParser.getVideoFormat();
                mExtractor.selectTrack(mInfoParser.getVideoTrackIndex());
                mBeginSimpleTime = mExtractor.getSampleTime();
                // KEY_DURATION is in microseconds, the same unit as the sample times it is
                // compared with.
                mVideoDuration = mInfoParser.getVideoFormat().getLong(MediaFormat.KEY_DURATION);
                mExtractor.seekTo(mVideoDuration, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                do {
                    long sampleTime = mExtractor.getSampleTime();
                    if (sampleTime > 0) {
                        mEndSimpleTime = sampleTime;
                    }
                } while (mExtractor.advance());
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Nulling the field lets a later initMediaExtractor create a fresh extractor.
     */
    private void releaseExtractor() {
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
    }

    /**
     * Creates mDecoder for the track's MIME type. When the track format has no color format, the
     * platform's default decoder for that type is used by name; otherwise findCodec picks one that
     * supports the color format. Returns true only when it creates the decoder here; it returns
     * false when there is no track format, when creation throws, or when a decoder already exists.
     */
    private boolean initDecoder() {
        if (mExtractorFormat == null)
            return false;
        if (mDecoder == null) {
            String mime = mExtractorFormat.getString(MediaFormat.KEY_MIME);
            int colorFormat = 0;
            // getInteger throws when the key is missing; the empty catch leaves colorFormat at 0,
            // which selects the default-decoder path.
            try {
                colorFormat = mExtractorFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            } catch (Exception e) {
            }
            String codecName = null;
            if (colorFormat == 0) {
                try {
                    // This throwaway codec only supplies its name; it is released at once and the
                    // decoder is created again by that name below.
                    MediaCodec mc = MediaCodec.createDecoderByType(mime);
                    MediaCodecInfo codecInfo = mc.getCodecInfo();
                    codecName = codecInfo.getName();
                    mc.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                codecName = findCodec(colorFormat, mime, false);
            }
            try {
                mDecoder = MediaCodec.createByCodecName(codecName);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Where one stored frame lives in the cache file: its presentation time, byte offset and
     * length.
     */
    public static class DataCache {
        public DataCache(long simpleTime, long offset, int size) {
            this.simpleTime = simpleTime;
            this.offset = offset;
            this.size = size;
        }

        public long simpleTime;
        public long offset;
        public int size;
        public boolean isReaded;
    }

    /**
     * A frame read back from the cache; when len is FLAG_DATA_EOS (-1) and data is null, it marks
     * the end.
     */
    public static class ByteInfo {
        public ByteInfo(byte[] data, int len, long simpleTime) {
            this.data = data;
            this.len = len;
            this.simpleTime = simpleTime;
        }

        public byte[] data;
        public long simpleTime;
        public int len;
    }

    /**
     * Stores decoded frames in one file and hands them back in a chosen order. Frames are written
     * at a running offset and indexed in cacheMap by time. mSimpleTimesTemp collects the times of
     * the batch being written, and a flush or the start of a new batch moves them to mSimpleTimes,
     * which getData reads front to back with mReadIndex. The methods that touch this state are
     * synchronized because the cache and encode threads call them concurrently.
     */
    public static class DataCacheManager {
        public static final int FLAG_DATA_EOS = -1;
        private String mCachePath;
        private Map<Long, DataCache> cacheMap;
        private RandomAccessFile mWriteFile;
        private RandomAccessFile mReadFile;
        /**
         * Frames needed before getData serves anything without a flush; twice this count caps
         * unread frames, and three times it sets how often the write offset wraps.
         */
        private int mMinCacheFrameCount;
        /**
         * Times ready to read, in output order. Entries are never removed except by reset or
         * release, so size minus mReadIndex is the unread count.
         */
        private LinkedList<Long> mSimpleTimes;
        /**
         * Times of the batch still being written, moved into mSimpleTimes as one block.
         */
        private LinkedList<Long> mSimpleTimesTemp;
        private int mReadIndex;
        private boolean isFlush;
        private long offset;
        /**
         * Time of the most recent stored frame, the time that opened the current batch, and the
         * time that opened the batch before it.
         */
        private long curSimpleTime = -1;
        private long firstSimpleTime = -1;
        private long lastSimpleTime = -1;

        public DataCacheManager(int minCacheFrameCount) throws FileNotFoundException {
            this(minCacheFrameCount, null);
        }

        /**
         * Deletes any old cache file first so reads never see an earlier run's data. The two
         * RandomAccessFile handles keep separate positions for the writing and reading threads. A
         * non-null path replaces the default file in the app cache directory.
         */
        public DataCacheManager(int minCacheFrameCount, String path) throws FileNotFoundException {
            this.mCachePath = new File(ApplicationDelegate.getContext().getCacheDir().getPath(), "frame_cache.dat").getPath();
            // Keys are ordered newest first.
            cacheMap = new TreeMap<>(new Comparator() {
                @Override
                public final int compare(Object o, Object o2) {
                    Long long1 = (Long) o;
                    Long long2 = (Long) o2;
                    return long2.compareTo(long1);
                }
            });
            mSimpleTimes = new LinkedList<>();
            mSimpleTimesTemp = new LinkedList<>();
            this.mMinCacheFrameCount = minCacheFrameCount;
            if (path != null) {
                mCachePath = path;
            }
            File f = new File(mCachePath);
            if (f.exists()) {
                f.delete();
            }
            mWriteFile = new RandomAccessFile(mCachePath, "rw");
            mReadFile = new RandomAccessFile(mCachePath, "r");
        }

        public boolean putData(byte[] data, long simpleTime) throws IOException {
            return putData(data, simpleTime, false);
        }

        /**
         * Stores one frame and records its time in the current batch. With isPreData, each time
         * goes to the front of the batch, so a batch decoded forward is read back newest first,
         * and a time smaller than the previous one starts a new batch. Without isPreData, times
         * are appended in arrival order. A false result means nothing was stored and the caller
         * should retry.
         */
        public synchronized boolean putData(byte[] data, long simpleTime, boolean isPreData) throws IOException {
            // A frame whose time equals the opening time of the previous batch is dropped but
            // reported as stored, so the caller does not retry it.
            if (simpleTime == lastSimpleTime) return true;
            if (isPreData) {
                // For example, times 2000, 2033 and 2066 sit in the batch as [2066, 2033, 2000].
                // The next frame at 1000 is smaller than curSimpleTime 2066, so that batch is
                // appended to mSimpleTimes before 1000 opens a new one.
                if (simpleTime < curSimpleTime) {
                    mSimpleTimes.addAll(mSimpleTimesTemp);
                    mSimpleTimesTemp.clear();

                    // When this returns false, curSimpleTime is left unchanged, so the caller's
                    // retry enters this branch again with an empty batch and only repeats the
                    // unread check.
                    if (mSimpleTimes.size() - mReadIndex >= 2 * mMinCacheFrameCount) {
                        return false;
                    }
                }

                // The first frame of a new batch shifts the previous opening time into
                // lastSimpleTime, which the check at the top compares against.
                if (mSimpleTimesTemp.size() == 0) {
                    lastSimpleTime = firstSimpleTime;
                    firstSimpleTime = simpleTime;
                }

                mSimpleTimesTemp.add(0, simpleTime);
                curSimpleTime = simpleTime;
            } else {
                if (mSimpleTimes.size() - mReadIndex >= 2 * mMinCacheFrameCount) {
                    return false;
                }
                if (mSimpleTimesTemp.size() == 0) {
                    lastSimpleTime = firstSimpleTime;
                    firstSimpleTime = simpleTime;
                }

                mSimpleTimesTemp.add(simpleTime);
                curSimpleTime = simpleTime;
            }

            // The write offset returns to 0 whenever the map size is a multiple of 3 ×
            // mMinCacheFrameCount (0, 300, 600 with 100), so the file is rewritten from its start
            // instead of growing. Storing an existing time again replaces its entry and does not
            // change the map size.
            if (cacheMap.size() % (3 * mMinCacheFrameCount) == 0) {
                offset = 0;
            }

            DataCache dataCache = new DataCache(simpleTime, offset, data.length);
            mWriteFile.seek(offset);
            mWriteFile.write(data, 0, data.length);
            offset += data.length;

            cacheMap.put(simpleTime, dataCache);
            return true;
        }

        public void flush() {
            flush(false);
        }

        /**
         * Moves the current batch to the readable list and lets getData serve below the minimum
         * count; with isAll it also appends the FLAG_DATA_EOS marker after the last frame.
         */
        public synchronized void flush(boolean isAll) {
            mSimpleTimes.addAll(mSimpleTimesTemp);
            mSimpleTimesTemp.clear();

            if (isAll) {
                mSimpleTimes.add((long) FLAG_DATA_EOS);
            }
            isFlush = true;
        }

        /**
         * Returns null when fewer than mMinCacheFrameCount times are ready and no flush has
         * happened, or when every ready time has been read. It also returns null when the next
         * time has no entry in cacheMap, and in that case the index still moves past that time.
         * The EOS marker yields a ByteInfo whose len is FLAG_DATA_EOS.
         */
        public synchronized ByteInfo getData() throws IOException {
            if (mSimpleTimes.size() >= mMinCacheFrameCount || isFlush) {
                if (mSimpleTimes.size() > mReadIndex) {
                    Long time = mSimpleTimes.get(mReadIndex++);
                    // The Long unboxes here, so -1 is compared by value.
                    if (time == FLAG_DATA_EOS) {
                        return new ByteInfo(null, FLAG_DATA_EOS, 0);
                    }
                    DataCache dataCache = cacheMap.get(time);
                    if (dataCache != null) {
                        byte[] data = new byte[dataCache.size];
                        mReadFile.seek(dataCache.offset);
                        mReadFile.read(data, 0, dataCache.size);
                        ByteInfo byteInfo = new ByteInfo(data, dataCache.size, dataCache.simpleTime);
                        return byteInfo;
                    }
                }
            }
            return null;
        }

        /**
         * Clears the map and both time lists, seeks both file handles to 0 and clears the flush
         * state.
         */
        public void reset() throws IOException {
            cacheMap.clear();
            mSimpleTimes.clear();
            mSimpleTimesTemp.clear();
            mReadFile.seek(0);
            mWriteFile.seek(0);
            isFlush = false;
        }

        /**
         * Closes both file handles and deletes the cache file, so later reads or writes would hit
         * closed files.
         */
        public void release() {
            cacheMap.clear();
            mSimpleTimesTemp.clear();
            mSimpleTimes.clear();
            if (mReadFile != null) {
                try {
                    mReadFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (mWriteFile != null) {
                try {
                    mWriteFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            File f = new File(mCachePath);
            if (f.exists()) {
                f.delete();
            }

        }
    }

    private DataCacheManager mDataCacheManager;

    /**
     * Start messages for the four stage handlers; each handler switches only on its own value.
     */
    public static final int MSG_DECODER_START = 3;
    public static final int MSG_CACHE_START = 4;
    public static final int MSG_ENCODE_START = 5;
    public static final int MSG_WRITE_START = 6;

    /**
     * Feeds the decoder one key-frame group at a time, from the last group back to the first, with
     * each group in forward order. A group ends when the extractor runs out of samples or reaches
     * a key frame already used as a group start; it then seeks to the key frame before
     * mCurSimpleTime minus 1000 µs. Once the group at mBeginSimpleTime has been fed, the next read
     * sets isEnd and end of stream is queued.
     */
    private void onDecode() {
        ByteBuffer inputBuffer = null;
        // initMediaExtractor left the extractor at end of stream, so decoding starts from the last
        // key frame.
        mExtractor.seekTo(mEndSimpleTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        boolean isEnd = false;
        boolean isSeek = true;
        int sampleSize = 0;
        // One reusable buffer, sized by the track's maximum input size, holds the current sample
        // until a decoder input buffer is free.
        inputBuffer = ByteBuffer.allocate(mExtractorFormat.getInteger(mExtractorFormat.KEY_MAX_INPUT_SIZE));
        do {
            // set when the current sample cannot be used and the extractor has to seek back
            boolean needSeek = false;
            // isSeek means a new sample must be read. It stays false while a read sample waits for
            // a free decoder buffer, so that sample is not read twice.
            if (!isEnd && isSeek) {
                inputBuffer.clear();
                sampleSize = mExtractor.readSampleData(inputBuffer, 0);
                if (sampleSize < 0) {
                    needSeek = true;
                } else if (mExtractor.getSampleFlags() == MediaExtractor.SAMPLE_FLAG_SYNC) {
                    // Reaching the key frame that started the previously fed group means the
                    // current group is complete.
                    if (mExtractor.getSampleTime() == mLastSimpleTime) {
                        needSeek = true;
                    } else {
                        // Trace for key frames at 0, 1 s and 2 s: the group at 0 is fed; reading 1
                        // s matches mLastSimpleTime and seeks to 0, because the seek time clamps
                        // at 0; reading 0 again with mCurSimpleTime already 0 sets isEnd.
                        if (mCurSimpleTime == mBeginSimpleTime) {
                            isEnd = true;
                        }

                        mLastSimpleTime = mCurSimpleTime;
                        mCurSimpleTime = mExtractor.getSampleTime();
                    }
                }

                if (needSeek) {
                    long seekTime = 0;
                    // Subtracting 1000 µs puts the target just before the current group's key
                    // frame, so SEEK_TO_PREVIOUS_SYNC lands on the group before it.
                    if (mCurSimpleTime - 1000 > 0) {
                        seekTime = mCurSimpleTime - 1000;
                    }
                    mExtractor.seekTo(seekTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
                isSeek = needSeek;
            }

            if (!needSeek) {
                int inputBufferId = mDecoder.dequeueInputBuffer(CODEC_TIMEOUT_US);
                if (inputBufferId >= 0) {
                    // End of stream goes in as an empty buffer at time 0 and ends the loop; the
                    // sample read on this pass is not fed.
                    if (isEnd) {
                        mDecoder.queueInputBuffer(inputBufferId, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        break;
                    } else {
                        ByteBuffer byteBuffers = mDecoder.getInputBuffers()[inputBufferId];
                        // Copies the sample and queues it with its source timestamp; the decoder
                        // outputs these original times, and onEncode mirrors them later.
                        byteBuffers.put(inputBuffer);
                        mDecoder.queueInputBuffer(inputBufferId, 0, sampleSize, mExtractor.getSampleTime(), 0);
                        // Advancing and setting isSeek makes the next pass read the following
                        // sample.
                        mExtractor.advance();
                        isSeek = true;
                    }
                } else {
                    // With no free decoder input buffer, the thread waits 5 ms and retries with
                    // the same sample.
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } while (isDecode);

    }

    /**
     * Drains the decoder on the cache thread. Each output frame is copied into a new array and
     * stored with putData in reverse-batch mode, retrying every 50 ms while the cache is full. A
     * format change records the raw output format and starts the encode thread, and end of stream
     * flushes the cache with the EOS marker and ends the loop.
     */
    private void onCache() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (isCache) {
            int outputBufferId = mDecoder.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
            // This flag is checked before the buffer index, so end of stream ends the loop
            // whatever buffer came with it.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                mDataCacheManager.flush(true);
                return;
            }
            if (outputBufferId >= 0) {
                ByteBuffer byteBuffers = mDecoder.getOutputBuffers()[outputBufferId];
                if (info.size > 0) {
                    // The frame occupies info.offset to info.offset + info.size in the codec
                    // buffer; setting position and limit restricts the copy to those bytes.
                    byteBuffers.position(info.offset).limit(info.offset + info.size);
                    byte[] data = new byte[info.size];
                    byteBuffers.get(data, 0, info.size);
                    if (mDataCacheManager != null) {
                        try {
                            // putData returns false while 200 unread frames are waiting, so this
                            // thread stalls until the encode thread reads some; clearing isCache
                            // ends the wait.
                            while (!mDataCacheManager.putData(data, info.presentationTimeUs, true) && isCache) {
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if (onReverseListener != null) {
                                onReverseListener.error(ERROR_WRITE_DATA, "putData error");
                            }
                            return;
                        }
                    }
                }
                // Released without rendering, since there is no output surface.
                mDecoder.releaseOutputBuffer(outputBufferId, false);
            } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mDecoderFormat = mDecoder.getOutputFormat();
                if (mEncodeHandler != null) {
                    mEncodeHandler.sendEmptyMessage(MSG_ENCODE_START);
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates and configures an H.264 encoder from the decoder's raw format, starts the write
     * thread, then moves frames from the cache into the encoder until the cache's EOS marker
     * arrives. Frame size and color format come from mDecoderFormat, so frames are passed through
     * without conversion; frame rate and bit rate come from the source track when it has them.
     */
    private void onEncode() {
        if (!initEncoder()) {
            if (onReverseListener != null) {
                onReverseListener.error(ERROR_ENCODER_INIT, "编码器初始化失败！");
            }
            return;
        }

        int outWidth = mDecoderFormat.getInteger(MediaFormat.KEY_WIDTH);
        int outHeight = mDecoderFormat.getInteger(MediaFormat.KEY_HEIGHT);

        int fps = 20;
        try {
            fps = mExtractorFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int bitRate = 0;
        try {
            bitRate = mExtractorFormat.getInteger(MediaFormat.KEY_BIT_RATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a bit rate in the track, one is estimated as file bits per whole second: a
        // 10,000,000-byte file lasting 20 s gives 80,000,000 / 20 = 4,000,000 bit/s. A duration
        // under one second truncates to 0 and skips the estimate.
        if (bitRate == 0) {
            long fileSize = new File(mInPath).length();
            long durationSeconds = mVideoDuration / 1000000;
            if (durationSeconds > 0) {
                bitRate = (int) ((fileSize * 8) / durationSeconds);
            }
        }
        // Falls back to 2 Mbit/s when neither the track nor the estimate gives a value.
        if (bitRate == 0) {
            bitRate = 2 * 1000000;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MIME, outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mDecoderFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT));
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 1s一个关键帧
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoder.start();

        // Sent only after mEncoder.start(), since onWrite dequeues encoder output right away.
        if (mWriteHandler != null) {
            mWriteHandler.sendEmptyMessage(MSG_WRITE_START);
        }


        while (isEncode) {
            ByteBuffer[] inputBuffers = mEncoder.getInputBuffers();
            int inputBufferIndex = mEncoder.dequeueInputBuffer(CODEC_TIMEOUT_US);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();

                ByteInfo byteInfo = null;
                try {
                    // Polls every 50 ms until a frame is ready. If stop() clears isEncode,
                    // byteInfo stays null and the outer loop ends.
                    while ((byteInfo = mDataCacheManager.getData()) == null) {
                        if (isEncode) {
                            Thread.sleep(50);
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onReverseListener != null) {
                        onReverseListener.error(ERROR_READ_DATA, "getData error");
                    }
                    return;
                }

                if (byteInfo != null && byteInfo.len > 0) {
                    // A frame larger than the encoder buffer makes put throw, and the handler
                    // reports that as ERROR_ENCODE_PROCESS.
                    inputBuffer.put(byteInfo.data, 0, byteInfo.len);
                    // Times are mirrored around mEndSimpleTime and clamped at 0. With
                    // mEndSimpleTime at 9,966,000 µs, the frame at 9,966,000 gets 0 and the frame
                    // at 0 gets 9,966,000, so frames read newest first get rising timestamps.
                    mEncoder.queueInputBuffer(inputBufferIndex, 0, byteInfo.len, mEndSimpleTime - byteInfo.simpleTime < 0 ? 0 : mEndSimpleTime - byteInfo.simpleTime, 0);
                } else if (byteInfo != null && byteInfo.len == DataCacheManager.FLAG_DATA_EOS) {
                    // The EOS marker becomes an empty end-of-stream buffer, which onWrite later
                    // receives and uses to finish the file.
                    mEncoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return;
                } else {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Key read by getRotation for the track's rotation in degrees.
     */
    public static final String KEY_ROTATION = "rotation-degrees";

    /**
     * Picks an AVC encoder that accepts YUV420 semi-planar input, with planar as the second
     * choice. The default AVC encoder is checked first for both layouts, and only if it supports
     * neither does findCodec search all encoders, again semi-planar first. Returns true only when
     * it creates the encoder here, so a call with mEncoder already set returns false.
     */
    private boolean initEncoder() {
        if (mEncoder == null) {
            String f = null;

            MediaCodecInfo codecInfo = null;
            try {
                // This codec is only asked for its info and then released; an exception leaves
                // codecInfo null and falls through to the list search.
                MediaCodec mc = MediaCodec.createEncoderByType(MIME);
                codecInfo = mc.getCodecInfo();
                mc.release();
            } catch (Exception e) {
            }

            if (codecInfo != null) {
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(MIME);
                for (int i = 0; i < 2 && f == null; i++) {
                    int format = yuv420ColorFormat(i == 0);

                    int[] colors = capabilities.colorFormats;
                    for (int color : colors) {
                        if (color == format) {
                            f = codecInfo.getName();
                            break;
                        }
                    }
                }
            }

            if (f == null) {
                for (int i = 0; i < 2 && f == null; i++) {
                    int format = yuv420ColorFormat(i == 0);
                    f = findCodec(format, MIME, true);
                }
            }

            if (f != null) {
                try {
                    mEncoder = MediaCodec.createByCodecName(f);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (mEncoder == null) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Drains the encoder into the muxer on the write thread. The encoder's format change creates
     * and starts the muxer, which must happen before the first sample is written. End of stream
     * stops and releases the muxer, calls onFinish and records the end time.
     */
    private void onWrite() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (isWrite) {
            int index = mEncoder.dequeueOutputBuffer(info, CODEC_TIMEOUT_US);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // Nulled so that stop() does not stop the finished muxer a second time.
                mMuxer.stop();
                mMuxer.release();
                mMuxer = null;
                if (onReverseListener != null) {
                    onReverseListener.onFinish();
                }
                endTimeMillis = System.currentTimeMillis();
                return;
            }
            if (index >= 0) {
                ByteBuffer byteBuffers = mEncoder.getOutputBuffers()[index];
                if (info.size > 0) {
                    mMuxer.writeSampleData(mVideoTrackIndex, byteBuffers, info);
                    byteBuffers.clear();
                }
                mEncoder.releaseOutputBuffer(index, false);
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The encoder's output format, not the configured one, goes to the muxer track
                // because it carries the codec-specific data the MPEG-4 file needs.
                mEncodeFormat = mEncoder.getOutputFormat();
                if (!initMuxer()) {
                    if (onReverseListener != null) {
                        onReverseListener.error(ERROR_MUXER_INIT, "MediaMuxer初始化失败！");
                    }
                    return;
                }
                mMuxer.start();
            } else {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * true gives the semi-planar YUV420 layout, false the planar one.
     */
    private int yuv420ColorFormat(boolean withPlane) {
        return withPlane ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar :
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
    }

    /**
     * Accepts only a non-empty path that names an existing regular file, not a directory.
     */
    private boolean checkFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Callbacks run on the stage thread that hit the error, and onFinish runs on the write thread.
     */
    public interface OnReverseListener {
        void error(int code, String msg);

        void onFinish();
    }

    /**
     * Scans the platform codec list for a codec of the requested role that supports the MIME type,
     * compared case-insensitively, and the color format. The first match not rejected by
     * isBadCodecChoice is returned at once; rejected matches are remembered, and the last of them
     * is returned only when no other match exists. Returns null when nothing matches.
     */
    public String findCodec(int colorFormat, String mime, boolean isEncoder) {
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo lastCodecInfo = null;
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (isEncoder && !codecInfo.isEncoder() || !isEncoder && codecInfo.isEncoder()) {
                continue;
            }
            boolean isFound = false;
            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) continue;
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mime);
            for (int format : capabilities.colorFormats) {
                if (format == colorFormat) {
                    if (!isBadCodecChoice(codecInfo.getName()))
                        return codecInfo.getName();
                    lastCodecInfo = codecInfo;
                }
            }
        }
        return lastCodecInfo == null ? null : lastCodecInfo.getName();
    }

    /**
     * Names starting with OMX.google are the platform's software codecs; findCodec uses them only
     * as a fallback.
     */
    private boolean isBadCodecChoice(String name) {
        return name.startsWith("OMX.google");
    }


    /**
     * Clears all four loop flags so running stage loops exit, and quits each thread's looper,
     * which drops pending start messages; a stage already inside its loop finishes on its own
     * thread after this returns. Then it stops and releases any muxer still held and releases the
     * cache, while the codecs are released by the cache and write threads as their loops end.
     */
    public void stop() {
        isDecode = false;
        isCache = false;
        isEncode = false;
        isWrite = false;
        if (mDecoderThread != null)mDecoderThread.quit();
        if (mCacheThread != null)mCacheThread.quit();
        if (mEncodeThread != null)mEncodeThread.quit();
        if (mWriteThread != null)mWriteThread.quit();

        if (mMuxer != null) {
            try {
                mMuxer.stop();
                mMuxer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mDataCacheManager != null) {
            mDataCacheManager.release();
        }
    }

    /**
     * Wall-clock milliseconds set by start() and when the write stage reaches end of stream.
     */
    long endTimeMillis;
    long startTimeMillis;
}
