/*
 * Plain holder for an enabled flag, a checked flag and a count.
 */
package com.cmcm.game.trivia.data;

public class TriviaCheckData {
    public boolean enabled;
    public boolean checked;
    public int count;
}
