package com.ralviria.recordlib.service.model.base;

import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One unit of media data passed between processors: its bytes (the first dataSize() of data()),
 * its time stamp in nanoseconds and whether it is audio or video.
 */
public class Frame {

    public enum StreamType {
        AUDIO, VIDEO
    }

    /**
     * Receives the frames a processor puts out.
     */
    public interface Listener {
        void onNewFrame(Frame frame);
    }

    /**
     * Decides whether a frame is dropped instead of processed; input is true when the frame is
     * about to enter a busy codec.
     */
    public interface Dropping {
        Dropping Default = new Dropping() {
            @Override
            public boolean shouldDropFrame(Frame frame, boolean input) {
                return false;
            }
        };

        boolean shouldDropFrame(Frame frame, boolean input);
    }

    /**
     * The listeners of one processor. Once the finish flag is set, no further frames are passed
     * on until a listener is added again.
     */
    public static class ListenerManager {
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
        private volatile boolean finished;

        public void addListener(Listener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            finished = false;
        }

        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        public void removeAllListeners() {
            listeners.clear();
        }

        public void setFinishFlag() {
            finished = true;
        }

        public void notifyListeners(Frame frame) {
            if (finished) {
                return;
            }
            for (Listener listener : listeners) {
                listener.onNewFrame(frame);
            }
        }
    }

    /** Marks the end of a stream. */
    public static final Frame EOS = new Frame();

    /** Marks a new picture drawn on a surface: a video frame that carries no bytes. */
    public static final Frame SURFACE = new Frame(0, StreamType.VIDEO);

    protected byte[] mData;
    protected int mDataSize;
    protected long mTimeStamp;
    protected StreamType mStreamType;
    /** MediaCodec buffer flags of the frame (key frame, end of stream ...). */
    protected int mCodecFlags;

    public Frame() {
    }

    public Frame(long nanosTimeStamp, StreamType streamType) {
        mTimeStamp = nanosTimeStamp;
        mStreamType = streamType;
    }

    public Frame(byte[] data, long nanosTimeStamp, StreamType streamType) {
        this(nanosTimeStamp, streamType);
        if (data != null) {
            update(data);
        }
    }

    public byte[] data() {
        return mData;
    }

    /**
     * Takes the array itself as the frame's data, all of it counting as data.
     */
    public void data(byte[] data) {
        mData = data;
        mDataSize = data == null ? 0 : data.length;
    }

    public int dataSize() {
        return mDataSize;
    }

    public void dataSize(int dataSize) {
        mDataSize = dataSize;
    }

    public long timeStamp() {
        return mTimeStamp;
    }

    public void timeStamp(long nanosTimeStamp) {
        mTimeStamp = nanosTimeStamp;
    }

    public int codecflags() {
        return mCodecFlags;
    }

    public void codecflags(int codecFlags) {
        mCodecFlags = codecFlags;
    }

    public boolean isAudio() {
        return mStreamType == StreamType.AUDIO;
    }

    public boolean isVideo() {
        return mStreamType == StreamType.VIDEO;
    }

    public StreamType streamType() {
        return mStreamType;
    }

    public void streamType(StreamType streamType) {
        mStreamType = streamType;
    }

    /**
     * Makes room for at least size bytes, keeping the bytes held now.
     */
    public void realloc(int size) {
        if (mData == null || mData.length < size) {
            byte[] data = new byte[size];
            if (mData != null && mDataSize > 0) {
                System.arraycopy(mData, 0, data, 0, Math.min(mDataSize, size));
            }
            mData = data;
        }
    }

    public void update(byte[] data) {
        update(data, 0, data.length);
    }

    public void update(byte[] data, int offset, int size) {
        realloc(size);
        System.arraycopy(data, offset, mData, 0, size);
        mDataSize = size;
    }

    /**
     * Takes the remaining bytes of the buffer; the buffer's position is left where it was.
     */
    public void update(ByteBuffer byteBuffer) {
        ByteBuffer src = byteBuffer.duplicate();
        int size = src.remaining();
        realloc(size);
        src.get(mData, 0, size);
        mDataSize = size;
    }

    public void copy(Frame frame) {
        if (frame.mData != null) {
            update(frame.mData, 0, frame.mDataSize);
        } else {
            mDataSize = 0;
        }
        mTimeStamp = frame.mTimeStamp;
        mStreamType = frame.mStreamType;
        mCodecFlags = frame.mCodecFlags;
    }

    public Frame copy() {
        Frame frame = new Frame();
        frame.copy(this);
        return frame;
    }
}
