/*
 * Holds parsed skin entities in memory, keyed by scene name. It also builds the path of the skin
 * directory under the app's private files directory. Calling putEntity again for the same scene
 * replaces the earlier entity.
 */
package com.cmcm.skinengine;

import android.content.Context;

import com.cm.util.ArrayMap;
import com.cmcm.live.utils.LogUtils;
import com.cmcm.skinengine.entity.SkinEntity;

import java.io.File;
import java.util.Map;

public class SkinCache {
    public static String CURRENT_SKIN_FILE = "current_skin.skin";
    private static String skinDirName = "skin_engine";

    private Map<String, SkinEntity> entityCache = new ArrayMap<>();

    public SkinCache() {
    }

    public final SkinEntity getEntity(String sceneName) {
        return entityCache.get(sceneName);
    }

    public final void putEntity(String sceneName, SkinEntity skinEntity) {
        LogUtils.noOp();
        entityCache.put(sceneName, skinEntity);
    }

    public static String getSkinDir(Context context) {
        // Example: a files directory of /data/x/files gives /data/x/files/skin_engine.
        return context.getFilesDir().getAbsolutePath() + File.separatorChar + skinDirName;
    }
}
