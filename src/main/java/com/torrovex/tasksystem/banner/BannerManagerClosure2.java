package com.torrovex.tasksystem.banner;

import com.cm.common.io.FileUtils;

/**
 * Persists raw feature video JSON so the constructor can reload it on the next start.
 */
public final class BannerManagerClosure2 implements Runnable {
    final BannerManager                 manager;
    final String                        content;

    public BannerManagerClosure2(BannerManager mgr, String content) {
        manager = mgr;
        this.content = content;
    }

    @Override
    public final void run() {
        // Overwrites the previous cached file with this content.
        FileUtils.writeFile(content, BannerManager.getFeatureVideoDataPath());
    }


}
