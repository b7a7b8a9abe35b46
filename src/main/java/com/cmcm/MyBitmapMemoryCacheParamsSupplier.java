/*
 * Supplies Fresco's bitmap memory-cache limits, sized from the app's heap. On API 21 and later it
 * caps the cache at 80 entries with a 10 MB, 60-entry eviction queue. Older versions get 128
 * entries and unbounded queues. The byte size comes from computeCacheSize in both cases.
 */
package com.cmcm;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MyBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private final ActivityManager activityManager;

    public MyBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override // com.facebook.common.internal.Supplier
    public MemoryCacheParams get() {
        if (Build.VERSION.SDK_INT >= 21) {
            return new MemoryCacheParams(computeCacheSize(), 80, 10485760, 60, Integer.MAX_VALUE);
        }
        return new MemoryCacheParams(computeCacheSize(), 128, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    // 4 MB below a 32 MB heap, 6 MB below 64 MB, otherwise a fifth of the heap
    private int computeCacheSize() {
        int maxMemory = Math.min((int) Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        // A zero reading falls back to the large memory class, given in megabytes, times 1048576
        // bytes.
        if (maxMemory == 0) {
            maxMemory = Math.min(this.activityManager.getLargeMemoryClass() * 1048576, Integer.MAX_VALUE);
        }
        new StringBuilder(" maxMemory == ").append(maxMemory).append(" getLargeMemoryClass - ").append(this.activityManager.getLargeMemoryClass());
        if (maxMemory < 33554432) {
            return 4194304;
        }
        if (maxMemory < 67108864) {
            return 6291456;
        }
        // A 256 MB heap gives 268435456 / 5 = 53687091 bytes.
        return maxMemory / 5;
    }
}
