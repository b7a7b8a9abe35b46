/*
 * Declares a manager with a private constructor, a static instance slot, an initialization flag, a
 * listener list and a configuration URL; its nested config, listener and URL types declare no
 * members.
 */
package com.cmcm.cmtools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CMUrlReplaceConfigManager {

    private static CMUrlReplaceConfigManager instance = null;

    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private final List<CMUrlReplaceConfigQueryListener> queryListeners = new ArrayList<CMUrlReplaceConfigQueryListener>();
    String configUrl = null;

    private CMUrlReplaceConfigManager() {
    }

    public static class CMUrlReplaceConfigData {

    }

    public static interface CMUrlReplaceConfigQueryListener {

    }

    public static class CMUrlReplaceUrlData {

    }

}
