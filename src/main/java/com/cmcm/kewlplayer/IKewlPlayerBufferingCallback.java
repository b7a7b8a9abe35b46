/*
 * Reports the start and end of a player's buffering.
 */
package com.cmcm.kewlplayer;

public interface IKewlPlayerBufferingCallback {
    void onBufferingStart();

    void onBufferingEnd();
}
