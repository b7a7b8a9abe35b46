/*
 * Image view that mirrors itself horizontally in right-to-left layouts by rotating 180 degrees
 * around its Y axis. Each constructor decides this from LanguageUtil, and setMirrored can override
 * the choice later.
 */
package com.cmcm.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cmcm.util.LanguageUtil;

/**
 * rtl的时候图片自动做翻转变换
 */

public class AutoRtlImageView extends AppCompatImageView {
    private final String tag = "AutoRtlImageView";

    private final float mirroredRotation = 180F;
    private final float defaultRotation = 0F;

    public AutoRtlImageView(Context context) {
        super(context);
        applyRtlRotation();
    }

    public AutoRtlImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyRtlRotation();
    }

    public AutoRtlImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRtlRotation();
    }

    /**
     * Rotating 180 degrees about the Y axis flips the drawing left to right, and 0 restores it.
     * This runs only in the constructors, so a later layout-direction change is not applied unless
     * setMirrored is called.
     */
    private void applyRtlRotation() {
        if (LanguageUtil.isRtlLayout()) {
            setRotationY(mirroredRotation);
        } else {
            setRotationY(defaultRotation);
        }
    }

    public void setMirrored(boolean isMirrored) {
        if(isMirrored) {
            setRotationY(mirroredRotation);
        } else {
            setRotationY(defaultRotation);
        }
    }
}
