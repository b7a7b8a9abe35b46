package com.cmcm.cmlive.activity.fragment;

import android.view.MotionEvent;
import android.view.View;

final class ShortPublishTagFra$3 implements View.OnTouchListener {
    final ShortPublishTagFra fra;

    /**
     * Returning true uses up every touch on the root view, so touches do not fall through to views
     * underneath the panel.
     */
    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        /* 消耗触摸事件 */
        return true;
    }

    ShortPublishTagFra$3(final ShortPublishTagFra fra) {
        this.fra = fra;
    }
}
