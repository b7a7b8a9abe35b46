// Stand-in for ExoPlayer (com.google.android.exoplayer2): a source of bytes.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the source; the number of bytes that can be read, or LENGTH_UNSET when not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Up to readLength bytes into buffer; -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
