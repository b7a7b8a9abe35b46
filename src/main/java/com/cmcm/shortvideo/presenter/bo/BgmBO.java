/*
 * Holds one background-music entry with display text, file locations and download state, and
 * orders entries by sortOrder. Equality needs matching sortOrder, name and key, while other fields
 * such as downloadState or the paths don't count.
 */
package com.cmcm.shortvideo.presenter.bo;

import android.text.TextUtils;

public class BgmBO implements Comparable {
    public int downloadState = 0;
    public String name = "";
    public String feature = "";
    public String author = "";
    public String coverUrl = "";
    public String key = "";
    public String duration = "";
    public String filePath = "";
    public String artist = "";
    public String localPath = "";
    public int sortOrder;
    public boolean selected = false;
    public static int sCounter;

    /**
     * Sorts ascending by sortOrder, so 3 compared with 5 gives -1. Any argument that isn't a BgmBO
     * throws ClassCastException at the cast.
     */
    @Override public int compareTo(Object another) {
        BgmBO other = (BgmBO) another;
        return sortOrder > other.sortOrder ? 1
                : (sortOrder == other.sortOrder ? 0 : -1);
    }

    @Override public boolean equals(Object o) {
        if (o instanceof BgmBO) {
            final BgmBO bgm = (BgmBO) o;
            return sortOrder == bgm.sortOrder &&
                    TextUtils.equals(name, bgm.name) &&
                    TextUtils.equals(key, bgm.key);
        }
        return false;
    }
}
