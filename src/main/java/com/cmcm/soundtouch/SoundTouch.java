/*
 * Wraps a native audio-processing library behind a Java object that holds one native handle. The
 * library loads when the class initializes. createInstance first runs a one-time threading setup
 * through init, and returns null until that setup has succeeded. Each instance's setters and
 * processing calls pass its handle to the native side, and finalize releases it.
 */
package com.cmcm.soundtouch;

import android.os.Looper;

public class SoundTouch {

    private static boolean sGlobalInitOK;

    static {
        System.loadLibrary("cmsoundtouch");
        sGlobalInitOK = false; // not yet called
    }

    private long mNativeHandle;

    private SoundTouch() {
        // Every instance uses fixed parameters: 44100 Hz, 1 channel and 2 bytes per sample,
        // whatever audio it is later given.
        mNativeHandle = native_createHandle(44100, 1, 2);
    }

    @Override
    protected void finalize() throws Throwable {
        native_deleteHandle(mNativeHandle);

        super.finalize();
    }

    private static native String native_getVersion();

    private static native long native_createHandle(int sampleRate, int channels, int bytesPerSample);

    private static native void native_deleteHandle(long handle);

    private static native int native_initThreading();

    private static native void native_processFile(long handle, String inputFile, String outputFile);

    private static native byte[] native_processData(long handle, byte[] data, int length, boolean flush);

    private static native void native_setSpeech(long handle, boolean speech);

    private static native void native_setRate(long handle, float rate);

    private static native void native_setTempo(long handle, float tempo);

    private static native void native_setPitch(long handle, float pitch);

    public static String getVersion() {
        return native_getVersion();
    }

    public void setTempo(float tempo) {
        native_setTempo(mNativeHandle, tempo);
    }

    public void setPitch(float pitch) {
        native_setPitch(mNativeHandle, pitch);
    }

    public void setRate(float rate) {
        native_setRate(mNativeHandle, rate);
    }

    public void setSpeech(boolean speech) {
        native_setSpeech(mNativeHandle, speech);
    }

    public void processFile(String inputFile, String outputFile) {
        native_processFile(mNativeHandle, inputFile, outputFile);
    }

    public byte[] processData(byte[] data, int length, boolean flush){
        return native_processData(mNativeHandle, data, length, flush);
    }

    public static synchronized boolean init() {
        // The setup is only attempted on the main thread. A call from any other thread just
        // returns the current flag. Once the flag is true, it is never attempted again.
        if( !sGlobalInitOK && Looper.getMainLooper().equals(Looper.myLooper()) ) {
            // Success means the native call returned 0. A failed attempt leaves the flag false, so
            // a later main-thread call tries again.
            sGlobalInitOK = ( native_initThreading() == 0 );
        }

        return sGlobalInitOK;
    }

    public static SoundTouch createInstance() {
        // Callers must handle null, which comes back whenever the threading setup has not
        // succeeded.
        if( init() ) return new SoundTouch();
        return null;
    }
}
