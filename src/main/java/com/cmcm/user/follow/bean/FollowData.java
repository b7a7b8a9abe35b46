/*
 * Result holder for one section of the follow page, with status, cards or a raw payload, where
 * identity depends only on the type string.
 */
package com.cmcm.user.follow.bean;

import android.text.TextUtils;

import com.cmcm.homepage.presenter.bo.CardDataBO;

import java.util.ArrayList;
import java.util.List;

public class FollowData {
    public boolean hasMore;
    public int status;
    public List<CardDataBO> cards;
    public String type;
    public Object payload;

    public FollowData() {
        cards = new ArrayList<>();
    }

    @Override
    public int hashCode() {
        // A null or empty type hashes to 0.
        if (TextUtils.isEmpty(type)) return 0;
        return type.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof FollowData)) return false;
        // Only type is compared, so cards, status and payload never affect equality.
        return type.equals(((FollowData) o).type);
    }
}
