/*
 * Button that takes skin changes from the default EventBus and passes them to its text and
 * background helpers. It is registered while attached to a window and unregistered on detach. A
 * selection change triggers a text refresh so the selected or normal color applies.
 */
package com.cmcm.skinengine.view;

import android.support.v7.widget.AppCompatButton;

import com.cmcm.skinengine.ISkinSupportable;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.skinengine.helper.SkinBackgroundHelper;
import com.cmcm.skinengine.helper.SkinTextHelper;

import de.greenrobot.event.EventBus;

public class SkinButtonView extends AppCompatButton implements ISkinSupportable {

    private SkinBackgroundHelper backgroundHelper;
    private SkinTextHelper textHelper;

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        if (textHelper != null) {
            textHelper.refreshSkin();
        }
    }

    /**
     * Under greenrobot EventBus naming, this handler runs on a background thread. Text is skinned
     * first, then background.
     */
    @Override
    public void onEventBackgroundThread(SkinEntity skinEntity) {
        if (textHelper != null) {
            textHelper.applySkin(skinEntity);
        }
        if (backgroundHelper != null) {
            backgroundHelper.applySkin(skinEntity);
        }
    }

    /**
     * Only updates the scene names; the text helper uses the new name on its next refreshSkin.
     */
    public void setScene(String scene) {
        if (backgroundHelper != null) {
            backgroundHelper.sceneName = scene;
        }
        if (textHelper != null) {
            textHelper.sceneName = scene;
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
        // The isRegistered check keeps unregister from being called for a view that was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    protected SkinButtonView() {
        super(null);
    }
}
