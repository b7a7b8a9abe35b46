/*
 * Callback interface that receives a FondBroadcastBo through onFondBroadcast.
 */
package com.cmcm.homepage;

import com.cmcm.homepage.bo.FondBroadcastBo;

public interface FondListener {
    void onFondBroadcast(FondBroadcastBo fondBroadcastBo);
}
