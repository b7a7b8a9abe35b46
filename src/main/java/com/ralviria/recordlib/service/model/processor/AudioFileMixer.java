/*
 * Mixes several audio files into one PCM stream. Each file is read by an AudioFileReader into its
 * own AudioCache, and each cache is an input of one shared Mixer. Entries are keyed by path and
 * start offset. get pulls one mixed frame for a timestamp, and seek moves every reader and blocks
 * until each one reports back. Volume can be set per entry or for all entries. Public methods lock
 * on this instance, so get waits while a seek is running.
 */
package com.ralviria.recordlib.service.model.processor;

import com.ralviria.recordlib.service.model.frame.PCMStandardFrame;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public class AudioFileMixer {

    public static class FileItem {
        AudioFileReader reader;
        AudioCache cache;
    }

    /**
     * A file can be added more than once with different offsets. The same path and offset replace
     * the entry in the map and release the old reader and cache.
     */
    private static String itemKey(String path, long offset) {
        return path + "|" + offset;
    }

    private AudioCache.Mixer mMixer = new AudioCache.Mixer();
    private HashMap<String,FileItem> mFiles = new HashMap<String,FileItem>();

    /**
     * The reader loops and feeds its cache. The cache is started before the reader so it is
     * already working when frames begin to arrive.
     */
    public synchronized void addFile(String path, long offset) {
        FileItem item = new FileItem();
        item.reader = new AudioFileReader(path,offset);
        item.reader.cycle(true);
        item.cache = mMixer.createInput();
        item.reader.addFrameListener(item.cache);
        item.cache.start();
        item.reader.start();
        // put returns the earlier entry for the same key, if any, and that entry is stopped and
        // detached here.
        releaseItem(mFiles.put(itemKey(path,offset),item));
    }

    public synchronized void removeFile(String path, long offset) {
        FileItem item = mFiles.remove(itemKey(path,offset));

        releaseItem(item);
    }

    /**
     * Stops the cache before removing it from the mixer, then stops the reader; either field may
     * be null.
     */
    private void releaseItem(FileItem item) {
        if(item != null) {
            if(item.cache != null) {
                item.cache.stop();
                mMixer.removeInput(item.cache);
            }

            if(item.reader != null) {
                item.reader.stop();
            }
        }
    }

    public void release() {
        synchronized (this) {
            for(FileItem item : mFiles.values()) {
                releaseItem(item);
            }

            mFiles.clear();
        }
    }

    public synchronized void get(long timeStamp, PCMStandardFrame frame) {
        mMixer.get(timeStamp, frame);
    }

    public void seek(long nanoTimeStamp) {
        synchronized (this) {
            if(mFiles.size() > 0) {
                int count = 0;
                for(FileItem item : mFiles.values()) {
                    if(item != null && item.reader != null && item.cache != null) {
                        count++;
                    }
                }

                // Counts only complete entries, matching the seeks below, so await returns once
                // each one has called back; the instance lock is held the whole time.
                final CountDownLatch latch = new CountDownLatch(count);

                for(final FileItem item : mFiles.values()) {
                    if(item != null && item.reader != null && item.cache != null) {
                        // A reader is never sought before its own base timestamp.
                        long seekPos = Math.max(nanoTimeStamp, item.reader.baseTimestampNanos());
                        // The cache is cleared before the seek and again in the callback, so
                        // frames decoded from the old position in between are thrown away.
                        item.cache.clear();
                        item.reader.seek(seekPos, new Runnable() {
                            @Override
                            public void run() {
                                item.cache.clear();
                                latch.countDown();
                            }
                        });
                    }
                }

                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setItemVolume(FileItem item, float volume) {
        if(item != null && item.cache != null && mMixer != null) {
            mMixer.setInputVolume(item.cache, volume);
        }
    }

    /**
     * Does nothing if no entry has this path and offset.
     */
    public synchronized void setFileVolume(String path, long offset, float volume) {
        setItemVolume(mFiles.get(itemKey(path,offset)), volume);
    }

    public void setVolume(float volume) {
        synchronized (this) {
            for(FileItem item : mFiles.values()) {
                setItemVolume(item, volume);
            }
        }
    }
}
