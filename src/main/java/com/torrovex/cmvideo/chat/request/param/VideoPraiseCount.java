/*
 * Holds a single praise count, filled in by RequestVideoPraise and zero by default.
 */
package com.torrovex.cmvideo.chat.request.param;

public class VideoPraiseCount {
    public int praiseCount = 0;

    public VideoPraiseCount() {
    }
}
