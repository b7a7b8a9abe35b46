/*
 * Buffers 16-bit PCM frames for one input and serves them back by timestamp, while the nested
 * Mixer combines several such inputs. The producer thread queues a copy of each frame and blocks
 * in writeCache once the queue passes the high watermark. pop wakes it again when the queue drains
 * below that mark. pop fills one 2048-byte output frame for a requested timestamp from the one or
 * two queued frames that overlap it, then drops the frames it has used. Mixer pops each input into
 * a scratch frame and mixes it into the output with a per-input gain.
 */
package com.ralviria.recordlib.service.model.processor;

import com.ralviria.recordlib.service.model.frame.PCMStandardFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AudioCache extends PCMStandardFrameConsumer {

    public static class Mixer {


        /**
         * Mixes frame2 into frame1 in place; nothing happens if either frame is null.
         */
        public static void mix(PCMStandardFrame frame1, PCMStandardFrame frame2, float gainOf2) {
            if(frame1 != null && frame2 != null) {
                mix(shortBufferFromFrame(frame1), shortBufferFromFrame(frame2), gainOf2);
            }
        }

        public static void mix(ShortBuffer buf1, ShortBuffer buf2,float gainOf2) {
            // Only as many samples as the shorter buffer holds are mixed. Reading advances buf1's
            // position, but each result is written at an absolute index counted from the start
            // position, so it overwrites the sample just read.
            final int size = Math.min(buf1.remaining(), buf2.remaining());
            int base = buf1.position();

            for (int i = 0; i < size; i++) {
                final long sample1 = buf1.get();
                // The gain is applied before the cast to short, so the fraction is truncated
                // toward zero.
                final long sample2 = (short)(buf2.get() * gainOf2);

                long sampleMixed;

                // When both samples share a sign, the sum is moved back toward zero by their
                // product scaled down by 2^16. Samples of opposite sign are simply added.
                if(sample1 < 0 && sample2 < 0) {
                    // Both negatives
                    sampleMixed = sample1 + sample2 + (sample1 * sample2 >> 16 );
                } else if(sample1 > 0 && sample2 > 0) {
                    // For example, 16384 and 16384 give 32768 - (268435456 >> 16) = 32768 - 4096 =
                    // 28672.
                    sampleMixed = sample1 + sample2 - (sample1 * sample2 >> 16 );
                } else {
                    sampleMixed = sample1 + sample2;
                }

                // Clamping still matters: 32767 and 32767 give 65534 - 16383 = 49151, which is
                // clamped to 32767.
                sampleMixed = Math.max(Math.min(sampleMixed, Short.MAX_VALUE), Short.MIN_VALUE);
                buf1.put(base, (short) sampleMixed);

                base++;
            }
        }

        // one frame is 2048 bytes of 16-bit samples
        private static ShortBuffer shortBufferFromFrame(PCMStandardFrame frame) {
            // Views the first 1024 samples in native byte order. The view shares the frame's
            // array, so writing through it changes the frame's data.
            return ByteBuffer.wrap(frame.data(), 0, 2048).order(ByteOrder.nativeOrder()).asShortBuffer();
        }

        private HashSet<AudioCache> mInputs = new HashSet<AudioCache>();
        private ReentrantReadWriteLock mInputLock = new ReentrantReadWriteLock();
        /**
         * A scratch frame shared by every get call, which is why get synchronizes on the mixer.
         */
        private PCMStandardFrame mFrame = new PCMStandardFrame();
        private ShortBuffer mFrameBuffer = shortBufferFromFrame(mFrame);
        /**
         * Inputs with no entry here are mixed at gain 1.
         */
        private HashMap<AudioCache,Float> mVolumes = new HashMap<AudioCache,Float>();

        /**
         * The new cache uses the default 3-second high watermark and still has to be started by
         * the caller.
         */
        public AudioCache createInput() {
            AudioCache cache = new AudioCache();
            mInputLock.writeLock().lock();
            mInputs.add(cache);
            mInputLock.writeLock().unlock();

            return cache;
        }

        public void removeInput(AudioCache cache) {
            if (cache != null) {
                mInputLock.writeLock().lock();
                mInputs.remove(cache);
                mVolumes.remove(cache);
                mInputLock.writeLock().unlock();
            }
        }

        public void release() {
            mInputLock.writeLock().lock();
            mInputs.clear();
            mVolumes.clear();
            mInputLock.writeLock().unlock();
        }

        /**
         * Silences the output first, so when no input has data the result is silence. Both buffers
         * are rewound before each mix because mix advances their positions.
         */
        public void get(long timeStamp, PCMStandardFrame frame) {
            synchronized (this) {
                if(frame == null) {
                    return;
                }

                frame.silence();

                ShortBuffer shorts = shortBufferFromFrame(frame);
                mInputLock.readLock().lock();
                for(AudioCache cache : mInputs) {
                    Float gain = mVolumes.get(cache);

                    if(gain == null) {
                        gain = 1f;
                    }

                    if (cache.pop(timeStamp, mFrame)) {
                        shorts.rewind();
                        mFrameBuffer.rewind();
                        mix(shorts, mFrameBuffer, gain);
                    }
                }
                mInputLock.readLock().unlock();
            }
        }

        public void setInputVolume(AudioCache cache, float volume) {
            // Clamps the volume to 0..1, for example 1.5 becomes 1 and -0.2 becomes 0.
            volume = Math.min( Math.max( volume , 0f ), 1f );
            mInputLock.writeLock().lock();
            mVolumes.put(cache, volume);
            mInputLock.writeLock().unlock();
        }

    }

    /**
     * False once the queue is above the high watermark; producers wait on mInputNeededLock until
     * it turns true or the cache stops.
     */
    private boolean mInputNeeded;
    private final Object mInputNeededLock = new Object();

    private LinkedList<PCMStandardFrame> mQueue = new LinkedList<PCMStandardFrame>();
    private final Object mCacheLock = new Object();

    private int mHighWatermarkFrames;
    private int mLowWatermarkFrames;

    // 44100 Hz, 1024 samples per frame
    private static int frameCountOfDuration(float duration) {
        // Converts seconds to 1024-sample frames at 44100 Hz, rounding up: 3 s gives 129.2, so 130
        // frames.
        return (int) Math.round(Math.ceil(duration * 44100.0F / 1024.0F));
    }

    public AudioCache(float lowWatermark, float highWatermark) {
        mLowWatermarkFrames = frameCountOfDuration(lowWatermark);
        mHighWatermarkFrames = frameCountOfDuration(highWatermark);
    }

    public AudioCache(float highWatermark) {
        // The low watermark defaults to half the high one.
        this( 0.5f * highWatermark , highWatermark);
    }

    public AudioCache() {
        this(3f);
    }

    @Override
    protected void onStart() {
        synchronized (mCacheLock) {
            // The queue is emptied and input re-enabled before super.onStart, so the cache starts
            // empty and producers are not blocked.
            mQueue.clear();
        }
        synchronized (mInputNeededLock) {
            mInputNeeded = true;
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        synchronized (mInputNeededLock) {
            // Wakes producers blocked in waitUntilInputNeeded so their loop re-checks isWorking()
            // after the stop.
            mInputNeededLock.notifyAll();
        }

        synchronized (mCacheLock) {
            mQueue.clear();
        }
    }

    @Override
    protected void processFrame( PCMStandardFrame frame) {
        writeCache(frame.copy());
    }

    private void writeCache(PCMStandardFrame frame) {
        waitUntilInputNeeded();
        // Checked after waking, so a frame that arrives during or after a stop is dropped.
        if (isWorking()) {
            synchronized (mCacheLock) {
                mQueue.add(frame);
                // The check runs after the add, so the queue reaches high+1 frames (131 for the
                // default 130) before the next write blocks.
                if (mQueue.size() > mHighWatermarkFrames) {
                    synchronized (mInputNeededLock) {
                        mInputNeeded = false;
                    }
                }
            }
        }
    }

    private void waitUntilInputNeeded() {
        synchronized (mInputNeededLock) {
            // The loop guards against spurious wakeups and exits once the cache stops working; an
            // interrupt is printed and the wait goes on.
            while(!mInputNeeded && isWorking()) {
                try {
                    mInputNeededLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    // 22675 ns per sample, 2 bytes per sample
    private static int byteOffsetIntoFrame(PCMStandardFrame frame, long timeStamp) {
        // 22675 ns is about 1/44100 s. For example, 1,000,000 ns after the frame start gives 44
        // samples, so 88 bytes. The result is negative when the timestamp lies before the frame.
        long diffInNs = timeStamp - frame.timeStamp();
        long diffInSamples = diffInNs / 22675L;
        return ((int)diffInSamples) * 2;
    }

    /**
     * Returns true if any bytes were copied; uncovered parts of the output stay silent. Example: a
     * request starting halfway into frame A copies A's second half into the first half of the
     * output and marks A as used. It then copies frame B's first half into the second half and
     * stops, leaving B queued.
     */
    public boolean pop(long timeStamp,PCMStandardFrame frame) {
        if (!isWorking() || frame == null) {
            return false;
        }

        frame.silence();

        synchronized (mCacheLock) {
            boolean gotData = false;
            int loops = 0;
            int lastVisitedFrameIndex = -1;
            // Frames lying entirely before the request match neither branch, but they come before
            // any used frame, so the polling below drops them too.
            for (PCMStandardFrame f : mQueue) {
                final int offsetHead = byteOffsetIntoFrame(f, timeStamp);
                // 23219954 ns is the duration of one frame
                final int offsetTail = byteOffsetIntoFrame(f,timeStamp + 23219954L);

                boolean shouldCopy = false;
                boolean shouldStopCopy = false;
                if (offsetHead >= 0 && offsetHead < 2048) {

                    shouldCopy = true;
                    gotData = true;

                    System.arraycopy(f.data(), offsetHead, frame.data(), 0, 2048 - offsetHead);

                    if(offsetHead == 0) {
                        shouldStopCopy = true;
                    }

                } else if (offsetTail >= 0 && offsetTail <= 2048) {
                    shouldStopCopy =true;
                    gotData = true;

                    System.arraycopy(f.data(), 0, frame.data(), 2048 - offsetTail, offsetTail);

                    // the frame is removed only when it is used up
                    if(offsetTail == 2048) {
                        shouldCopy = true;
                    }
                }

                if(shouldCopy) {
                    lastVisitedFrameIndex = loops;
                }

                if(shouldStopCopy) {
                    break;
                }

                loops++;
            }

            // Polls from the head through the last fully used frame, together with any stale
            // frames ahead of it.
            for(int i = 0 ; i <= lastVisitedFrameIndex ; i++) {
                mQueue.poll();
            }

            // Wakes blocked producers as soon as the queue is below the high watermark; the low
            // watermark is not used here.
            if(mQueue.size() < mHighWatermarkFrames) {
                synchronized (mInputNeededLock) {
                    mInputNeeded = true;
                    mInputNeededLock.notifyAll();
                }
            }

            return gotData;
        }
    }

    /**
     * Does nothing unless the cache is working; otherwise it empties the queue and unblocks the
     * producer.
     */
    public void clear() {
        if(!isWorking()) {
            return;
        }

        synchronized(mCacheLock) {
            mQueue.clear();
        }

        synchronized (mInputNeededLock) {
            mInputNeeded = true;
            mInputNeededLock.notifyAll();
        }
    }
}
