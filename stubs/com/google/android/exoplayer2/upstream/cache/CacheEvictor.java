// Stand-in for ExoPlayer (com.google.android.exoplayer2): decides which cached files go when the cache grows.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public interface CacheEvictor {
    void onFileAdded(File dir);
}
