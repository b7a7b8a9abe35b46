package com.cmcm.util;

/**
 * Controls an overlay: its touch handling, pause and resume, and release. The order of calls is set by the caller.
 */
public interface OFDelegate {
    void enableTouch();
    void disableTouch();
    void pause();
    void resume();
    void destroy();
}
