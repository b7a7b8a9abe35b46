/*
 * Fresco-based image view whose constructors build an image helper and a background helper from
 * XML attributes. Skin entities from the default EventBus reach both helpers while the view is
 * attached. A selection change refreshes the image, and the public apply methods pass state, skin
 * or size to the image helper only.
 */
package com.cmcm.skinengine.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cmcm.skinengine.ISkinSupportable;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.skinengine.helper.SkinBackgroundHelper;
import com.cmcm.skinengine.helper.SkinImageHelper;
import com.cmcm.view.FrescoImageWarpper;

import de.greenrobot.event.EventBus;

public class SkinImageView extends FrescoImageWarpper implements ISkinSupportable {
    private SkinImageHelper imageHelper;
    private SkinBackgroundHelper backgroundHelper;

    public SkinImageView(Context context) {
        this(context, null);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both helpers are created after super, so the view is fully built before they read
     * attributes; the image helper is configured before the background helper.
     */
    public SkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageHelper = new SkinImageHelper(this);
        imageHelper.applyAttributes(attrs, defStyleAttr);

        backgroundHelper = new SkinBackgroundHelper(this);
        backgroundHelper.applyAttributes(attrs, defStyleAttr);
    }

    @Override
    public void onEventBackgroundThread(SkinEntity skinEntity) {
        new StringBuilder("[SkinImageView] onEventBackgroundThread, Thread:").append(Thread.currentThread().getName());
        if (imageHelper != null) {
            // 此方法调用在 非UI线程
            imageHelper.applySkin(skinEntity);
        }
        if (backgroundHelper != null) {
            backgroundHelper.applySkin(skinEntity);
        }
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        if (imageHelper != null) {
            imageHelper.refresh();
        }
    }

    /**
     * Passes checked state, skin type and switch flag straight to the image helper.
     */
    public final void applyImageState(boolean checked, int skinType, boolean isSwitchDrawale) {
        if (imageHelper != null) {
            imageHelper.onSetSelected(checked, skinType, isSwitchDrawale);
        }
    }

    /**
     * Unlike the event handler, this applies the skin to the image only and leaves the background
     * untouched.
     */
    public final void applySkin(SkinEntity skinEntity) {
        if (imageHelper != null) {
            imageHelper.applySkin(skinEntity);
        }
    }

    /**
     * Passes the target width and height to the image helper's setResourceIds.
     */
    public final void applyImageSize(int width, int height) {
        if (imageHelper != null) {
            imageHelper.setResourceIds(width, height);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only when registered, so a repeated detach does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Updates the scene name of both helpers; it has no effect on an entity already applied.
     */
    public void setScene(String scene) {
        if (backgroundHelper != null) {
            backgroundHelper.sceneName = scene;
        }
        if (imageHelper != null) {
            imageHelper.sceneName = scene;
        }
    }

}
