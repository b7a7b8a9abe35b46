package com.cmcm.kewlplayer;

/**
 * Main player event sink. It reports size changes, download progress, errors, readiness and
 * completion.
 */
public interface IKewlPlayerCallback {
    void onVideoSizeChanged2(int width, int height);

    void onBytesProgress(long bytes, long totalBytes);

    void onError(int what, int extra);

    void onPrepared();

    void onCompletion();

    /**
     * An info event of the player (what, extra as the player gives them); most players ignore it.
     */
    default void onInfo(int what, int extra) {
    }
}
