/*
 * Keeps bitmaps in memory by string key and evicts the least recently used ones once their total
 * byte size passes a fixed cap. put adds the new bitmap's bytes to a running total, takes off the
 * bytes of any bitmap it replaces, and then calls trimToSize. trimToSize removes entries from the
 * head of the access-ordered map until the total fits. Reads and writes of the map and the total
 * happen under the instance lock.
 */
package com.cmcm.live.utils.cache;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMemoryCache implements MemoryCache {
    private final LinkedHashMap<String, Bitmap> map;
    /**
     * Byte cap: 5242880 is 5 × 1024 × 1024, and it is enforced after each put.
     */
    private final int maxSize = 5242880;
    private int size;

    public LruMemoryCache() {
        // access-ordered, so iteration starts at the least recently used entry
        this.map = new LinkedHashMap<>(0, 0.75f, true);
    }

    public final Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            return this.map.get(key);
        }
    }

    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        synchronized (this) {
            // Adding before the put and subtracting any replaced value afterwards means a key that
            // is put again is counted only once.
            this.size += sizeOf2(value);
            Bitmap previous = this.map.put(key, value);
            if (previous != null) {
                this.size -= sizeOf2(previous);
            }
        }
        // This call runs after the lock is released, and each eviction step below takes the lock
        // again, so other threads can run between steps.
        trimToSize(this.maxSize);
        return true;
    }

    public final void trimToSize(int maxSize) {
        while (true) {
            synchronized (this) {
                // A negative total, or a nonzero total with an empty map, means the sizes added
                // and the sizes subtracted no longer agree.
                if (this.size < 0 || (this.map.isEmpty() && this.size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                } else if (this.size > maxSize && !this.map.isEmpty()) {
                    // Because the map is access-ordered, the first entry is the one least recently
                    // read or written, so it is evicted first.
                    Map.Entry<String, Bitmap> toEvict = this.map.entrySet().iterator().next();
                    if (toEvict == null) {
                        break;
                    }
                    String key = toEvict.getKey();
                    Bitmap value = toEvict.getValue();
                    this.map.remove(key);
                    this.size -= sizeOf2(value);
                } else {
                    break;
                }
            }
        }
    }

    private static int sizeOf2(Bitmap value) {
        // The size is bytes per row times rows. For example, 400 row bytes × 300 rows gives
        // 120000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public final synchronized String toString() {
        return String.format("LruCache[maxSize=%d]", new Object[]{Integer.valueOf(this.maxSize)});
    }
}
