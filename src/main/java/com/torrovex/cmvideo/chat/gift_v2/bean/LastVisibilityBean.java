/*
 * Pairs a gift display item with an int visibility value; the constructor sets both, and both stay
 * publicly mutable afterwards.
 */
package com.torrovex.cmvideo.chat.gift_v2.bean;

import com.torrovex.cmvideo.chat.gift_v2.GiftDisplayObservable;

public class LastVisibilityBean {
    public GiftDisplayObservable.IGiftDisplay gift;
    public int visibility;

    public LastVisibilityBean(int visibility, GiftDisplayObservable.IGiftDisplay gift) {
        this.visibility = visibility;
        this.gift = gift;
    }
}
