// Stand-in for ExoPlayer (com.google.android.exoplayer2): keeps the cache under a size by deleting the files used longest ago.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {

    private final long maxBytes;

    public LeastRecentlyUsedCacheEvictor(long maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public void onFileAdded(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            long size = files[i].length();
            if (files[i].delete()) {
                total -= size;
            }
        }
    }
}
