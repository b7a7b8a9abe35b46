/*
 * Applies skin-driven text color and text size to one TextView. loadAttributes reads resource
 * names and a scene name from XML, then applies the SkinEntity that SkinManager holds for that
 * scene. refreshSkin fetches the entity again for the current sceneName and reapplies it.
 * applySkin picks the selected or normal color name from the view's selection state and looks it
 * up in the entity's colors list; it looks up the size name in textSizes. With no entity, or no
 * usable color entry, it falls back to app resources found by name through getResourceId.
 */
package com.cmcm.skinengine.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cm.common.common.DimenUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.LogUtils;
import com.cmcm.skinengine.SkinManager;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.view.R;

public class SkinTextHelper extends BaseSkinResourceHelper {

    /**
     * Set once by the constructor; every lookup and setter in this helper acts on this view.
     */
    private final TextView textView;

    /**
     * Skin key names read from XML; each stays null when its attribute is absent, and that skips
     * the matching color or size step.
     */
    private String normalColorName;
    private String selectedColorName;
    private String textSizeName;

    public SkinTextHelper(TextView textView) {
        this.textView = textView;
    }

    //场景的名称 默认 home_page_style
    public String sceneName = "home_page_style";

    /**
     * Each field is overwritten only when its attribute is present, so sceneName keeps its default
     * otherwise. The TypedArray is recycled in finally before the skin is applied, so a failed
     * read still releases it.
     */
    public final void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        Context context = textView.getContext();
        TypedArray ta = context.obtainStyledAttributes(attrs, R
                .styleable.SkinView, defStyleAttr, 0);
        try {
            if (ta.hasValue(R.styleable.SkinView_skin_text_color_name_normal)) {
                normalColorName = ta.getString(R
                        .styleable.SkinView_skin_text_color_name_normal);
            }
            if (ta.hasValue(R.styleable.SkinView_skin_text_color_name_selected)) {
                selectedColorName = ta.getString(R
                        .styleable.SkinView_skin_text_color_name_selected);
            }
            if (ta.hasValue(R.styleable.SkinView_skin_text_size_name)) {
                textSizeName = ta.getString(R
                        .styleable.SkinView_skin_text_size_name);
            }

            if (ta.hasValue(R.styleable.SkinView_skin_scene_name)) {
                sceneName = ta.getString(R
                        .styleable.SkinView_skin_scene_name);
            }
        } finally {
            ta.recycle();
        }
        // Runs after all names are read, so the first application already sees them; a null entity
        // for the scene takes the local-resource path.
        applySkin(SkinManager.getInstance().getEntity(sceneName));
    }

    /**
     * Chooses between two sources. A null entity means local color and dimen resources. Otherwise
     * the first entity entry whose key equals the current name is used.
     */
    public final void applySkin(SkinEntity skinEntity) {
        String colorName = getCurrentColorName();
        boolean setColor = false;
        // Local path: a dimen found by name is applied in pixels and the method returns early, so
        // the entity lookups below assume a non-null entity.
        if (skinEntity == null) {
            LogUtils.noOp();
            setViewTextColor(colorName);
            if (!TextUtils.isEmpty(textSizeName)) {
                int resId = getResourceId(textSizeName, "dimen");
                LogUtils.noOp();
                // Only a positive id is applied; otherwise the current size is kept.
                if (resId > 0) {
                    // getDimension already returns pixels
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getContext().getResources()
                            .getDimension(resId));
                }
            }
            return;
        }
        if (!TextUtils.isEmpty(colorName)) {
            if (skinEntity.colors != null) {
                for (SkinEntity.RecourceObject colorInfo : skinEntity.colors) {
                    if (TextUtils.equals(colorName,
                            colorInfo.key)) {
                        // only the first matching entry is used
                        try {
                            String color = colorInfo.value.toString();
                            LogUtils.noOp();
                            // A parsed value of 0 is not applied, yet setColor still becomes true,
                            // so the local-resource fallback is skipped as well.
                            int colorHex = parseColor(color);
                            if (colorHex != 0) {
                                textView.setTextColor(colorHex);
                            }
                            setColor = true;
                        } catch (Exception e) {
                            // On a parse failure setColor stays false, so the local color below is
                            // used instead.
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }

        // Reached with no color name, no colors list, no matching key, or a failed parse; a
        // missing local resource leaves the color unchanged.
        if (!setColor) {
            setViewTextColor(colorName);
        }

        if (!TextUtils.isEmpty(textSizeName)) {
            if (skinEntity.textSizes != null) {
                for (SkinEntity.RecourceObject textSize : skinEntity.textSizes) {
                    if (TextUtils.equals(textSizeName,
                            textSize.key)) {
                        try {
                            String spString =
                                    textSize.value.toString();
                            // The value must be an integer string; "14.5" throws, is caught and
                            // returns with the size unchanged. No local dimen fallback exists on
                            // this path.
                            int rpx = Integer.parseInt(spString);
                            int size = DimenUtils.pxToSp(ApplicationDelegate
                                    .getContext(), rpx);
                            new StringBuilder("[SkinTextHelper] applySkinMainThread, setTextSize size = ").append(size)
                                    .append("sp");
                            LogUtils.noOp();
                            // The value is converted from px to sp by DimenUtils and set with the
                            // SP unit, so Android scales it back by the current density and font
                            // scale.
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * An empty or null name, or a name with no positive resource id, leaves the text color as it
     * is.
     */
    private void setViewTextColor(String colorName) {
        if (!TextUtils.isEmpty(colorName)) {
            int resId = getResourceId(colorName, "color");
            LogUtils.noOp();
            if (resId > 0) {
                textView.setTextColor(textView.getContext().getResources()
                        .getColor(resId));
            }
        }
    }

    /**
     * Always re-reads the entity for the current sceneName, so a scene changed through the public
     * field is picked up here.
     */
    public final void refreshSkin() {
        LogUtils.noOp();
        SkinEntity skin = SkinManager.getInstance().getEntity(sceneName);
        applySkin(skin);
    }

    /**
     * Depends on isSelected(), so callers must refresh after the selection state has changed.
     */
    private String getCurrentColorName() {
        if (textView == null) {
            return null;
        }
        if (textView.isSelected()) {
            return selectedColorName;
        }
        return normalColorName;
    }
}
