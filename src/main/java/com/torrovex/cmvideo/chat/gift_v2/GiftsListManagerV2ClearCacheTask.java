/*
 * Empties both per-area caches of the given GiftsListManagerV2, leaving areaQueue and the panel
 * fields as they are.
 */
package com.torrovex.cmvideo.chat.gift_v2;

public final class GiftsListManagerV2ClearCacheTask implements Runnable {
    final GiftsListManagerV2 manager;

    public GiftsListManagerV2ClearCacheTask(GiftsListManagerV2 v) {
        this.manager = v;
    }

    // 移除拉取到的礼物列表数据
    @Override
    public final void run() {
        if (manager.areaTabMap != null) {
            manager.areaTabMap.clear();
        }
        if (manager.areaGradeMap != null) {
            manager.areaGradeMap.clear();
        }
    }
}
