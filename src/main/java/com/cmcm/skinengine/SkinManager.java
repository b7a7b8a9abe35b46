/*
 * Process-wide entry point that wraps one SkinCache and one SkinPreloader and answers skin lookups
 * by scene name. Image URLs are built from the cached entity's host and timestamp. Colors are
 * resolved by scanning the entity's color list and parsing the hex text, and the caller's default
 * is returned whenever nothing usable is found.
 */
package com.cmcm.skinengine;

import android.text.TextUtils;

import com.cmcm.live.utils.LogUtils;
import com.cmcm.skinengine.entity.SkinEntity;
import com.cmcm.skinengine.helper.BaseSkinResourceHelper;

public class SkinManager {
    private static volatile SkinManager instance;
    private SkinCache skinCache = new SkinCache();
    private SkinPreloader preloader = new SkinPreloader();

    private SkinManager() {
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the synchronized block.
     */
    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }
    public final SkinCache getSkinCache() {
        return skinCache;
    }

    public final SkinPreloader getPreloader() {
        return preloader;
    }

    public final SkinEntity getEntity(String sceneName) {
        return skinCache.getEntity(sceneName);
    }

    /**
     * Uses the passed entity, or the one cached for sceneName when it is null, and returns an
     * empty string when neither exists. Example: host "cdn/skin", icon "ic_a" and timestamp 42
     * give "cdn/skin/ic_a?t=42", so the URL differs whenever the entity's timestamp differs.
     */
    public final String getImageUrl(String sceneName, SkinEntity skinEntity, String iconName) {
        if (skinEntity == null) {
            skinEntity = skinCache.getEntity(sceneName);
        }

        if (skinEntity == null) {
            return "";
        }

        String imgHostName = skinEntity.imgHostName;
        if (!imgHostName.endsWith("/")) {
            imgHostName += "/";
        }

        return imgHostName + iconName + "?t=" + skinEntity.timestamp;
    }

    public final int getColor(String sceneName, String colorName, int defaultColor) {
        SkinEntity skinEntity = getEntity(sceneName);
        if (skinEntity != null && skinEntity.colors != null) {
            for (SkinEntity.RecourceObject recourceObject : skinEntity.colors) {
                if (TextUtils.equals(colorName, recourceObject.key)) {
                    try {

                        StringBuilder sb = new StringBuilder();
                        sb.append("[SkinManager] getColorByResName, sceneName:");
                        sb.append(sceneName);
                        sb.append(", color = ");
                        sb.append(recourceObject.value);
                        LogUtils.noOp();
                        int parseColor = BaseSkinResourceHelper.parseColor(recourceObject.value.toString());
                        // parseColor returns 0 for bad text, so a zero result, which includes
                        // fully transparent black, falls through to defaultColor.
                        if (parseColor != 0) {
                            return parseColor;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return defaultColor;
                    }
                    // only the first entry with a matching name is considered
                    return defaultColor;
                }
            }
        }
        return defaultColor;
    }
}
