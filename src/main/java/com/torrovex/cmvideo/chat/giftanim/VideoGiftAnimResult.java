package com.torrovex.cmvideo.chat.giftanim;

/**
 * Adds per-frame display state to a result. By default it is visible, looping and finished, and
 * only visibility comes from the constructor.
 */
public class VideoGiftAnimResult extends GiftAnimResult {
    boolean visible = true;
    float scaleX = 0.0F;
    int gravity = 0;
    float translateX = 0.0F;
    float translateY = 0.0F;
    int repeatCount = 0;
    int frameIndex = 0;
    boolean looping = true;
    boolean finished = true;
    int priority = 0;

    public VideoGiftAnimResult(int aniId, int giftId, int msgId, int errCode, boolean visible) {
        super(aniId, giftId, msgId, errCode);
        this.visible = visible;
    }
}
