/*
 * Text view that builds a background helper and a text helper in its constructor. The text helper
 * applies its scene's skin at once from XML attributes. While attached, skin entities from the
 * default EventBus reach both helpers. A selection change refreshes the text so the selected or
 * normal color name applies.
 */
package com.cmcm.skinengine.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.cmcm.skinengine.ISkinSupportable;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.skinengine.helper.SkinBackgroundHelper;
import com.cmcm.skinengine.helper.SkinTextHelper;

import de.greenrobot.event.EventBus;

public class SkinTextView extends AppCompatTextView implements ISkinSupportable {

    private SkinBackgroundHelper backgroundHelper;
    private SkinTextHelper textHelper;

    public SkinTextView(Context context) {
        this(context, null);
    }

    public SkinTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The background helper is configured before the text helper. The text helper's loadAttributes
     * also applies the current skin of its scene straight away.
     */
    public SkinTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundHelper = new SkinBackgroundHelper(this);
        backgroundHelper.applyAttributes(attrs, defStyleAttr);

        textHelper = new SkinTextHelper(this);
        textHelper.loadAttributes(attrs, defStyleAttr);
    }

    @Override
    public void onEventBackgroundThread(SkinEntity skinEntity) {
        if (textHelper != null) {
            textHelper.applySkin(skinEntity);
        }
        if (backgroundHelper != null) {
            backgroundHelper.applySkin(skinEntity);
        }
    }

    @Override
    public void dispatchSetSelected(boolean selected) {
        super.dispatchSetSelected(selected);
        if (textHelper != null) {
            textHelper.refreshSkin();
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
        // Unregisters only when registered, so a repeated detach is harmless.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sets both helpers' scene names; the text helper uses the new name on its next refreshSkin.
     */
    public void setScene(String scene) {
        if (backgroundHelper != null) {
            backgroundHelper.sceneName = scene;
        }
        if (textHelper != null) {
            textHelper.sceneName = scene;
        }
    }
}
