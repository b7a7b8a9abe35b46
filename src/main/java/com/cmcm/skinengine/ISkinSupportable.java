/*
 * Contract for objects that receive a parsed skin entity to apply.
 */
package com.cmcm.skinengine;

import com.cmcm.skinengine.entity.SkinEntity;

public interface ISkinSupportable {

    void onEventBackgroundThread(SkinEntity skinEntity);
}
