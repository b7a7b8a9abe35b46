// Stand-in for ExoPlayer (com.google.android.exoplayer2): reads a resource from the cache when it is there whole; else from upstream, keeping a copy when the whole resource is read.
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class CacheDataSource implements DataSource {

    private final SimpleCache cache;
    private final DataSource upstream;
    private Uri uri;
    private String key;
    private RandomAccessFile cached;
    private long cachedRemaining;
    private boolean readingUpstream;
    private File temp;
    private FileOutputStream tempOut;
    private boolean upstreamEnded;

    CacheDataSource(SimpleCache cache, DataSource upstream) {
        this.cache = cache;
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        key = dataSpec.key != null ? dataSpec.key : uri.toString();
        File file = cache.fileFor(key);
        if (file.isFile()) {
            file.setLastModified(System.currentTimeMillis());
            cached = new RandomAccessFile(file, "r");
            cached.seek(dataSpec.position);
            long available = file.length() - dataSpec.position;
            cachedRemaining = dataSpec.length == DataSpec.LENGTH_UNSET ? available : Math.min(available, dataSpec.length);
            return cachedRemaining;
        }
        readingUpstream = true;
        upstreamEnded = false;
        long length = upstream.open(dataSpec);
        if (dataSpec.position == 0 && dataSpec.length == DataSpec.LENGTH_UNSET) {
            temp = cache.tempFileFor(key);
            tempOut = new FileOutputStream(temp);
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (cached != null) {
            if (cachedRemaining == 0) {
                return -1;
            }
            int read = cached.read(buffer, offset, (int) Math.min(cachedRemaining, readLength));
            if (read > 0) {
                cachedRemaining -= read;
            }
            return read;
        }
        int read = upstream.read(buffer, offset, readLength);
        if (read > 0 && tempOut != null) {
            tempOut.write(buffer, offset, read);
        } else if (read == -1) {
            upstreamEnded = true;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (cached != null) {
                cached.close();
            }
            if (readingUpstream) {
                upstream.close();
            }
        } finally {
            cached = null;
            readingUpstream = false;
            if (tempOut != null) {
                tempOut.close();
                if (upstreamEnded) {
                    cache.commit(key, temp);
                } else {
                    temp.delete();
                }
                tempOut = null;
                temp = null;
            }
        }
    }
}
