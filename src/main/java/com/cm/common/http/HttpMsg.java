package com.cm.common.http;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request for HttpManager: its url, method, headers and body, how the response is
 * handed back (text, bytes or stream) and to which listener, its priority in the queue, its
 * retries and its cancel state.
 */
public class HttpMsg {

    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    public enum ResponseType {
        TEXT, BINARY, STREAM
    }

    /**
     * Told of each step of a request. Every step has an empty default, so a listener writes only
     * the steps it needs.
     */
    public interface HttpMsgListener {
        default void onPrepare() {
        }

        default void onPrepareError(Exception e) {
            onError(e);
        }

        default void onStart() {
        }

        default void onRequestStart() {
        }

        default void onDnsStart() {
        }

        default void onDnsEnd() {
        }

        default void onSecureConnectStart() {
        }

        default void onSecureConnectEnd() {
        }

        default void onConnecting() {
        }

        default void onConnected() {
        }

        default void onBeforeConnect() {
        }

        default void onAfterConnect() {
        }

        default void onBeforeSend() {
        }

        default void onAfterSend() {
        }

        default void onBeforeReceive() {
        }

        default void onReceive() {
        }

        default void onAfterReceive() {
        }

        default void onFailure(Exception e) {
        }

        default void onConnectFailed() {
        }

        default void onRequestSent() {
        }

        default void onResponseStart() {
        }

        default void onResponse(int code, HashMap<String, String> headers, int length, String response) {
        }

        default void onBytesResponse(int code, HashMap<String, String> headers, int length, byte[] data) {
        }

        default void onStreamResponse(int code, HashMap<String, String> headers, int length, InputStream in) {
        }

        default void onRetry() {
        }

        default void onRetry(int executeCount, int maxRetry) {
            onRetry();
        }

        default void onTimeout(Exception e) {
            onError(e);
        }

        default void onError(Exception e) {
        }

        default void onCancel() {
        }

        default void onFinish() {
        }
    }

    public abstract static class AbstractHttpMsgListener implements HttpMsgListener {
    }

    private int id;
    private String url;
    private String baseUrl;
    private String redirectUrl;
    private Method method = Method.GET;
    private ResponseType type = ResponseType.TEXT;
    private HttpMsgListener listener;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String reqTextData;
    private byte[] reqBinaryData;
    private int priority;
    private int retry;
    private int realRetryExecuteCount;
    private volatile boolean canceled;
    private String tag;
    private boolean multipartMode;
    private boolean wrapToImCon;
    private boolean needHeartbeat;
    private int connectTimeout = 15000;
    private int readTimeout = 15000;
    private String protocol;
    private String ipFrom;

    public HttpMsg() {
    }

    public HttpMsg(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean matchMsgId(int msgId) {
        return id == msgId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * The url the message was made for, before beforeRequestStart() builds the final one.
     */
    public String getBaseUrl() {
        return baseUrl != null ? baseUrl : url;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public ResponseType getType() {
        return type;
    }

    public void setType(ResponseType type) {
        this.type = type;
    }

    public HttpMsgListener getListener() {
        return listener;
    }

    public void setListener(HttpMsgListener listener) {
        this.listener = listener;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addHeaders(Map<String, String> values) {
        if (values != null) {
            headers.putAll(values);
        }
    }

    public String getReqTextData() {
        return reqTextData;
    }

    public void setReqTextData(String reqTextData) {
        this.reqTextData = reqTextData;
    }

    public byte[] getReqBinaryData() {
        return reqBinaryData;
    }

    public void setReqBinaryData(byte[] reqBinaryData) {
        this.reqBinaryData = reqBinaryData;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    /**
     * How many times the request has run so far, counting from 0 before the first run ends.
     */
    public int getRealRetryExecuteCount() {
        return realRetryExecuteCount;
    }

    public void retry() {
        realRetryExecuteCount++;
    }

    public boolean canRetry() {
        return realRetryExecuteCount < retry;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Cancels only when the id is this message's.
     */
    public void setCanceled(boolean canceled, int msgId) {
        if (matchMsgId(msgId)) {
            this.canceled = canceled;
        }
    }

    /**
     * Cancels only when the tag is this message's.
     */
    public void setCanceled(boolean canceled, String tag) {
        if (matchTag(tag)) {
            this.canceled = canceled;
        }
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean matchTag(String tag) {
        return !TextUtils.isEmpty(tag) && tag.equals(this.tag);
    }

    public boolean isMultipartMode() {
        return multipartMode;
    }

    public void setMultipartMode(boolean multipartMode) {
        this.multipartMode = multipartMode;
    }

    public boolean isWrapToImCon() {
        return wrapToImCon;
    }

    public void setWrapToImCon(boolean wrapToImCon) {
        this.wrapToImCon = wrapToImCon;
    }

    public boolean isNeedHeartbeat() {
        return needHeartbeat;
    }

    public void setNeedHeartbeat(boolean needHeartbeat) {
        this.needHeartbeat = needHeartbeat;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getIpFrom() {
        return ipFrom;
    }

    public void setIpFrom(String ipFrom) {
        this.ipFrom = ipFrom;
    }

    /**
     * Called when the message joins the send queue.
     */
    public void onMsgAddToQueue() {
    }

    /**
     * Called just before the request is made; builds the final url from the base url when none
     * was set. Returning false keeps the request from being made.
     */
    public boolean beforeRequestStart() throws Exception {
        if (TextUtils.isEmpty(url)) {
            url = baseUrl;
        }
        return true;
    }
}
