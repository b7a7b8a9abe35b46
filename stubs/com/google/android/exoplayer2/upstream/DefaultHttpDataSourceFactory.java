// Stand-in for ExoPlayer (com.google.android.exoplayer2): makes the HTTP sources. No network may be used here, so an HTTP source reads only local (file) URIs and fails on any other.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new LocalOnlySource(listener);
    }

    private static final class LocalOnlySource implements DataSource {
        private final TransferListener<? super DataSource> listener;
        private RandomAccessFile file;
        private Uri uri;
        private long bytesRemaining;

        LocalOnlySource(TransferListener<? super DataSource> listener) {
            this.listener = listener;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            String scheme = uri.getScheme();
            if (scheme != null && !"file".equals(scheme)) {
                throw new IOException("No network here: can't open " + uri);
            }
            file = new RandomAccessFile(new File(uri.getPath()), "r");
            file.seek(dataSpec.position);
            long available = file.length() - dataSpec.position;
            bytesRemaining = dataSpec.length == DataSpec.LENGTH_UNSET ? available : Math.min(available, dataSpec.length);
            if (bytesRemaining < 0) {
                throw new IOException("Position past the end of " + uri);
            }
            if (listener != null) {
                listener.onTransferStart(this, dataSpec);
            }
            return bytesRemaining;
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return -1;
            }
            int read = file.read(buffer, offset, (int) Math.min(bytesRemaining, readLength));
            if (read > 0) {
                bytesRemaining -= read;
                if (listener != null) {
                    listener.onBytesTransferred(this, read);
                }
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() throws IOException {
            if (file != null) {
                try {
                    file.close();
                } finally {
                    file = null;
                    if (listener != null) {
                        listener.onTransferEnd(this);
                    }
                }
            }
        }
    }
}
