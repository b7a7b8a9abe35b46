/*
 * Relative layout whose constructors create a background helper from XML attributes. While
 * attached it takes skin entities from the default EventBus and applies them to that helper.
 * setScene changes the helper's scene name.
 */
package com.cmcm.skinengine.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cmcm.skinengine.ISkinSupportable;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.skinengine.helper.SkinBackgroundHelper;

import de.greenrobot.event.EventBus;

public class SkinRelativeLayout extends RelativeLayout implements ISkinSupportable {
    private SkinBackgroundHelper backgroundHelper;

    /**
     * Chains to the three-argument constructor with null attributes and style 0, so the helper is
     * always created.
     */
    public SkinRelativeLayout(Context context) {
        this(context, null);
    }

    public SkinRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The helper is built after super, so it reads attributes from an already built view.
     */
    public SkinRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundHelper = new SkinBackgroundHelper(this);
        backgroundHelper.applyAttributes(attrs, defStyleAttr);
    }

    @Override
    public void onEventBackgroundThread(SkinEntity skinEntity) {
        if (backgroundHelper != null) {
            backgroundHelper.applySkin(skinEntity);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Guards unregister so a detach without registration does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Updates only the scene name; the next entity or refresh decides the look.
     */
    public void setScene(String scene) {
        if (backgroundHelper != null) {
            backgroundHelper.sceneName = scene;
        }
    }

}
