// Stand-in for ExoPlayer (com.google.android.exoplayer2): told of the transfers of a source.
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {

    void onTransferStart(S source, DataSpec dataSpec);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
