/*
 * Names a gift grade with a color and a level; two grades are equal when their names match,
 * including when both names are null.
 */
package com.torrovex.cmvideo.chat.gift_v2.bean;

import android.text.TextUtils;

public class GiftGrade {
    public String name;
    public int color;
    public int level;

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof GiftGrade) {
            return TextUtils.equals(name, ((GiftGrade) o).name);
        }
        return false;
    }
}
