/*
 * Fresco pool factory that substitutes FrescoBitmapPool as its bitmap pool, built from the same
 * PoolConfig passed to the parent.
 */
package com.cmcm;

import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;

public class FrescoPoolFactory extends PoolFactory {
    private final PoolConfig poolConfig;
    private BitmapPool bitmapPool;
    public FrescoPoolFactory(PoolConfig config) {
        super(config);
        poolConfig = config;
    }

    @Override
    public BitmapPool getBitmapPool() {
        // Created on the first call from the stored config and returned for every later call on
        // this factory.
        if (this.bitmapPool == null) {
            this.bitmapPool = new FrescoBitmapPool(this.poolConfig.getMemoryTrimmableRegistry(), this.poolConfig.getBitmapPoolParams(), this.poolConfig.getBitmapPoolStatsTracker());
        }

        return this.bitmapPool;
    }
}
