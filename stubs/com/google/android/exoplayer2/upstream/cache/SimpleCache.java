// Stand-in for ExoPlayer (com.google.android.exoplayer2): a cache of whole resources, one file each, in a directory.
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache {

    private final File dir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.dir = cacheDir;
        this.evictor = evictor;
        dir.mkdirs();
    }

    /** The cached file of the key; it exists only once the whole resource was written. */
    synchronized File fileFor(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()) + "-" + key.length() + ".v");
    }

    synchronized File tempFileFor(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()) + "-" + key.length() + "." + System.nanoTime() + ".tmp");
    }

    /** Makes the written temp file the cached copy of the key, then lets the evictor trim the cache. */
    synchronized void commit(String key, File temp) {
        File target = fileFor(key);
        if (temp.renameTo(target)) {
            target.setLastModified(System.currentTimeMillis());
            evictor.onFileAdded(dir);
        } else {
            temp.delete();
        }
    }
}
