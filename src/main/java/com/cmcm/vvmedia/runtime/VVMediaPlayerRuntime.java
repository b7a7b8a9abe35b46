/*
 * Static bindings to the native media player in the vvmedia library: initialize with a path and a
 * streaming flag, control and seek playback, query state, and forward surface lifecycle events.
 * Unlike the gift runtime, it keeps no surface reference of its own. Its static block locks on and
 * sets the same VVPlayerState flag, so between the two classes the library is loaded once, and a
 * failed load clears the flag for a later attempt.
 */
package com.cmcm.vvmedia.runtime;

@SuppressWarnings({"JniMissingFunction", "EmptyMethod"})
public class VVMediaPlayerRuntime {

    /// public

    public static native float duration();
    public static native boolean invalid();
    public static native int seek(float nsecond);
    public static native int state();

    public static native int initialize(String uap, boolean streaming);
    public static native int release();
    public static native int play();
    public static native int pause();
    public static native int stop();
    public static native int onDeviceCreated( Object newSurface );
    public static native int onDeviceChanged( Object newSurface );
    public static native int onDeviceDestroyed( Object oldSurface );

    static {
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
