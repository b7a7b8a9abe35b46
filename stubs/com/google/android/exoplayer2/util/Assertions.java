// Stand-in for ExoPlayer (com.google.android.exoplayer2): state checks.
package com.google.android.exoplayer2.util;

public final class Assertions {

    private Assertions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
