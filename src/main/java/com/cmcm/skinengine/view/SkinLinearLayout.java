/*
 * Linear layout that listens on the default EventBus while attached and passes each skin entity to
 * its background helper. setScene changes only the scene name that helper uses.
 */
package com.cmcm.skinengine.view;

import android.widget.LinearLayout;

import com.cmcm.skinengine.ISkinSupportable;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.skinengine.helper.SkinBackgroundHelper;

import de.greenrobot.event.EventBus;

public class SkinLinearLayout extends LinearLayout implements ISkinSupportable {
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
        // The isRegistered check makes detach safe for a view that did not register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setScene(String scene) {
        if (backgroundHelper != null) {
            backgroundHelper.sceneName = scene;
        }
    }

    protected SkinLinearLayout() {
        super(null);
    }
}
