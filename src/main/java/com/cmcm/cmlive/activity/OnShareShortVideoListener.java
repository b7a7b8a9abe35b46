package com.cmcm.cmlive.activity;

/**
 * Host of the short-video share: shows or hides its processing (download) dialog and the progress.
 */
public interface OnShareShortVideoListener {
    void updateProgress(int progress);
    void showProcessing(boolean show);
}
