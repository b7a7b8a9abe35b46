package com.torrovex.cmvideo.chat.giftanim;

/**
 * Adds the video player's playback figures to a result. Both hardware-decoder flags start true,
 * and only visibility comes from the constructor.
 */
public class VideoGiftAnimResult extends GiftAnimResult {
    boolean visible = true;
    float elapsedTime = 0.0F;
    int frameCount = 0;
    float decodeTime = 0.0F;
    float renderTime = 0.0F;
    int droppedFrames = 0;
    int renderedFrames = 0;
    boolean hwDecoderA = true;
    boolean hwDecoderB = true;
    int subCode = 0;

    public VideoGiftAnimResult(int aniId, int giftId, int msgId, int errCode, boolean visible) {
        super(aniId, giftId, msgId, errCode);
        this.visible = visible;
    }
}
