/*
 * Static Java side of the native gift player in the "vvmedia" library. The wrapper methods track
 * the current rendering surface in a weak reference, guarded by the class lock: the created and
 * changed wrappers store it, the destroyed wrapper drops it, and playWrapper reads it back to
 * create the device again before each play. The end of playback arrives through
 * onVVGiftPlayerPlayEndCallback, which stops the player at once and posts both the release and the
 * listener notification to a Handler. The static block shares its load flag with the media
 * runtime.
 */
package com.cmcm.vvmedia.runtime;

import android.os.Handler;

import java.lang.ref.WeakReference;

@SuppressWarnings({"JniMissingFunction", "EmptyMethod"})
public class VVGiftPlayerRuntime {

    public static final int CVRLT_POSITION_TOP = 0;
    public static final int CVRLT_POSITION_CENTER = 1;
    public static final int CVRLT_POSITION_BOTTOM = 2;

    // Receives the playback statistics exactly as they were passed to
    // onVVGiftPlayerPlayEndCallback, on the handler's thread, after the native player has been
    // released.
    public interface VVGiftPlayerEventListener {
        void onVVGiftPlayerPlayEnded (int err, int resolution, float originFPS, int playedFrames, float duration,
                                      float ptsD, int playedAFrames, int playedDFrames, boolean pvda, boolean pvhw);
    }

    /// public

    public static native float duration();
    // VVMatrixConfig passes a frame index as spriteIndex and treats any return other than 0 as a
    // failure.
    public static native int fillMatrixData(byte[] buffer, int spriteIndex, float angle, float dx, float dy,
                                              float scaleXSkewX, float skewYScaleY, float alpha, float gray);
    public static native boolean invalid();
    // VVMatrixConfig sizes this from a sprite's matrix count and treats null as a failure.
    public static native byte[] allocMatrixBuffer(int frames);
    public static native int pause();
    public static native void setLogPath(String path);
    public static native int setLogoImage(String tag, Object bitmap, Object canvas);
    public static native int setLogoMatrix(String spriteTag, int spriteIndex, int w, int h, int dx, int dy, byte[] matrix);
    public static native void setRendererLayoutParams(int contentMode, float viewZoomFactor, float contentZoomFactor,
                                                      int viewportMode, float viewportZoomFactor);
    public static native int state();
    public static native int stop();

    // init

    public static int initializeWrapper( boolean uda, String uap, boolean uda2, String uap2, boolean dl, String dl2, Object asset ) {
        // Any earlier native session is released first, so each call initializes from a released
        // state.
        release();
        return initialize(uda, uap, uda2, uap2, dl, dl2, asset);
    }

    public static int releaseWrapper() {
        return release();
    }

    // play

    public static int playWrapper() {
        // The outer null check avoids taking the lock when no surface was ever recorded. The inner
        // check is needed because onDeviceDestroyedWrapper can set the field to null between the
        // two checks.
        Object tmpSurface = null;
        if (mWeakSurface != null) {
            synchronized (VVGiftPlayerRuntime.class) {
                if (mWeakSurface != null)
                    tmpSurface = mWeakSurface.get();
            }
        }
        // -90000 means either no surface was registered or the surface has already been
        // garbage-collected.
        if (tmpSurface == null)
            return -90000;

        // The device is created again from the stored surface before every play. If that fails,
        // the method returns -20000 and play is never called.
        if ( onDeviceCreated(tmpSurface) != 0 )
            return -20000;

        return play();
    }

    // Reads under the same lock as the writers, so it sees a consistent reference.
    public static boolean isValidDevice() {
        synchronized (VVGiftPlayerRuntime.class) {
            if ( mWeakSurface == null )
                return false;
            else if ( mWeakSurface.get() == null )
                return false;
        }

        return true;
    }

    // device events

    public static int onDeviceCreatedWrapper( Object newSurface ) {
        // The surface is held only weakly, so this class does not keep it alive; playWrapper uses
        // it later.
        synchronized (VVGiftPlayerRuntime.class) {
            mWeakSurface = new WeakReference<>(newSurface);
        }
        return onDeviceCreated(newSurface);
    }

    public static int onDeviceChangedWrapper( Object newSurface ) {
        synchronized (VVGiftPlayerRuntime.class) {
            mWeakSurface = new WeakReference<>(newSurface);
        }
        return onDeviceChanged(newSurface);
    }

    public static int onDeviceDestroyedWrapper( Object oldSurface ) {
        synchronized (VVGiftPlayerRuntime.class) {
            // After this the method returns -90000 from playWrapper and false from isValidDevice,
            // until a surface is registered again.
            if (mWeakSurface != null)
                mWeakSurface.clear();
            mWeakSurface = null;
        }
        return onDeviceDestroyed(oldSurface);
    }

    /// protected

    protected static native int initialize(boolean uda, String uap, boolean uda2, String uap2, boolean dl, String dl2, Object asset);
    protected static native int release();
    protected static native int play();
    protected static native int onDeviceCreated( Object newSurface );
    protected static native int onDeviceChanged( Object newSurface );
    protected static native int onDeviceDestroyed( Object oldSurface );

    protected static void onVVGiftLogCallback(int level, String func, String string) {
    }

    protected static void onVVGiftPlayerPlayEndCallback(Object eventListener, int err, int resolution, float originFPS, int playedFrames,
                                                        float duration, float ptsD, int playedAFrames, int playedDFrames, boolean pvda, boolean pvhw) {
        stop();

        // If eventListener is neither null nor a VVGiftPlayerEventListener, the cast throws after
        // stop() has already run, and nothing is posted.
        final VVGiftPlayerEventListener listener = (VVGiftPlayerEventListener) eventListener;
        final int event_err = err;
        final int event_resolution = resolution;
        final float event_originFPS = originFPS;
        final int event_playedFrames = playedFrames;
        final float event_duration = duration;
        final float event_ptsD = ptsD;
        final int event_playedAFrames = playedAFrames;
        final int event_playedDFrames = playedDFrames;
        final boolean event_pvda = pvda;
        final boolean event_pvhw = pvhw;

        final Runnable callback = new Runnable() {
            @Override public final void run() {
                // The release runs before the notification, so the listener always sees the native
                // player already released.
                VVGiftPlayerRuntime.release();
                VVGiftPlayerEventListener listenerInstance = listener;
                if (listenerInstance != null) {
                    listenerInstance.onVVGiftPlayerPlayEnded(event_err, event_resolution, event_originFPS, event_playedFrames, event_duration, event_ptsD,
                                                             event_playedAFrames, event_playedDFrames, event_pvda, event_pvhw);
                }
            }
        };
        if ( mHandler != null )
            mHandler.post( callback );
    }

    /// vars

    public static WeakReference<Object> mWeakSurface;
    // The no-argument Handler binds to the Looper of the thread that first initializes this class.
    // That thread needs a Looper, and play-end callbacks run on it.
    protected static final Handler mHandler = new Handler();

    static {
        // Both runtime classes share this flag, so the library is loaded only once, whichever
        // class loads first. A failed load, an UnsatisfiedLinkError included, clears the flag.
        synchronized (VVPlayerState.mLibraryLoaded) {
            if (VVPlayerState.mLibraryLoaded.compareAndSet(false, true)) {
                try {
                    System.loadLibrary("vvmedia");
                } catch (Throwable e) {
                    e.printStackTrace();
                    VVPlayerState.mLibraryLoaded.set(false);
                }
            }
        }
    }
}
