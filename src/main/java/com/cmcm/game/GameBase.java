/*
 * Abstract class holding only a State enum: DISABLED or PLAYING.
 */
package com.cmcm.game;

public abstract class GameBase {

    public enum State {
        DISABLED, PLAYING,
    }
}
