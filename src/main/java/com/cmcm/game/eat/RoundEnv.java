/*
 * Holds one round's timings, counts, lanes, flags and four vertical fade thresholds; getFadeSpan
 * measures fadeInStart to fadeOutEnd, and FoodEntity reads startY as its speed.
 */
package com.cmcm.game.eat;

public class RoundEnv {
    public long durationMs = 39000;
    int startDelayMs = 4000;
    int countdownMs = 3000;
    int spawnCount = 5;

    public int lanes = 4;
    public boolean paused;
    boolean started;
    private int stage = 1;
    long eventTime;
    int eventCount;
    boolean finished;
    long lastUpdateTime;
    public float fadeInStart;
    public float fadeInEnd;
    public float fadeOutStart;
    public float fadeOutEnd;

    public final float getFadeSpan() {
        return this.fadeOutEnd - this.fadeInStart;
    }
    float startY = -150f;
}
