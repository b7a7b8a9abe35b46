/*
 * Wraps an optional listener so that a subclass can report the start and end of an animation, and
 * ask whether it may play, without checking for null itself. With no listener set, or after
 * clearListener, each notify call does nothing and shouldPlay returns false.
 */
package com.torrovex.cmvideo.chat.giftanim;

import com.cmcm.vvmedia.runtime.VVGiftPlayerRuntime;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;

public class BaseGiftAnimator implements BaseGiftAnimatorInterface {
    protected String key;
    protected GiftShowItemBean giftItem;

    BaseGiftAnimatorInterface.BigGiftAnimatorListener listener;

    public void prepare() {
    }

    public void setGiftItem(GiftShowItemBean item) {
        this.giftItem = item;
    }

    public void clearListener() {
        this.listener = null;
    }

    public final void setKey(String key) {
        this.key = key;
    }

    /**
     * On a device the runtime rejects, this reports an immediate finish with a fixed failure
     * result before returning false, so a listener sees the item end without ever starting.
     */
    public final boolean checkDevice() {
        if (!VVGiftPlayerRuntime.isValidDevice()) {
            notifyGiftFinish(this.giftItem, new GiftAnimResult(-1, -2, -1, 0));
            return false;
        } else {
            return true;
        }
    }

    public final void notifyGiftStart(GiftShowItemBean item) {
        if (this.listener != null) {
            this.listener.onGiftAnimStart(item);
        }
    }

    public final void notifyGiftFinish(GiftShowItemBean item, GiftAnimResult result) {
        if (this.listener != null) {
            this.listener.onGiftAnimFinish(item, result);
        }
    }

    public final boolean shouldPlay() {
        return this.listener != null ? this.listener.canPlay() : false;
    }
}
