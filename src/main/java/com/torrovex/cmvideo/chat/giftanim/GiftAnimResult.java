package com.torrovex.cmvideo.chat.giftanim;

/**
 * How a gift animation ended: its state, the error, the step it stopped at and a sub code.
 */
public class GiftAnimResult {
    int aniId;
    int giftId;
    int msgId;
    int errCode;

    public GiftAnimResult(int aniId, int giftId, int msgId, int errCode) {
        this.aniId = aniId;
        this.giftId = giftId;
        this.msgId = msgId;
        this.errCode = errCode;
    }
}
