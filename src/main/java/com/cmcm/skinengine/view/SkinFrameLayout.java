/*
 * Frame layout that receives skin entities from the default EventBus while attached and passes
 * them to its background helper. setScene only changes the scene name that helper uses.
 */
package com.cmcm.skinengine.view;

import android.widget.FrameLayout;

import com.cmcm.skinengine.ISkinSupportable;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.skinengine.helper.SkinBackgroundHelper;

import de.greenrobot.event.EventBus;

public class SkinFrameLayout extends FrameLayout implements ISkinSupportable {
    private SkinBackgroundHelper backgroundHelper;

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
        // Guards unregister so a detach without a matching registration does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setScene(String scene) {
        if (backgroundHelper != null) {
            backgroundHelper.sceneName = scene;
        }
    }

    protected SkinFrameLayout() {
        super(null);
    }
}
