/*
 * Holds an end-of-video result: a success flag plus count and index values, all set by the
 * constructor.
 */
package com.cmcm.cmlive.activity;

public class VideoEndInfo {
    public int count;
    public int index;
    public boolean success;

    public VideoEndInfo(boolean success, int count, int index) {
        this.success = success;
        this.count = count;
        this.index = index;
    }
}
