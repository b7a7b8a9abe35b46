/*
 * Process-wide map from host name to the protocol recorded for it, which HttpManager.send reads to
 * choose HTTP/1.x or HTTP/2. The concurrent map allows reads and writes from different threads.
 */
package com.cm.common.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Protocol;

public final class HttpProtocolCache
{
    public final static String TAG = "HttpProtocolCache";
    /**
     * Protocol known for each host.
     */
    public final Map<String, Protocol> hostProtocols = new ConcurrentHashMap<>();

    private static HttpProtocolCache instance;

    private HttpProtocolCache()
    {
    }

    public static HttpProtocolCache getInstance()
    {
        if (instance == null)
        {
            synchronized (HttpProtocolCache.class)
            {
                if (instance == null)
                {
                    instance = new HttpProtocolCache();
                }
            }
        }
        return instance;
    }

    /**
     * Remembers the protocol the host answered with, so later requests to it pick it directly.
     */
    public final void cacheCurrentProtocol(String host, Protocol protocol)
    {
        // Nulls are skipped because ConcurrentHashMap rejects null keys and values. A later call
        // for the same host replaces the earlier protocol.
        if (host != null && protocol != null)
        {
            hostProtocols.put(host, protocol);
        }
    }
}
