/*
 * Declares a Processor that exposes a target Surface and its size, and that receives callbacks
 * when that surface updates or fails.
 */
package com.ralviria.recordlib.service.model.processor;

import android.view.Surface;

import com.ralviria.recordlib.service.model.base.Processor;

public interface SurfaceProcessor extends Processor {
    void onSurfaceUpdated(long pts);
    void onSurfaceFailed();
    Surface getSurface();
    int getWidth();
    int getHeight();
}
