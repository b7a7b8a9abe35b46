/*
 * Holds one visited footprint record, with status, visit times, visit count, image, title and
 * location.
 */
package com.cmcm.user.personal.bo;

import android.text.TextUtils;

public class FootprintsBo {

    public int status;
    public long visitTime, lastVisitTime;
    public int visitCount;
    public String footprintId;
    public String imageUrl;
    public String title;
    public String location;

    /**
     * Two footprints are equal when their footprintId strings match, including when both are null;
     * every other field is ignored.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof FootprintsBo) {
            return TextUtils.equals(footprintId, ((FootprintsBo) obj).footprintId);
        }
        return false;
    }
}
