/*
 * Bucketed Fresco bitmap pool built from the registry, params and stats tracker it is given; only
 * the release of bitmaps is overridden.
 */
package com.cmcm;

import android.graphics.Bitmap;

import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.imagepipeline.memory.BucketsBitmapPool;
import com.facebook.imagepipeline.memory.PoolParams;
import com.facebook.imagepipeline.memory.PoolStatsTracker;

public class FrescoBitmapPool extends BucketsBitmapPool {
    public FrescoBitmapPool (MemoryTrimmableRegistry memoryTrimmableRegistry, PoolParams poolParams, PoolStatsTracker poolStatsTracker)
    {
        super(memoryTrimmableRegistry, poolParams, poolStatsTracker);
    }

    // Bitmaps are never freed by this pool.
    @Override
    public void free(Bitmap bitmap) {
    }
}
