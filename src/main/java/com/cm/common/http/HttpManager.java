/*
 * Routes each HTTP message to the HTTP/1.x manager or the HTTP/2 manager, and cancels messages in
 * both. send drops null messages, and drops every message when NetworkModule.isHttpDnsEnabled() is
 * false. It then lets an optional wrapper listener abort the send and picks a protocol: multipart
 * always goes through HTTP/1.x, while other messages use the protocol HttpProtocolCache remembers
 * for the host, defaulting to HTTP/2 and forced to HTTP/1.1 when caching is off. HTTP/1.x queue
 * changes and cancellations run under that manager's lock and end with a notify, which wakes
 * threads waiting on it. The HTTP/2 side has its own queue and worker thread, installed by
 * setHttp2Queue.
 */
package com.cm.common.http;

import android.text.TextUtils;

import com.cm.common.http1.HttpProtocol_1x_Manager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.network.NetworkModule;
import com.cm.network.http2.HttpProtocol_20_Manager;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.SocketFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Protocol;

public class HttpManager
{
    private static HttpManager instance;
    /**
     * When set, it is consulted for every non-multipart message in send, and a returned 0 aborts
     * the send.
     */
    public static HttpManagerMessageWrapperListener wrapperListener;

    public static final String TAG = "HttpManager";

    /**
     * Stored only on the HTTP/1.x manager; HTTP/2 sends never see it.
     */
    public static void setInterceptor(HttpMsgInterceptor i)
    {
        HttpProtocol_1x_Manager.getInstance().interceptor = i;
    }

    public static HttpManager getInstance()
    {
        if (instance == null)
        {
            synchronized (HttpManager.class)
            {
                if (instance == null)
                {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    private HttpManager()
    {
    }

    /**
     * Swaps the HTTP/1.x queue under its lock; messages still in the old queue are not moved.
     */
    public static void setQueue(HttpQueue q)
    {
        HttpProtocol_1x_Manager manager = HttpProtocol_1x_Manager.getInstance();
        synchronized (manager.lock)
        {
            manager.queue = q;
        }
    }

    /**
     * With no worker, starts one on q. If the worker holds a queue not equal to q, it is flagged
     * to stop through running and replaced by a new thread on q. The same queue changes nothing,
     * and messages in a replaced queue are not moved.
     */
    public static void setHttp2Queue(HttpQueue q)
    {
        HttpProtocol_20_Manager manager = HttpProtocol_20_Manager.getInstance();
        if (manager.workerThread == null)
        {
            manager.workerThread = new HttpProtocol_20_Manager.Http2InnerWorkerThread(q);
            manager.workerThread.start();
        }
        else if (!manager.workerThread.queue.equals(q))
        {
            manager.workerThread.running = false;
            manager.workerThread = new HttpProtocol_20_Manager.Http2InnerWorkerThread(q);
            manager.workerThread.start();
        }
    }

    /**
     * @param msg
     * @return 0 : msg sending was aborted. caller should exit.
     */
    public static int send(HttpMsg msg)
    {
        if (msg == null)
        {
            return 0;
        }
        if (!NetworkModule.isHttpDnsEnabled())
        {
            return 0;
        }
        // Multipart messages skip the wrapper and always go through HTTP/1.x below.
        if (wrapperListener != null && !msg.isMultipartMode())
        {
            int code = wrapperListener.wrapSendHttpMessage(msg);
            if (code == 0)
            {
                return 0;
            }
        }

        // For multipart requests, continue to use the current version
        // of HTTP protocol.
        if (msg.isMultipartMode())
        {
            return sendByProtocol(msg, HttpProtocol.HTTP_1x);
        }

        // Starting at HTTP_2 means a malformed URL still goes to HTTP/2 unless caching is off.
        Protocol protocol = Protocol.HTTP_2;
        try
        {
            URL url = new URL(msg.getBaseUrl());
            HttpProtocolCache cache = HttpProtocolCache.getInstance();
            String host = url.getHost();
            Map<String, Protocol> hostProtocols = cache.hostProtocols;
            // Example: if the host was cached with HTTP_1_1, the message goes to the HTTP/1.x
            // manager; an unknown host gets HTTP_2.
            protocol = hostProtocols.containsKey(host) ? hostProtocols.get(host) : Protocol.HTTP_2;
        }
        catch (MalformedURLException e)
        {
            new StringBuilder().append("HttpManager.send(HttpMsg msg) : MalformedURLException url : ").append(msg.getUrl());
            NetworkModule.trace();
            e.printStackTrace();
        }

        // Disable HTTP2 if cache is not enabled.
        if (!NetworkModule.isCacheEnabled())
        {
            protocol = Protocol.HTTP_1_1;
        }

        // Switch to HTTP2 if it testifies HTTP2 is supported.
        HttpProtocol protocolType = (protocol != Protocol.HTTP_2) ? HttpProtocol.HTTP_1x : HttpProtocol.HTTP_20;
        // Any protocol other than HTTP_2, such as a cached HTTP_1_0, goes to HTTP/1.x.
        return sendByProtocol(msg, protocolType);
    }

    /**
     * Same as send.
     */
    public static int a(HttpMsg msg)
    {
        return send(msg);
    }

    public static int b(HttpMsg msg)
    {
        return send(msg);
    }

    /**
     * Makes the manager and the HTTP/1.x workers ready before the first message.
     */
    public static void init()
    {
        getInstance();
        HttpProtocol_1x_Manager.getInstance();
    }

    /**
     * Returns the chosen manager's result unchanged, so 0 still means the send was aborted.
     */
    private static int sendByProtocol(HttpMsg msg, HttpProtocol protocol)
    {
        switch (protocol)
        {
            case HTTP_1x:
                return HttpProtocol_1x_Manager.getInstance().submit(msg);
            case HTTP_20:
                return HttpProtocol_20_Manager.getInstance().sendMessage(msg, false);
            default:
                return 0;
        }
    }

    /**
     * Picks the protocol only from isCacheEnabled. It skips the null check, the HttpDns check, the
     * wrapper and the host cache that send applies, and passes true to the HTTP/2 manager instead
     * of false.
     */
    public static void sendAndWait(final HttpMsg msg) throws Exception
    {
        HttpProtocol protocol;
        if (NetworkModule.isCacheEnabled())
        {
            protocol = HttpProtocol.HTTP_20;
        }
        else
        {
            protocol = HttpProtocol.HTTP_1x;
        }

        switch (protocol)
        {
            case HTTP_1x:
                // getInstance runs first so the manager singleton exists before the static
                // execute.
                HttpProtocol_1x_Manager.getInstance();
                HttpProtocol_1x_Manager.execute(msg);
                break;
            case HTTP_20:
                HttpProtocol_20_Manager.getInstance().sendMessage(msg, true);
                break;
        }
    }

    /**
     * A queued message is removed from the HTTP/1.x queue. Otherwise, any worker whose current
     * message matches the id has that message flagged as canceled. notify wakes one thread waiting
     * on the lock. On the HTTP/2 side, matching in-flight calls are canceled and the id is removed
     * from the worker's queue.
     */
    public static void cancelMsg(int msgid)
    {
        HttpProtocol_1x_Manager httpProtocol1xManager = HttpProtocol_1x_Manager.getInstance();
        synchronized (httpProtocol1xManager.lock)
        {
            if (httpProtocol1xManager.queue.contains(msgid))
            {
                httpProtocol1xManager.queue.removeById(msgid);
            }
            else
            {
                for (int i = 0; i < httpProtocol1xManager.workers.length; i++)
                {
                    if (HttpProtocol_1x_Manager.Worker.getCurrentMsg(httpProtocol1xManager.workers[i]) != null && HttpProtocol_1x_Manager.Worker.getCurrentMsg(httpProtocol1xManager.workers[i]).matchMsgId(msgid))
                    {
                        HttpProtocol_1x_Manager.Worker.getCurrentMsg(httpProtocol1xManager.workers[i]).setCanceled(true, msgid);
                    }
                }
            }
            httpProtocol1xManager.lock.notify();
        }
        HttpProtocol_20_Manager http2Proto = HttpProtocol_20_Manager.getInstance();
        // Only the running HTTP/2 call whose message matches this id is canceled; setCanceled
        // receives the id with that message.
        for (Map.Entry<Call, HttpMsg> entry : http2Proto.callMsgs.entrySet())
        {
            if (entry.getValue() != null && entry.getValue().matchMsgId(msgid))
            {
                entry.getKey().cancel();
                entry.getValue().setCanceled(true, msgid);
            }
        }
        HttpProtocol_20_Manager.Http2InnerWorkerThread thread = http2Proto.workerThread;
        // With no HTTP/2 worker there is no HTTP/2 queue to search.
        if (thread != null)
        {
            thread.queue.removeById(msgid);
        }
    }

    /**
     * On the HTTP/1.x side, this runs only when the tag is non-empty and the queue holds messages.
     * With an empty queue, worker messages are not touched either. Each worker's current message
     * receives setCanceled with the tag. On the HTTP/2 side, only queued messages are removed;
     * in-flight calls keep running.
     */
    public static void cancelMsgsByTag(final String tag)
    {
        HttpProtocol_1x_Manager httpProtocol1xManager = HttpProtocol_1x_Manager.getInstance();
        if (!TextUtils.isEmpty(tag) && httpProtocol1xManager.queue.size() > 0)
        {
            String activityTag = tag;
            new StringBuilder().append("before cancelMsgInQueue, tag : ").append(activityTag).append(", size : ").append(httpProtocol1xManager.queue.size());
            synchronized (httpProtocol1xManager.lock)
            {
                httpProtocol1xManager.queue.removeByTag(activityTag);
                for (int i = 0; i < httpProtocol1xManager.workers.length; i++)
                {
                    HttpMsg current = HttpProtocol_1x_Manager.Worker.getCurrentMsg(httpProtocol1xManager.workers[i]);
                    if (current != null)
                    {
                        current.setCanceled(true, activityTag);
                    }
                }
                httpProtocol1xManager.lock.notifyAll();
            }
            new StringBuilder().append("after cancelMsgInQueue, tag : ").append(activityTag).append(", size : ").append(httpProtocol1xManager.queue.size());
        }

        HttpProtocol_20_Manager http2Proto = HttpProtocol_20_Manager.getInstance();
        HttpProtocol_20_Manager.Http2InnerWorkerThread thread = http2Proto.workerThread;
        if (!TextUtils.isEmpty(tag) && thread != null)
        {
            String activityTag = tag;
            thread.queue.removeByTag(activityTag);
            new StringBuilder().append("after cancelMsgInQueue, tag : ").append(activityTag).append(", size : ").append(thread.queue.size());
        }
    }

    /**
     * Empties both queues, flags every HTTP/1.x worker message, cancels every tracked HTTP/2 call,
     * and wakes all threads waiting on the HTTP/1.x lock.
     */
    public static void cancelAll()
    {
        HttpProtocol_1x_Manager httpProtocol1xManager = HttpProtocol_1x_Manager.getInstance();
        synchronized (httpProtocol1xManager.lock)
        {
            httpProtocol1xManager.queue.clear();
            for (int i = 0; i < httpProtocol1xManager.workers.length; i++)
            {
                if (HttpProtocol_1x_Manager.Worker.getCurrentMsg(httpProtocol1xManager.workers[i]) != null)
                {
                    HttpProtocol_1x_Manager.Worker.getCurrentMsg(httpProtocol1xManager.workers[i]).setCanceled(true);
                }
            }
            httpProtocol1xManager.lock.notifyAll();
        }

        HttpProtocol_20_Manager http2 = HttpProtocol_20_Manager.getInstance();
        for (Map.Entry<Call, HttpMsg> entry : http2.callMsgs.entrySet())
        {
            entry.getKey().cancel();
            entry.getValue().setCanceled(true);
        }
        HttpProtocol_20_Manager.Http2InnerWorkerThread thread = http2.workerThread;
        if (thread != null)
        {
            thread.queue.clear();
        }
    }

    /**
     * Acts only when ApplicationDelegate.isStrictSslEnabled() differs from the stored
     * interceptEnabled flag. The flag is updated before the factory changes.
     */
    public static void refreshSslSettings()
    {
        HttpProtocol_1x_Manager instance = HttpProtocol_1x_Manager.getInstance();
        boolean enabled = ApplicationDelegate.isStrictSslEnabled();
        if (enabled != instance.interceptEnabled)
        {
            instance.interceptEnabled = enabled;
            if (enabled)
            {
                // The platform default SSL socket factory becomes the HttpsURLConnection default.
                SocketFactory socketFactory = SSLSocketFactory.getDefault();

                if (socketFactory != null && socketFactory instanceof SSLSocketFactory)
                {
                    HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) socketFactory);
                }
            }
            else
            {
                SSLContext context;
                try
                {
                    context = SSLContext.getInstance("TLS");
                    // Null key and trust managers make init use the installed providers' defaults.
                    // If getInstance or init throws, the stack trace is printed and the default
                    // factory is left unchanged, although interceptEnabled has already flipped.
                    context.init(null, null, new SecureRandom());
                    HttpsURLConnection
                            .setDefaultSSLSocketFactory(context.getSocketFactory());
                }
                catch (NoSuchAlgorithmException e)
                {
                    e.printStackTrace();
                }
                catch (KeyManagementException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * send treats a return of 0 as a request to abort the message.
     */
    public interface HttpManagerMessageWrapperListener
    {
        int wrapSendHttpMessage(HttpMsg msg);
    }

    /**
     * Installed on the HTTP/1.x manager through setInterceptor.
     */
    public interface HttpMsgInterceptor
    {

        boolean intercept(HttpMsg msg);
    }

    /**
     * Selects the manager in sendByProtocol and sendAndWait.
     */
    public enum HttpProtocol
    {
        HTTP_1x,
        HTTP_20
    }
}
