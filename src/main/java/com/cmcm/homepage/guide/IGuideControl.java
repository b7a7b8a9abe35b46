/*
 * Playback controls for a guide: surface attachment, progress, pausing.
 */
package com.cmcm.homepage.guide;

import android.view.SurfaceHolder;

public interface IGuideControl {

    void attachSurface(SurfaceHolder holder);
    boolean isFinished();
    void pause();

    int getCurrentIndex();
}
