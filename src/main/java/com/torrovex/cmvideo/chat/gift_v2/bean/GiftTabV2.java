/*
 * Describes one gift panel tab with its activity fields and its gift list. copyWithActivity builds
 * a new tab from this one: it rebuilds activityInfo from the flat activity fields and fills title
 * and extra from a matching activity. It also filters out locked gifts and pads activity tabs with
 * placeholder entries at the front. Tabs compare equal by key alone.
 */
package com.torrovex.cmvideo.chat.gift_v2.bean;

import android.text.TextUtils;

import com.torrovex.cmvideo.chat.gift_v2.GiftDisplayObservable;

import java.util.ArrayList;
import java.util.List;

public class GiftTabV2 {
    public int id;
    public String activityId;
    public int type;
    public String activitySubTitle;
    public String activityUrl;
    public String title;
    public List<GiftV2> gifts;
    public boolean isDefault;
    public int activityType;
    public GiftDisplayObservable.IGiftDisplay selectedDisplay;
    public String key;
    public GiftActivityInfo activityInfo;
    public boolean selected = false;

    /**
     * This tab is left unchanged. The copy gets a new gift list whose entries are the same GiftV2
     * objects, while selected and selectedDisplay keep their defaults.
     */
    public final GiftTabV2 copyWithActivity(boolean fromAllGifts, GiftActivityInfo bestActivity, List<GiftActivityInfo> activityList) {
        GiftTabV2 giftTabV2 = new GiftTabV2();
        giftTabV2.id = id;
        giftTabV2.type = type;
        giftTabV2.title = title;
        giftTabV2.isDefault = isDefault;
        giftTabV2.activityType = activityType;
        giftTabV2.activityId = activityId;
        giftTabV2.activitySubTitle = activitySubTitle;
        giftTabV2.activityUrl = activityUrl;

        giftTabV2.activityInfo = new GiftActivityInfo();
        giftTabV2.activityInfo.activityId = activityId;
        giftTabV2.activityInfo.type = activityType;
        giftTabV2.activityInfo.subTitle = activitySubTitle;
        giftTabV2.activityInfo.url = activityUrl;
        // A non-null bestActivity takes precedence; if it does not match, activityList is never
        // searched and title and extra stay null.
        if (bestActivity != null) {
            if (bestActivity.equals(giftTabV2.activityInfo)) {
                giftTabV2.activityInfo.title = bestActivity.title;
                giftTabV2.activityInfo.extra = bestActivity.extra;
            }
        } else if (activityList != null && !activityList.isEmpty()) {
            // Each matching entry overwrites the values from the one before it, so the last match
            // in the list wins; null entries are skipped.
            for (GiftActivityInfo temp : activityList) {
                if (temp != null && temp.equals(giftTabV2.activityInfo)) {
                    giftTabV2.activityInfo.title = temp.title;
                    giftTabV2.activityInfo.extra = temp.extra;
                }
            }
        }

        giftTabV2.gifts = new ArrayList<>();
        if (gifts != null) {
            for (GiftV2 gift : gifts) {
                // Gifts with lock type 10 are kept only when fromAllGifts is true; all other gifts
                // are always kept.
                if (gift.isLocked10()) {
                    if (fromAllGifts) {
                        giftTabV2.gifts.add(gift);
                    }
                } else {
                    giftTabV2.gifts.add(gift);
                }
            }
        }
        giftTabV2.key = key;
        // activity tabs start with two placeholder slots
        if (GiftActivityInfo.isValidType(activityType)) {
            // With two or more gifts, placeholders are added only if neither of the first two is
            // already one, so copying the result again does not stack them. For example, [A, B, C]
            // becomes [P, P, A, B, C].
            if (giftTabV2.gifts.size() > 1) {
                GiftV2 first = giftTabV2.gifts.get(0);
                GiftV2 second = giftTabV2.gifts.get(1);
                if (!first.placeholder && !second.placeholder) {
                    first = new GiftV2();
                    first.placeholder = true;
                    second = new GiftV2();
                    second.placeholder = true;
                    // Inserting second and then first at index 0 leaves first at index 0 and
                    // second at index 1.
                    giftTabV2.gifts.add(0, second);
                    giftTabV2.gifts.add(0, first);
                }
            } else {
                // With zero or one gift, the pair is always prepended, so an empty list becomes
                // two placeholders.
                GiftV2 first = new GiftV2();
                first.placeholder = true;
                GiftV2 second = new GiftV2();
                second.placeholder = true;
                giftTabV2.gifts.add(0, second);
                giftTabV2.gifts.add(0, first);
            }
        }
        return giftTabV2;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof GiftTabV2) {
            return TextUtils.equals(key, ((GiftTabV2) o).key);
        }
        return false;
    }
}
