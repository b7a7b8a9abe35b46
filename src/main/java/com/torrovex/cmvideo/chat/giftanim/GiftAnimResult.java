package com.torrovex.cmvideo.chat.giftanim;

/**
 * How a gift animation ended: its state (0 a clean end), the error, the step it stopped at and
 * a sub code (67000: play it again without hardware decoding).
 */
public class GiftAnimResult {
    int state;
    int errCode;
    int step;
    int retryAnimationType;

    public GiftAnimResult(int state, int errCode, int step, int retryAnimationType) {
        this.state = state;
        this.errCode = errCode;
        this.step = step;
        this.retryAnimationType = retryAnimationType;
    }
}
