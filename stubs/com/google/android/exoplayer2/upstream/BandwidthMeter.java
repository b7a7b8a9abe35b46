// Stand-in for ExoPlayer (com.google.android.exoplayer2): estimates the bandwidth.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {

    long NO_ESTIMATE = -1;

    long getBitrateEstimate();
}
