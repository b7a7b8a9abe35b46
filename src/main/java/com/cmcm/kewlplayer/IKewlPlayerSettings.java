/*
 * Supplies a user agent string for the player.
 */
package com.cmcm.kewlplayer;

public interface IKewlPlayerSettings {
    String getUserAgent();
}
