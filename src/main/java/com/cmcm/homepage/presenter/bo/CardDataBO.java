/*
 * A card entry with a type, a payload in data, a selection flag and an index; cards sort by
 * sortKey in string order, so sortKey must be non-null to compare.
 */
package com.cmcm.homepage.presenter.bo;

import android.support.annotation.NonNull;

import com.cmcm.cmlive.activity.VideoDataInfo;

import java.util.ArrayList;

public class CardDataBO implements Comparable{
    public ArrayList<VideoDataInfo> videos = new ArrayList<>();
    public int type;

    public Object data;

    public boolean selected = false;
    public String sortKey;
    public int index;

    @Override
    public int compareTo(@NonNull Object o) {
        CardDataBO other = (CardDataBO) o;
        return sortKey.compareTo(other.sortKey);
    }
}
