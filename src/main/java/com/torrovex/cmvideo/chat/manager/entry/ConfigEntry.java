/*
 * A bottom-bar entry: a type id, the view shown for it, a group and an order inside that group,
 * plus visibility flags.
 */
package com.torrovex.cmvideo.chat.manager.entry;

import android.support.annotation.NonNull;
import android.view.View;

public class ConfigEntry implements Comparable {
    public class Region {
    }

    public class Id {
    }

    int type = 0;
    public View view;
    boolean keepVisible = true;
    int order;
    public int group = 0;
    boolean enabled;

    @Override
    public int compareTo(@NonNull Object o) {
        ConfigEntry another = (ConfigEntry) o;
        if (this.order > another.order) {
            return 1;
        } else if (this.order < another.order) {
            return -1;
        } else {
            return 0;
        }
    }
}
