/*
 * Holds a Surface supplied from outside, together with its size, and exposes them through
 * SurfaceProcessor only while started. surfaceReady stores the surface and then starts.
 * surfaceDestroyed stops and clears, but only when it is given the same surface back. The
 * remaining Processor, listener and callback methods are empty. The start flag gates all three
 * getters, so after stop() they report null and zero even though the fields may still hold values.
 */
package com.ralviria.recordlib.service.model.processor;

import android.view.Surface;

import com.ralviria.recordlib.service.model.base.Frame;

import java.util.concurrent.atomic.AtomicBoolean;

public class SurfaceWrapper implements SurfaceProcessor {
    protected Surface mSurface = null;
    protected int mWidth = 0;
    protected int mHeight = 0;
    /**
     * Atomic, so a start or stop on one thread is seen by getter calls on another.
     */
    private AtomicBoolean mStarted = new AtomicBoolean(false);

    public void surfaceReady(Surface surface, int width, int height) {
        mSurface = surface;
        mWidth = width;
        mHeight = height;

        // Starting last means the getters only begin returning the surface once all three fields
        // hold the new values.
        start();
    }

    public void surfaceDestroyed(Surface surface) {
        // Ignores null and any surface other than the current one. A late destroy for a surface
        // that has already been replaced therefore leaves the newer surface in place.
        if(surface == null || !surface.equals(mSurface)) {
            return;
        }

        // Stopping before clearing makes the getters report null and zero from this point on.
        stop();
        mSurface = null;
        mWidth = 0;
        mHeight = 0;
    }

    @Override
    public void start() {
        mStarted.set(true);
    }

    @Override
    public void stop() {
        mStarted.set(false);
    }

    @Override
    public void stopBefore() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void cancel(boolean force) {

    }

    @Override
    public void enable(boolean enabled) {

    }

    @Override
    public void suspend() {

    }

    @Override
    public void proceed() {

    }

    @Override
    public void setInfoListener(InfoListener listener) {

    }

    @Override
    public void addQosListener(int infoTag, QosManager.StatsInfoListener qoslistener) {

    }

    @Override
    public void removeQosListener(QosManager.StatsInfoListener qoslistener) {

    }

    @Override
    public void addFrameListener(Frame.Listener listener) {

    }

    @Override
    public void removeFrameListener(Frame.Listener listener) {

    }

    @Override
    public void setFrameDropping(Frame.Dropping dropping) {

    }

    @Override
    public void onNewFrame(Frame frame) {

    }

    @Override
    public void onSurfaceUpdated(long pts) {

    }

    @Override
    public void onSurfaceFailed() {

    }

    @Override
    public Surface getSurface() {
        // Returns null while stopped, even when a surface is still stored, as after a stop() with
        // no surfaceDestroyed.
        if(mStarted.get()) {
            return mSurface;
        }
        return null;
    }

    @Override
    public int getWidth() {
        if(mStarted.get()) {
            return mWidth;
        } else {
            return 0;
        }
    }

    @Override
    public int getHeight() {
        if(mStarted.get()) {
            return mHeight;
        } else {
            return 0;
        }
    }
}
