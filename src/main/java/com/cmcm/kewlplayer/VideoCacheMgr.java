package com.cmcm.kewlplayer;

import android.content.Context;

import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cmcm.util.WebHttpMsg;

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

    /**
     * Sends each bandwidth estimate of a cached video (its url, the slowest open in ms and the
     * bitrate in bits per second) to checkUrl.
     */
    public final LocalCacheServer.BandwidthListener cacheListener = new LocalCacheServer.BandwidthListener() {
        @Override
        public void onBandwidthEstimated(String url, long openMillis, long bitrate) {
            if (checkUrl == null) {
                return;
            }
            WebHttpMsg msg = new WebHttpMsg();
            msg.baseUrl = checkUrl;
            msg.setMethod(HttpMsg.Method.POST);
            msg.params.put("url", url);
            msg.params.put("open_time", String.valueOf(openMillis));
            msg.params.put("bitrate", String.valueOf(bitrate));
            msg.setListener(new WebHttpMsg.WebHttpMsgListener(msg));
            HttpManager.send(msg);
        }
    };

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
     * Makes the cache folder when it is missing; run off the main thread before the server starts.
     */
    public final void prepareCacheDir() {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * The url to play url through the cache; url itself while the server is not running.
     */
    public final String getProxyUrl(String url) {
        return cacheServer.getProxyUrl(url);
    }
}
