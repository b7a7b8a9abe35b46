/*
 * Holds one classification entry for the personal page: type, icon and title resource ids, count,
 * sort order, flags and a click listener. The nested Builder's build() passes itself to the
 * private constructor.
 */
package com.cmcm.user.personal.bo;

import android.view.View;

public class ClassifyBo {

    public int type;

    public int iconRes;

    public int title;

    public boolean showBottom;

    public int count;

    public int sortOrder;

    public View.OnClickListener clickListener;

    public boolean enabled, visible;

    boolean selected;

    /**
     * Copies the builder's values into the public fields. titleRes goes to title and showRedDot
     * goes to enabled, while showBottom is never assigned and stays false.
     */
    private ClassifyBo(Builder builder) {
        type = builder.type;
        sortOrder = builder.sortOrder;
        iconRes = builder.iconRes;
        title = builder.titleRes;
        count = builder.count;
        selected = builder.selected;
        visible = builder.visible;
        enabled = builder.showRedDot;
        clickListener = builder.onClickListener;
    }

    public static class Builder {

        private int type;

        int iconRes;

        int titleRes;

        int count;

        int sortOrder;

        boolean selected;

        boolean showRedDot;

        View.OnClickListener onClickListener;

        boolean visible;

        public Builder(int type) {
            this.type = type;
        }

        public final ClassifyBo build() {
            return new ClassifyBo(this);
        }

    }

}
