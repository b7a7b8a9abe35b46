/*
 * Sends HTTP requests described by HttpMsg objects through OkHttp, either synchronously, through
 * OkHttp's asynchronous dispatcher, or by placing them on a worker thread's HttpQueue. sendMessage
 * builds the Request and takes a client from getClient, which keeps one client per NetworkModule
 * group name. For asynchronous sends it records the Call-to-HttpMsg pair in callMsgs, so that
 * EventTracer and ResponseCallback can find the message again through a CallMsgTracker.
 * EventTracer forwards connection events to the message listener and updates the IP, protocol and
 * checker caches, while ResponseCallback retries the call or delivers the result through
 * dispatchResponse. Static counters collect call and connect counts, and reportStats sends them to
 * NetworkModule at most once per interval.
 */
package com.cm.network.http2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cm.common.http.HttpMsg;
import com.cm.common.http.HttpProtocolCache;
import com.cm.common.http.HttpQueue;
import com.cm.common.http.MsgIdGenerator;
import com.cm.common.http.RespErrCodeException;
import com.cm.common.http.URL;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.network.NetworkModule;
import com.cm.network.checker.CheckerManager;
import com.cm.network.checker.checker.BaseChecker;
import com.cm.network.dns.ConnectingIPCache;
import com.cm.network.dns.IPStatusCache;
import com.cm.network.dns.OkHttpDns;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpProtocol_20_Manager {

    public static final String TAG = "HttpProtocol_20_Manager";

    /**
     * Every POST or PUT body is sent with this form type, whether its bytes came from text data or
     * from binary data.
     */
    private static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile HttpProtocol_20_Manager instance = null;

    /** 用于记录每一次call对应请求信息 */
    public Map<Call, HttpMsg> callMsgs = new ConcurrentHashMap<>();

    /**
     * 用于对同一个Host复用连接池的OkHttpClient进行优化
     */
    private static final Map<String, OkHttpClient> clientsByHost = new ConcurrentHashMap<>();

    /**
     * Set only on the monitoring branch of initTrustManager; when monitoring is off it stays null,
     * and getClient uses SSLExtensionSocketFactory instead.
     */
    private static SSLSocketFactory sslSocketFactory = null;

    /**
     * Holds either the platform default X509 manager or a TrustAllManager wrapping it; it stays
     * null if initTrustManager threw before either assignment.
     */
    private static X509TrustManager trustManager = null;

    /**
     * When this is non-null, an asynchronous sendMessage first offers the message to this thread's
     * queue instead of calling OkHttp directly.
     */
    public Http2InnerWorkerThread workerThread;

    static {
        // Runs once at class load, so trustManager is set before the first getClient builds a
        // client.
        initTrustManager();
    }

    private HttpProtocol_20_Manager() {
    }

    /**
     * The first null check avoids taking the class lock once the instance exists; the second stops
     * two threads that both passed the first check from creating two instances.
     */
    public static HttpProtocol_20_Manager getInstance() {
        if (instance == null) {
            synchronized (HttpProtocol_20_Manager.class) {
                if (instance == null) {
                    instance = new HttpProtocol_20_Manager();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the platform default trust manager from a factory initialised with a null KeyStore,
     * which means the system certificate store. Any exception is printed and leaves both static
     * fields as they were.
     */
    private static void initTrustManager() {

        try {

            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);// 使用默认的证书库
            // Takes the factory's first trust manager and casts it, so it relies on that entry
            // being an X509TrustManager.
            X509TrustManager defaultManager = (X509TrustManager)factory.getTrustManagers()[0];

            if (NetworkModule.isNetworkMonitorEnabled()) {
                trustManager = new TrustAllManager(defaultManager);
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                sslSocketFactory = sslContext.getSocketFactory();
                // Returning here skips the assignment below, so trustManager keeps the wrapper
                // that matches the new SSLContext.
                return;
            }

            trustManager = defaultManager;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns the id assigned on entry; results, errors and timeouts reach the caller only
     * through the message listener. The queue path returns at once. The direct path either blocks
     * (sync) or enqueues an OkHttp call whose outcome arrives in ResponseCallback.
     */
    public final int sendMessage(HttpMsg httpMsg, boolean sync) {

        // A fresh id is assigned on every call, so sending the same HttpMsg twice gives it two
        // ids.
        httpMsg.setId(MsgIdGenerator.next());

        // 队列模式
        if (!sync && workerThread != null) {

            // If the queue refuses the message, control falls through and the request is sent
            // directly.
            if (workerThread.queue.add(httpMsg.getId(), httpMsg)) {
                String.format("kira add msg to queue. ID : %s", httpMsg.getId());
                return httpMsg.getId();
            }
        }

        // 直接请求模式
        final HttpMsg.HttpMsgListener listener = httpMsg.getListener();
        try {

            // When the message vetoes the request, the id is returned and no listener method is
            // called.
            if (!httpMsg.beforeRequestStart()) {
                return httpMsg.getId();
            }

            // 如果重定向地址有值,使用重定向地址
            String absoluteUrl = (TextUtils.isEmpty(httpMsg.getRedirectUrl())) ? httpMsg.getUrl() : httpMsg.getRedirectUrl();

            Request.Builder builder = new Request.Builder().url(absoluteUrl);
            Map<String, String> headers = httpMsg.getHeaders();

            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }

            final Request request;
            HttpMsg.Method method = httpMsg.getMethod();

            // Only POST and PUT get a body; every other method, including a null method, is sent
            // as GET.
            if (HttpMsg.Method.POST.equals(method) || HttpMsg.Method.PUT.equals(method)) {

                byte[] postBinary = null;

                try {
                    // Text data is used unless multipart mode is on or the text is empty;
                    // otherwise binary data is used when it holds at least one byte.
                    if (!httpMsg.isMultipartMode() && httpMsg.getReqTextData() != null && httpMsg.getReqTextData().length() > 0) {
                        postBinary = httpMsg.getReqTextData().getBytes("UTF-8");
                    } else if (httpMsg.getReqBinaryData() != null && httpMsg.getReqBinaryData().length > 0) {
                        postBinary = httpMsg.getReqBinaryData();
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // With neither text nor binary data, an empty array is used, so POST and PUT still
                // get a non-null body.
                if (postBinary == null) {
                    postBinary = new byte[0];
                }

                RequestBody requestBody = RequestBody.create(FORM_MEDIA_TYPE, postBinary);
                request = HttpMsg.Method.PUT.equals(method) ? builder.put(requestBody).build() : builder.post(requestBody).build();

            } else {

                request = builder.get().build();
            }

            // The host of the URL actually requested, including a redirect URL, selects the client
            // group, so hosts in the same group share one connection pool.
            final URL temp = URL.parse(absoluteUrl);
            OkHttpClient client = getClient(NetworkModule.getGroupName(temp.host));

            Call call = client.newCall(request);

            if (sync) {
                try {
                    // A status other than 200, 206 or 304 makes dispatchResponse throw
                    // RespErrCodeException, which lands in the catch below as onError; a canceled
                    // message gets no callback.
                    dispatchResponse(httpMsg, call.execute());
                } catch (Exception e) {
                    if (!httpMsg.isCanceled() && listener != null) {
                        if (e instanceof SocketTimeoutException) {
                            listener.onTimeout(e);
                        } else {
                            listener.onError(e);
                        }

                    }

                }

            } else {

                // The mapping is stored before enqueue, so EventTracer and ResponseCallback can
                // already find the message when OkHttp's first events arrive on its own threads.
                callMsgs.put(call, httpMsg);
                call.enqueue(new ResponseCallback(callMsgs));
            }


        } catch (Exception e) {
            // Failures while building the request, such as Request.Builder rejecting a malformed
            // URL, are reported as prepare errors rather than as network errors.
            if (listener != null) {
                listener.onPrepareError(e);
            }
        }

        return httpMsg.getId();
    }

    /**
     * Empties the idle connection pool of the client for the host's group; if no client exists yet
     * for that group, getClient creates one first.
     */
    public final void evictConnections(String host) {

        String groupName = NetworkModule.getGroupName(host);
        getClient(groupName).connectionPool().evictAll();
    }

    /**
     * Creates clients lazily with a double check, locking on the singleton so that two threads
     * cannot build two clients for one group. Every client gets an EventTracer over the shared
     * callMsgs, 15 s connect and 20 s read/write timeouts, and up to 10 concurrent requests per
     * host.
     */
    private OkHttpClient getClient(String hostName) {

        if (!clientsByHost.containsKey(hostName)) {

            synchronized (this) {

                if (!clientsByHost.containsKey(hostName)) {

                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .dns(OkHttpDns.getInstance())
                            .eventListener(new EventTracer(callMsgs))
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS);

                    if (NetworkModule.isNetworkMonitorEnabled()) {
                        // Runs again for each new client while monitoring is on, so each such
                        // client gets its own SSLContext, and a socket factory exists even if
                        // monitoring was off when the class loaded.
                        initTrustManager();

                        builder = builder.sslSocketFactory(sslSocketFactory, trustManager);
                    } else {

                        // Without monitoring, TLS sockets come from SSLExtensionSocketFactory,
                        // built from the application context and paired with the default trust
                        // manager.
                        builder = builder.sslSocketFactory(new SSLExtensionSocketFactory(ApplicationDelegate.getContext()), trustManager);
                    }

                    OkHttpClient newClient = builder.build();
                    newClient.dispatcher().setMaxRequestsPerHost(10);
                    clientsByHost.put(hostName, newClient);
                }
            }
        }

        return clientsByHost.get(hostName);
    }

    /**
     * Accepts only 200, 206 and 304; any other code closes the body and throws. Repeated header
     * names keep only their last value in the map. STREAM messages receive the open byte stream,
     * and closing it is left to the listener. For other types the whole body is read. For example,
     * a chunked reply reports a content length of -1, and reading 512 bytes sets length to 512.
     */
    private static void dispatchResponse(HttpMsg httpMsg, Response response) throws Exception {

        HttpMsg.HttpMsgListener listener = httpMsg.getListener();

        int code = response.code();
        if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_NOT_MODIFIED) {
            response.body().close();
            throw new RespErrCodeException(code, null);
        }

        HashMap<String, String> returnHeaders = new HashMap<>();
        Headers headers = response.headers();

        for (int i = 0, size = headers.size(); i < size; i++) {
            returnHeaders.put(headers.name(i), headers.value(i));
        }

        long length = response.body().contentLength();

        // This check comes before the 304 test, so a stream listener is called for a 304 as well,
        // with whatever body OkHttp supplies.
        if (listener != null && httpMsg.getType() == HttpMsg.ResponseType.STREAM) {
            listener.onStreamResponse(code, returnHeaders, (int)length, response.body().byteStream());
            return;
        }

        if (code != HttpURLConnection.HTTP_NOT_MODIFIED) {
            byte[] binary = response.body().bytes();
            length = binary.length;

            // The charset comes from the Content-Type header when it names one, and UTF-8
            // otherwise.
            if (httpMsg.getType() == HttpMsg.ResponseType.TEXT) {
                String charsetName = (response.body().contentType() == null || response.body().contentType().charset() == null)
                        ?
                        "UTF-8"
                        :
                        response.body().contentType().charset().name();

                if (listener != null) {
                    listener.onResponse(code,
                            returnHeaders,
                            (int)length,
                            new String(binary, charsetName)
                    );
                }
            } else if (httpMsg.getType() == HttpMsg.ResponseType.BINARY) {
                if (listener != null) {
                    listener.onBytesResponse(code, returnHeaders, (int)length, binary);
                }
            }
        } else {
            // A 304 on a non-stream message only closes the body; the listener hears nothing.
            response.body().close();
        }
    }


    /**
     * Both counters are changed only inside the synchronized static methods, so they share the
     * class lock with reportStats.
     */
    private static int callCount = 0;
    private static int connectCount = 0;
    /**
     * Milliseconds, since it is compared with currentTimeMillis: 50 seconds between reports.
     */
    private static final long REPORT_INTERVAL = 50000;
    private static long lastReportTime = System.currentTimeMillis();

    public static synchronized void incrementCallCount() {
        callCount++;
    }

    public static synchronized void incrementConnectCount() {
        connectCount++;
    }

    /**
     * Sends the counts and resets them only after a full interval. For example, with the last
     * report at time T, a call at T+30000 returns early and a call at T+50000 reports and resets
     * both counters to zero.
     */
    public static synchronized void reportStats() {
        if (System.currentTimeMillis() - lastReportTime < REPORT_INTERVAL) {
            return;
        }

        NetworkModule.reportStatistic(callCount, connectCount);
        lastReportTime = System.currentTimeMillis();
        callCount = 0;
        connectCount = 0;
    }

    public static void reportError(String hostName, String ipStr, String errorMsg) {
        NetworkModule.reportEvent(hostName, ipStr, errorMsg);
    }

    /**
     * Sends queued messages in a loop on its own thread. Clearing running does not drop pending
     * work, because the outer loop keeps going until the queue is empty.
     */
    public static final class Http2InnerWorkerThread extends Thread {

        public volatile boolean running = true;

        public HttpQueue queue;

        public Http2InnerWorkerThread(@NonNull HttpQueue queue) {
            this.queue = queue;
        }

        @Override
        public final void run() {

            NetworkModule.trace();

            // A local copy keeps the loop on the same queue even if the public field is reassigned
            // while it runs.
            HttpQueue mQueue = queue;

            while (running || mQueue.size() > 0) {

                HttpMsg httpMsg;

                while ((httpMsg = mQueue.poll()) != null) {
                    // Each message goes back through sendMessage with sync false, so it takes the
                    // same queue check as any other asynchronous send.
                    HttpProtocol_20_Manager.getInstance().sendMessage(httpMsg, false);
                }
            }
        }
    }

    /**
     * Receives every OkHttp event for every call made by its client and looks up the matching
     * HttpMsg through the tracker. Synchronous calls are never put in callMsgs, so their listeners
     * get no lifecycle callbacks from here.
     */
    final static class EventTracer extends EventListener {

        CallMsgTracker tracker;

        /**
         * Set in callStart; logEvent and callEnd measure elapsed time from it.
         */
        long callStartNanos;

        EventTracer(Map<Call, HttpMsg> callMsgs) {
            this.tracker = new CallMsgTracker(callMsgs);
        }

        /**
         * Both totals are static and shared by all tracers; callEnd updates them under the
         * EventTracer class lock.
         */
        private static long totalNanos;//总共消耗的时间
        private static long totalCalls;//总共的请求数

        /**
         * Timestamps each event in seconds since callStartNanos, together with the current thread
         * id.
         */
        private void logEvent(String eventName) {
            long currentTimeRel = System.nanoTime() - callStartNanos;
            String.format("http2 event : %.3f ,  %s,  thread : %d", currentTimeRel / 1e9d, eventName, Thread.currentThread().getId());

            NetworkModule.trace();
        }

        /**
         * Drops the host from ConnectingIPCache using the message's original URL. When an IP is
         * given, it also disables that IP's checker and removes it from CheckerManager. callFailed
         * passes null, so only the host cache is cleared.
         */
        private static void releaseConnection(HttpMsg httpMsg, String ipAddress) {
            if (httpMsg != null) {
                URL url = URL.parse(httpMsg.getUrl());
                ConnectingIPCache.getInstance().removeHost(url.host);
            }

            if (ipAddress != null) {
                "NETWORK_KEY_POINT call removeDnsAndClearHeartbeat : ".concat(String.valueOf(ipAddress));

                NetworkModule.trace();
                CheckerManager manager = CheckerManager.getInstance();
                BaseChecker checker = manager.getChecker(ipAddress);
                if (checker != null) {
                    checker.disable();
                }
                manager.checkers.remove(ipAddress);
            }
        }

        @Override
        public final void callStart(Call call) {
            HttpMsg httpMsg = tracker.getMsg(call);

            if (httpMsg != null && httpMsg.getListener() != null) {
                httpMsg.getListener().onRequestStart();
            }

            // Counted whether or not the call is tracked, so sync calls also appear in the
            // reported statistics.
            incrementCallCount();

            callStartNanos = System.nanoTime();
            logEvent("NETWORK_KEY_POINT callStart");
        }

        @Override
        public final void requestHeadersStart(Call call) {
        }

        @Override
        public final void requestHeadersEnd(Call call, Request request) {
        }

        @Override
        public final void requestBodyStart(Call call) {
        }

        @Override
        public final void requestBodyEnd(Call call, long byteCount) {
        }

        @Override
        public final void responseHeadersStart(Call call) {
        }

        @Override
        public final void responseHeadersEnd(Call call, Response response) {
        }

        @Override
        public final void dnsStart(Call call, String domainName) {
            HttpMsg httpMsg = tracker.getMsg(call);

            if (httpMsg != null && httpMsg.getListener() != null) {
                httpMsg.getListener().onDnsStart();
            }

            logEvent("dnsStart = " + domainName);
        }

        @Override
        public final void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {

            HttpMsg httpMsg = tracker.getMsg(call);

            if (httpMsg != null && httpMsg.getListener() != null) {
                httpMsg.getListener().onDnsEnd();
            }

            logEvent("dnsEnd");
        }

        @Override
        public final void secureConnectStart(Call call) {
            logEvent("secureConnectStart");

            HttpMsg httpMsg = tracker.getMsg(call);

            if (httpMsg != null && httpMsg.getListener() != null) {
                httpMsg.getListener().onSecureConnectStart();
            }
        }

        @Override
        public final void secureConnectEnd(Call call, Handshake handshake) {
            logEvent("secureConnectEnd");

            HttpMsg httpMsg = tracker.getMsg(call);

            if (httpMsg != null && httpMsg.getListener() != null) {
                httpMsg.getListener().onSecureConnectEnd();
            }
        }

        @Override
        public final void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {

            // Logs the target host and IP together with NetworkModule's reset count, so a
            // connection attempt can be tied to the network state it used.
            String str = "NETWORK_KEY_POINT connectStart hostname : " + inetSocketAddress.getHostName() +
                    ",  ipaddress : " + inetSocketAddress.getAddress().getHostAddress() + ", network id : " + NetworkModule.getResetCount();

            logEvent(str);

            incrementConnectCount();
        }

        @Override
        public final void connectEnd(Call call, InetSocketAddress inetSocketAddress,
                               Proxy proxy, Protocol protocol) {
            // Uses the socket address's host name, or an empty string when there is no address.
            // When that name matches the request host ignoring case, the request host's own
            // spelling is used, so the cache keys below match the URL's host.
            HttpUrl httpUrl = call.request().url();

            String hostAddress = (inetSocketAddress == null ? "" : inetSocketAddress.getHostName());

            if (hostAddress.equalsIgnoreCase(httpUrl.host())) {
                new StringBuilder("InetSocketAddress host : ").append(hostAddress).append(", Call host : ").append(httpUrl.host());

                NetworkModule.trace();

                hostAddress = call.request().url().host();
            }

            logEvent("connectEnd : " + hostAddress + ", protocol : " + protocol);

            // 重置该IP的连接失败次数
            IPStatusCache.getInstance().onConnectedSuccess(hostAddress, inetSocketAddress.getAddress().getHostAddress());

            // 缓存当前连接中的协议
            HttpProtocolCache.getInstance().cacheCurrentProtocol(hostAddress, protocol);

            // 把成功访问的hostname,对应的IP缓存下来
            ConnectingIPCache.getInstance().addCache(hostAddress, inetSocketAddress.getAddress());

            // 需要心跳时，确保为该IP建立固定的HttpChecker
            HttpMsg httpMsg = tracker.getMsg(call);
            // Untracked calls still update the IP, protocol and connecting-IP caches above; only
            // the heartbeat checker and the listener need the message.
            if (httpMsg != null) {
                // Only messages that ask for a heartbeat create or update the CheckerManager
                // checker for the connected IP, with the negotiated protocol and the request URL.
                if (httpMsg.isNeedHeartbeat()) {
                    String ipAddress = inetSocketAddress.getAddress().getHostAddress();
                    new StringBuilder("After connected. Call ensureMakeFixedHttpChecker. HostName : ").append(hostAddress).
                            append(" , IP Address : ").append(ipAddress);
                    NetworkModule.trace();

                    CheckerManager.getInstance().updateChecker(ipAddress, protocol, httpUrl);
                }

                if (httpMsg.getListener() != null) {
                    httpMsg.getListener().onConnected();
                }
            }
        }

        @Override
        public final void connectFailed(Call call, InetSocketAddress inetSocketAddress,
                                  Proxy proxy, Protocol protocol, IOException ioe) {
            // Releases the host cache entry and that IP's checker, then records a failure for the
            // host/IP pair in IPStatusCache before telling the listener.
            HttpMsg httpMsg = tracker.getMsg(call);

            String ipAddress = inetSocketAddress.getAddress().getHostAddress();

            releaseConnection(httpMsg, ipAddress);

            IPStatusCache.getInstance().onConnectedFail(inetSocketAddress.getHostName(), inetSocketAddress.getAddress().getHostAddress());

            if (httpMsg != null && httpMsg.getListener() != null) {
                httpMsg.getListener().onConnectFailed();
            }

            // Only TLS failures are sent as events through reportError; other connect errors are
            // only logged.
            if (ioe instanceof SSLException) {
                reportError(inetSocketAddress.getHostName(), inetSocketAddress.getAddress().getHostAddress(), ioe.getLocalizedMessage());
                logEvent("NETWORK_KEY_POINT sslFailed : host=" + inetSocketAddress.getHostName() + " ip="
                        + inetSocketAddress.getAddress().getHostAddress());
            }
            String str = "NETWORK_KEY_POINT connectFailed : " + call.request().url() +
                    ", Exception : " + ((ioe != null) ? ioe.getMessage() : "other");

            logEvent(str);
        }

        /**
         * Tags the message with the connection protocol and with the IPStatusCache type of the
         * socket's host/IP pair, which is UNKNOWN when there is no entry. Both are set only when
         * the message has a listener.
         */
        @Override
        public final void connectionAcquired(Call call, Connection connection) {
            HttpMsg httpMsg = tracker.getMsg(call);

            String dnsTypeStr = "";
            String hostName = "";
            String hostAddress = "";

            InetAddress hostAddr = connection.socket().getInetAddress();
            if (hostAddr != null) {
                hostName = hostAddr.getHostName();
                hostAddress = hostAddr.getHostAddress();
            }

            IPStatusCache.IP_TYPE type = IPStatusCache.IP_TYPE.UNKNOWN;
            if (IPStatusCache.getInstance().cache.containsKey(IPStatusCache.joinKey(hostName, hostAddress))) {
                type = IPStatusCache.getInstance().cache.get(IPStatusCache.joinKey(hostName, hostAddress)).type;
            }
            dnsTypeStr = type.toString();

            if (httpMsg != null && httpMsg.getListener() != null) {
                httpMsg.setProtocol(connection.protocol().toString());
                httpMsg.setIpFrom(dnsTypeStr);
            }
            logEvent("connectionAcquired connection : " + connection.toString());
        }

        /**
         * Refreshes the checker for the socket's IP on every release, whether or not the message
         * asked for a heartbeat; connectEnd creates one only for heartbeat messages.
         */
        @Override
        public final void connectionReleased(Call call, Connection connection) {
            InetAddress hostAddr = connection.socket().getInetAddress();
            String hostName = (hostAddr == null ? "" : hostAddr.getHostName());

            // The IP is taken from the route's socket address and used only in the log line below.
            String ipAddress = connection.route().socketAddress().getAddress().getHostAddress();

            if (hostAddr != null) {
                String hostAddress = hostAddr.getHostAddress();

                HttpUrl httpUrl = call.request().url();
                new StringBuilder("After connected. Call ensureMakeFixedHttpChecker. HostName : ").append(hostName).
                        append(" , IP Address : ").append(hostAddress);
                NetworkModule.trace();

                CheckerManager.getInstance().updateChecker(hostAddress, connection.protocol(), httpUrl);
            }

            logEvent("NETWORK_KEY_POINT connectionReleased ip address: " + ipAddress);
        }

        @Override
        public final void responseBodyStart(Call call) {

            HttpMsg httpMsg = tracker.getMsg(call);

            if (httpMsg != null && httpMsg.getListener() != null) {
                httpMsg.getListener().onResponseStart();
            }
        }

        @Override
        public final void responseBodyEnd(Call call, long byteCount) {
        }

        /**
         * While monitoring is on, adds this call's duration to the shared totals and logs the
         * running average. For example, 4 calls totalling 2,000,000,000 ns log 500 ms. Statistics
         * are then reported if the interval has passed.
         */
        @Override
        public final void callEnd(Call call) {
            logEvent("callEnd hostname : " + call.request().url().host());

            if (NetworkModule.isNetworkMonitorEnabled()) {
                synchronized (EventTracer.class) {
                    totalCalls++;
                    totalNanos += (System.nanoTime() - callStartNanos);

                    logEvent("NETWORK_KEY_POINT Count : " + totalCalls + ", 请求平均消耗时间 : "
                            + TimeUnit.NANOSECONDS.toMillis(totalNanos / totalCalls));
                }
            }

            reportStats();
        }

        /**
         * Clears only the host's ConnectingIPCache entry, since no IP is passed. Listener
         * notification for the failure happens in ResponseCallback.onFailure.
         */
        @Override
        public final void callFailed(Call call, IOException ioe) {
            HttpMsg httpMsg = tracker.getMsg(call);

            releaseConnection(httpMsg, null);

            logEvent("NETWORK_KEY_POINT callFailed hostname : " + call.request().url().host() +
                    ", Exception : " + ((ioe != null) ? ioe.getMessage() : "other"));

            reportStats();
        }

    }

    /**
     * One instance per enqueued call. A retry passes its tracker to the new instance, so the
     * cloned call is recorded in the same callMsgs map.
     */
    final static class ResponseCallback implements Callback {

        CallMsgTracker tracker;

        ResponseCallback(Map<Call, HttpMsg> callMsgs) {
            tracker = new CallMsgTracker(callMsgs);
        }

        private ResponseCallback(CallMsgTracker tracker) {
            this.tracker = tracker;
        }

        /**
         * Canceled messages get no callback. Timeouts go to onTimeout, and every other exception
         * goes to onError.
         */
        private static void notifyFailure(HttpMsg httpMsg, Exception e) {

            if (httpMsg.isCanceled()) {
                return;
            }

            HttpMsg.HttpMsgListener listener = httpMsg.getListener();
            if (listener != null) {
                if (e instanceof SocketTimeoutException) {
                    listener.onTimeout(e);
                } else {
                    listener.onError(e);
                }
            }
        }

        /**
         * Gives up on protocol errors, non-timeout interrupts, certificate failures during the
         * handshake, unverified peers, or when the message has no retries left. Otherwise it
         * retries with a clone of the call, registered in the map before it is enqueued.
         */
        @Override
        public final void onFailure(Call call, IOException e) {

            HttpMsg httpMsg = tracker.getMsg(call);

            if (httpMsg == null) {
                return;
            }

            HttpMsg.HttpMsgListener listener = httpMsg.getListener();

            if (httpMsg.isCanceled()) {
                tracker.removeMsg(call);
                return;
            }

            // SocketTimeoutException is a subclass of InterruptedIOException, so excluding it here
            // is what keeps timeouts retryable.
            if (e instanceof ProtocolException
                    ||
                    (e instanceof InterruptedIOException && !(e instanceof SocketTimeoutException)) // 中断的IO异常，超时异常可以重试
                    ||
                    (e instanceof SSLHandshakeException && e.getCause() instanceof CertificateException) // 证书认证错误，不重试
                    ||
                    e instanceof SSLPeerUnverifiedException // SSL会话未认证
                    ||
                    (!httpMsg.canRetry()) // 超过最大重试次数
                    ) {

                tracker.removeMsg(call);
                notifyFailure(httpMsg, e);
            } else {

                // The retry is counted on the message before the clone is made, so canRetry sees
                // the updated count on the next failure.
                httpMsg.retry();
                tracker.removeMsg(call);
                Call newCall = call.clone();

                // If the map has been collected, the clone is still enqueued, but its callbacks
                // find no message and return at once.
                Map<Call, HttpMsg> map = tracker.mapRef.get();
                if (map != null) {
                    map.put(newCall, httpMsg);
                }

                newCall.enqueue(new ResponseCallback(tracker));

                if (listener != null) {
                    // Reports the executed-retry count and the configured retry value after the
                    // new call is queued.
                    listener.onRetry(httpMsg.getRealRetryExecuteCount(), httpMsg.getRetry());
                }
            }
        }


        /**
         * The mapping is removed before the cancel check, so canceled calls do not stay in
         * callMsgs. Bad status codes and body read errors thrown by dispatchResponse are sent to
         * the listener without a retry.
         */
        @Override
        public final void onResponse(Call call, Response response) {


            HttpMsg httpMsg = tracker.getMsg(call);

            if (httpMsg == null) {
                return;
            }

            tracker.removeMsg(call);

            if (httpMsg.isCanceled()) {
                return;
            }

            try {
                dispatchResponse(httpMsg, response);
            } catch (Exception e) {
                e.printStackTrace();
                notifyFailure(httpMsg, e);
            }

            new StringBuilder("Http2. response.toString : ").append(response.toString()).append(",  thread : ").append(Thread.currentThread().getId());
            NetworkModule.trace();

        }
    }

    /**
     * 使用默认证书库校验的TrustManager
     */
    final static class TrustAllManager implements X509TrustManager {

        /**
         * Every check and the issuer list are forwarded to this default manager, so certificate
         * checks give the same results as the platform default.
         */
        private final X509TrustManager delegate;

        TrustAllManager(X509TrustManager delegate) {
            this.delegate = delegate;
        }

        @Override
        public final void checkClientTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
            delegate.checkClientTrusted(arg0, arg1);
        }

        @Override
        public final void checkServerTrusted(X509Certificate[] arg0, String arg1) throws CertificateException {
            delegate.checkServerTrusted(arg0, arg1);
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            return delegate.getAcceptedIssuers();
        }
    }


    /**
     * Holds callMsgs through a weak reference. When that map has been collected, getMsg returns
     * null and removeMsg does nothing, so callers treat the call as unknown.
     */
    final static class CallMsgTracker {

        WeakReference<Map<Call, HttpMsg>> mapRef;

        CallMsgTracker(Map<Call, HttpMsg> map) {
            mapRef = new WeakReference<>(map);
        }

        final HttpMsg getMsg(Call call) {
            Map<Call, HttpMsg> map = mapRef.get();
            if (map != null) {
                return map.get(call);
            }

            return null;
        }

        final void removeMsg(Call call) {
            Map<Call, HttpMsg> map = mapRef.get();
            if (map != null) {
                map.remove(call);
            }
        }
    }
}
