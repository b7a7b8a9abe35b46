/*
 * Maps the current buffer length in ms to a playback speed ratio.
 */
package com.cmcm.kewlplayer;

public interface IKewlPlayerChasingPolicy {
    float getChasingRatio(int bufferingMs, boolean isBuffering);
}
