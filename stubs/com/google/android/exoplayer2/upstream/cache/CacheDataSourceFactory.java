// Stand-in for ExoPlayer (com.google.android.exoplayer2): makes cache sources over an upstream.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

public final class CacheDataSourceFactory implements DataSource.Factory {

    private final SimpleCache cache;
    private final DataSource.Factory upstreamFactory;

    public CacheDataSourceFactory(SimpleCache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public CacheDataSource createDataSource() {
        return new CacheDataSource(cache, upstreamFactory.createDataSource());
    }
}
