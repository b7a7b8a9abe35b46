package com.cmcm.cmlive.activity;

/**
 * Callback for the result of sharing a short video and for showing or hiding the share UI.
 */
public interface OnShareShortVideoListener {
    void onShareResult(int actionCode);
    void onShareToggled(boolean show);
}
