/*
 * Holds playback stream statistics: bitrate, frame rates, loss, delay, received bytes, timestamp
 * and frame size.
 */
package com.cmcm.vcall.record.record;

public class PlayStreamQuality {
    public double bitrateKbps;
    public double fps;
    public float decodeFps;
    public long lossRate;
    public long delayMs;
    public double receivedBytes;
    public long timestampMs;
    public int width;
    public int height;
}
