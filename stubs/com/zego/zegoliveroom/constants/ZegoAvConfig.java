// Stand-in for the Zego live video SDK (com.zego.*): the video settings of the published stream, from a preset level.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {

    private static final int[][] RESOLUTIONS = {{320, 240}, {352, 288}, {640, 360}, {960, 540}, {1280, 720}, {1920, 1080}};
    private static final int[] BITRATES = {300 * 1000, 400 * 1000, 600 * 1000, 1200 * 1000, 1500 * 1000, 3000 * 1000};

    private int captureWidth;
    private int captureHeight;
    private int encodeWidth;
    private int encodeHeight;
    private int fps = 15;
    private int bitrate;

    public ZegoAvConfig(int level) {
        int index = Math.max(0, Math.min(level, RESOLUTIONS.length - 1));
        captureWidth = encodeWidth = RESOLUTIONS[index][0];
        captureHeight = encodeHeight = RESOLUTIONS[index][1];
        bitrate = BITRATES[index];
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getVideoEncodeResolutionWidth() {
        return encodeWidth;
    }

    public int getVideoEncodeResolutionHeight() {
        return encodeHeight;
    }
}
