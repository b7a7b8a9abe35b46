/*
 * Reports a change in loading state as a single flag.
 */
package com.cmcm.kewlplayer;

public interface IKewlPlayerLoadingCallback {
    void onLoadingChanged(boolean loading);
}
