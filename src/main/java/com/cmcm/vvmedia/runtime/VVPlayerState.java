package com.cmcm.vvmedia.runtime;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * VVPS_MAX is one past the last state, so valid states are 0 to 3.
 */
public class VVPlayerState {
    public static final int VVPS_NONE = 0;
    public static final int VVPS_PLAYING = 1;
    public static final int VVPS_PAUSED = 2;
    public static final int VVPS_STOPED = 3;
    public static final int VVPS_MAX = 4;
    /**
     * True once either runtime class has loaded the native library; a failed load clears it.
     */
    public static final AtomicBoolean mLibraryLoaded = new AtomicBoolean(false);
}
