package com.cmcm.homepage.bo;

import android.text.TextUtils;

/**
 * One feature tag of the home page: its type picks the screen the tag opens (1 to 9), shown with
 * a name and an icon.
 */
public class FeatureTagBo {
    public int type;
    public String name;
    public String area;
    public String icon;
    public String navigationId;

    /** A tag is shown only with a known type and a name. */
    public boolean isValid() {
        return type >= 1 && type <= 9 && !TextUtils.isEmpty(name);
    }
}
