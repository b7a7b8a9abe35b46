/*
 * Callback that receives a PreloadInfo once its response is stored.
 */
package com.cmcm.homepage.preload;

/**
 * 预加载listener,预加载数据成功后回调
 */
public interface PreloadListener {
    public void onRequestComplete(PreloadInfo preloadInfo);
}
