package com.cmcm.kewlplayer;

import android.content.Context;

import java.io.File;

/**
 * The players' video cache: a local server that serves videos through a disk cache, and the
 * proxy urls that route a video through it while it runs.
 */
public class VideoCacheMgr {

    private static VideoCacheMgr instance;

    public final LocalCacheServer cacheServer;
    public final File cacheDir;
    public String checkUrl;

    private VideoCacheMgr(Context context) {
        cacheServer = LocalCacheServer.getInstance();
        cacheDir = LocalCacheServer.getCacheDirectory(context);
    }

    public static synchronized VideoCacheMgr getInstance(Context context) {
        if (instance == null) {
            instance = new VideoCacheMgr(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The url to play url through the cache; url itself while the server is not running.
     */
    public final String getProxyUrl(String url) {
        return cacheServer.getProxyUrl(url);
    }
}
