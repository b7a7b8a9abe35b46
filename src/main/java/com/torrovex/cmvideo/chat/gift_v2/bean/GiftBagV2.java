/*
 * Describes one bag gift entry, which may wrap a GiftV2 and its bag item. It exposes that entry to
 * the gift display interface for selection, grading, counting and labelling.
 */
package com.torrovex.cmvideo.chat.gift_v2.bean;

import com.torrovex.cmvideo.chat.gift_v2.GiftDisplayObservable;

public class GiftBagV2 implements GiftDisplayObservable.IGiftDisplay {
    public int batch;
    public long duration;
    public String name;
    public int count;
    public long time;
    public boolean flag = false;
    public GiftGrade grade;
    public boolean selected;
    public GiftV2 gift;
    public GiftBagItemBeanV2 bagItem;
    public int type;
    public int minExpr;
    public long createdAt;
    public long expireTime;
    public long remainingSeconds;
    public boolean pendingAnimation;
    /**
     * Backs getCount and setCount; the public count field is separate, and neither method reads or
     * writes it.
     */
    private int displayCount;

    @Override
    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public final void setCount(int count) {
        this.displayCount = count;
    }

    @Override
    public final int getCount() {
        return this.displayCount;
    }

    @Override
    public final void setGrade(GiftGrade grade) {
        this.grade = grade;
    }

    @Override
    public final String getLabel() {
        // The label falls back to name only when no gift is attached.
        if (gift == null) {
            return name;
        } else {
            return gift.getId();
        }
    }
}
