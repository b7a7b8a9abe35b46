/*
 * Sends session-aware HTTP requests and checks their replies through one shared singleton, which
 * holds a persisted token and a pluggable session callback. BaseSessionHttpMsg2 is the base
 * request type. Before sending, beforeRequestStart builds the URL from the subclass's GET
 * parameters, adds the common device, time and session headers, and for POST starts the body with
 * the callback's session id, signing it if asked. On a reply, the listener may decrypt and un-gzip
 * the body, parses it as JSON, and asks handleStatus whether its "status" is acceptable. It then
 * passes the text to the subclass's onRawResultContent and reports an integer result code through
 * an AsyncActionCallback.
 */
package com.cmcm.user.account;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.MD5Util;
import com.cm.common.util.ToastUtils;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.live.utils.StatHttpMsg;
import com.cmcm.live.utils.UrlGetBuilder;
import com.cmcm.user.config.ConfigManager;
import com.cmcm.util.CipherUtil;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    /** This project's own key and IV prefixes for the server stand-in's encrypted answers (11 + 5 bytes each). */
    public static final String AES_KEY_PREFIX = "stubAesKey_";
    public static final String AES_IV_PREFIX = "stubAesIv__";
    /**
     * Eagerly created singleton. The token field initializer runs before the constructor body, so
     * ConfigManager and AccountManager must be usable when this class first loads.
     */
    private static SessionManager instance = new SessionManager();
    /**
     * Supplies the session id and session token and receives session-invalid notifications. While
     * it is null, POST bodies start with an empty session id, "smid" is sent empty, and
     * handleStatus notifies no one.
     */
    public ISessionCallback callback;
    /**
     * In-memory copy of the token persisted under "_tk". It is read once at construction and
     * re-read by getToken whenever it is empty.
     */
    private String token = ConfigManager.getInstance().getString("_tk", "");

    /**
     * Request to the authToken endpoint with no extra GET or POST parameters. Its callback is the
     * no-op one, so its result code reaches no caller, and onRawResultContent returns 1 for any
     * body.
     */
    final class AuthTokenHttpMsg extends BaseSessionHttpMsg2 {
        public AuthTokenHttpMsg() {
            super(false);
            setCallback(null);
            build();
        }

        @Override
        public final String getBaseUrl() {
            return ServerAddressUtils.getApiBaseUrl() + "/user/authToken";
        }

        @Override
        protected final Map<String, String> getGetTextParam() {
            return null;
        }

        @Override
        protected final String getPostTextParam() {
            return null;
        }

        @Override
        protected final int onRawResultContent(String str) {
            return 1;
        }
    }

    /**
     * Subclasses supply the URL, GET map, POST text and body parser, and this class does the
     * assembly and reply handling. In the shown code, mCb receives 10 on a decrypt failure and 2
     * on a rejected status, unparsable JSON or a transport error. It receives 4 for status 404, 5
     * on cancel, and otherwise the subclass's own code.
     */
    public abstract static class BaseSessionHttpMsg2 extends StatHttpMsg {
        /**
         * Set only when mDEBUG is on, in beforeRequestStart; the interval log lines measure from
         * it.
         */
        protected long mBeginTime;
        /**
         * Holds the raw reply first and the decoded text only after the status checks pass, so
         * failure callbacks receive the undecoded body.
         */
        public Object mResultObj;
        protected boolean reportAvailableStat;
        /**
         * Starts as a no-op, so the listener can call mCb.onResult without null checks.
         */
        public AsyncActionCallback mCb = new AsyncActionCallback() {
            @Override
            public final void onResult(int i, Object obj) {
            }
        };
        protected boolean mDEBUG = false;
        protected boolean mUsePostMethod = true;
        protected boolean mAddSignature = false;
        /**
         * When true, the reply's "status" field is read and passed to handleStatus before the
         * subclass sees the body.
         */
        protected boolean mneedCheck = true;
        private boolean canBatch = false;
        private int batchType = 0;
        private int batchRetry = 0;
        private boolean canWait = true;
        private String sessionTag = "";
        /**
         * Stays 0 until onMsgAddToQueue runs, and 0 suppresses the queue-time statistic in
         * beforeRequestStart.
         */
        private long startQueueTime = 0;
        private boolean isBatch = false;

        public BaseSessionHttpMsg2(boolean z) {
            super(z);
            setDefaultListener();
        }

        public BaseSessionHttpMsg2(boolean z, boolean z2) {
            super(z, z2);
            setDefaultListener();
        }

        /**
         * Called by both constructors, so every instance gets the same response handling.
         */
        private void setDefaultListener() {
            setListener(new HttpMsg.AbstractHttpMsgListener() {
                @Override
                public final void onResponse(int responseCode, HashMap<String, String> headers, int contentLength, String response) {
                    BaseSessionHttpMsg2 msg = BaseSessionHttpMsg2.this;
                    // Stored before any decoding, so the early-failure paths report the body
                    // exactly as received.
                    msg.mResultObj = response;
                    // Stays 200 when the status check is skipped or getInt throws, so the 404
                    // branch below fires only for an explicit status of 404.
                    int status = 200;
                    if (msg.mEncrypt) {
                        Exception error = null;
                        boolean decrypted = false;
                        // Decryption is tried only for 2xx codes. Any other code falls through
                        // with decrypted false and is reported as a DecryptException naming the
                        // code.
                        if (responseCode >= 200 && responseCode < 300) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String timestamp = object.optString("t");
                                String cipherText = object.optString("ct");
                                // If "t" is missing or shorter than five characters, decrypted
                                // stays false with no exception recorded, so the report uses the
                                // generic message. For example, a "t" of "9876543210" gives the
                                // suffix "43210".
                                if (!TextUtils.isEmpty(timestamp) && timestamp.length() >= 5) {
                                    // The last five characters of "t" complete the AES key and IV.
                                    String suffix = timestamp.substring(timestamp.length() - 5, timestamp.length());
                                    // The bytes from CipherUtil.decrypt are expected to be a gzip
                                    // stream and are inflated below.
                                    byte[] bytes = CipherUtil.decrypt(cipherText, "AES", "AES/CBC/NoPadding",
                                            AES_KEY_PREFIX.concat(String.valueOf(suffix)),
                                            AES_IV_PREFIX.concat(String.valueOf(suffix)));
                                    ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                                    GZIPInputStream gzipStream = new GZIPInputStream(stream);
                                    byte[] buffer = new byte[1024];
                                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                                    // Copies the inflated data in 1024-byte chunks until read
                                    // returns -1 at the end of the stream.
                                    while (true) {
                                        int read = gzipStream.read(buffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        output.write(buffer, 0, read);
                                    }
                                    gzipStream.close();
                                    // The decoded UTF-8 text replaces response for every later
                                    // step. mResultObj still holds the encrypted JSON until
                                    // setResultObject.
                                    response = new String(output.toByteArray(), "UTF-8");
                                    decrypted = true;
                                }
                            } catch (JSONException e) {
                                error = e;
                                e.printStackTrace();
                            } catch (Exception e) {
                                error = e;
                                e.printStackTrace();
                            }
                        }
                        // Any decrypt failure ends handling here: a debug-only toast, code 10 with
                        // the raw body, and a failed report carrying the caught exception or a new
                        // DecryptException.
                        if (!decrypted) {
                            if (CommonConflict.debug) {
                                ToastUtils.show(ApplicationDelegate.getContext(), "decrypt error", 0);
                            }
                            msg.mCb.onResult(10, msg.mResultObj);
                            msg.report(false,
                                    error == null
                                    ? msg.new DecryptException("unknown decrypt exception, response code : "
                                    .concat(String.valueOf(responseCode))) : error, "");
                            return;
                        }
                    }
                    try {
                        // A body that is not JSON skips to the outer catch and yields code 2 with
                        // the raw body.
                        JSONObject object = new JSONObject(response);
                        if (msg.mneedCheck) {
                            try {
                                // A missing or non-integer "status" throws into the inner catch,
                                // and processing continues as if the status were 200.
                                status = object.getInt("status");
                                // A false result stops handling with code 2. For the
                                // session-invalid statuses, handleStatus has already notified the
                                // session callback by this point.
                                if (!SessionManager.getInstance().handleStatus(msg.getBaseUrl(), status, response)) {
                                    if (msg.mDEBUG) {
                                        msg.log(msg.getBaseUrl() + " failed onResponse.interval  status= " + status);
                                        msg.log(" onResponse.interval respData = ".concat(String.valueOf(response)));
                                    }
                                    msg.showSessionFailed(response);
                                    msg.mCb.onResult(2, msg.mResultObj);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (msg.mDEBUG) {
                            double interval = System.currentTimeMillis() - msg.mBeginTime;
                            Double.isNaN(interval);
                            msg.log(msg.getBaseUrl() + " onResponse.interval: " + interval / 1000.0 + "s  status= " + status);
                            msg.log(" onResponse.interval respData = ".concat(String.valueOf(response)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.showSessionFailed(response);
                        msg.mCb.onResult(2, msg.mResultObj);
                        return;
                    }
                    // Set before onRawResultContent, so the subclass's parser and the final
                    // callback both see the decoded text.
                    msg.setResultObject(response);
                    int resultCode = msg.onRawResultContent(response);
                    // Checked after onRawResultContent, so the subclass still parses a 404 body
                    // but its result code is replaced by 4.
                    if (status == 404) {
                        msg.mCb.onResult(4, msg.mResultObj);
                        return;
                    }
                    if (resultCode == 2) {
                        msg.showSessionFailed(response);
                    }
                    msg.mCb.onResult(resultCode, msg.mResultObj);
                }

                @Override
                public final void onError(Exception exception) {
                    if (BaseSessionHttpMsg2.this.mDEBUG) {
                        StringBuilder stringBuilder = new StringBuilder("BaseSessionHttpMsg2.onError ");
                        stringBuilder.append(toString());
                        stringBuilder.append(", ");
                        stringBuilder.append(exception.toString());
                    }
                    // Runs the subclass hook first, then reports code 2 with the exception text,
                    // or an empty string when the exception is null.
                    BaseSessionHttpMsg2.this.onError(exception);
                    BaseSessionHttpMsg2.this.mCb.onResult(2, exception != null ? exception.toString() : "");
                }

                @Override
                public final void onFailure(Exception exception) {
                    BaseSessionHttpMsg2.this.mCb.onResult(2, exception.toString());
                }

                @Override
                public final void onRequestStart() {
                    if (BaseSessionHttpMsg2.this.mDEBUG) {
                        BaseSessionHttpMsg2 baseSessionHttpMsg2 = BaseSessionHttpMsg2.this;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(BaseSessionHttpMsg2.this.getBaseUrl());
                        stringBuilder.append(" requestStart.interval: ");
                        double currentTimeMillis = (double) (System.currentTimeMillis() - BaseSessionHttpMsg2.this.mBeginTime);
                        Double.isNaN(currentTimeMillis);
                        stringBuilder.append(currentTimeMillis / 1000.0d);
                        stringBuilder.append("s");
                        baseSessionHttpMsg2.log(stringBuilder.toString());
                    }
                }

                @Override
                public final void onAfterSend() {
                    if (BaseSessionHttpMsg2.this.mDEBUG) {
                        BaseSessionHttpMsg2 baseSessionHttpMsg2 = BaseSessionHttpMsg2.this;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(BaseSessionHttpMsg2.this.getBaseUrl());
                        stringBuilder.append(" afterSend.interval: ");
                        double currentTimeMillis = (double) (System.currentTimeMillis() - BaseSessionHttpMsg2.this.mBeginTime);
                        Double.isNaN(currentTimeMillis);
                        stringBuilder.append(currentTimeMillis / 1000.0d);
                        stringBuilder.append("s");
                        baseSessionHttpMsg2.log(stringBuilder.toString());
                    }
                }

                @Override
                public final void onAfterConnect() {
                    if (BaseSessionHttpMsg2.this.mDEBUG) {
                        BaseSessionHttpMsg2 baseSessionHttpMsg2 = BaseSessionHttpMsg2.this;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(BaseSessionHttpMsg2.this.getBaseUrl());
                        stringBuilder.append(" afterConnect.interval: ");
                        double currentTimeMillis = (double) (System.currentTimeMillis() - BaseSessionHttpMsg2.this.mBeginTime);
                        Double.isNaN(currentTimeMillis);
                        stringBuilder.append(currentTimeMillis / 1000.0d);
                        stringBuilder.append("s");
                        baseSessionHttpMsg2.log(stringBuilder.toString());
                    }
                }

                @Override
                public final void onCancel() {
                    super.onCancel();
                    // Cancellation is reported as code 5 with a null result object.
                    AsyncActionCallback cb = BaseSessionHttpMsg2.this.getCallBack();
                    if (cb != null) {
                        cb.onResult(5, null);
                    }
                }

                @Override
                public final void onPrepare() {
                }

                @Override
                public final void onBeforeConnect() {
                }

                @Override
                public final void onBeforeSend() {
                }

                @Override
                public final void onReceive() {
                }

                @Override
                public final void onBeforeReceive() {
                }

                @Override
                public final void onAfterReceive() {
                }
            });
        }

        public void onError(Exception exception) {
        }

        /**
         * A null argument installs a fresh no-op, so mCb never becomes null through this setter.
         */
        public void setCallback(AsyncActionCallback callback) {
            if (callback != null) {
                this.mCb = callback;
            } else {
                this.mCb = new AsyncActionCallback() {
                    @Override
                    public final void onResult(int i, Object obj) {
                    }
                };
            }
        }

        public AsyncActionCallback getCallBack() {
            return this.mCb;
        }

        protected void log(String str) {
            new StringBuilder().append(getId()).append(" tag=").append(hashCode()).append(", ").append(str);
        }

        /**
         * Public entry point that returns the subclass parser's result code for a given body.
         */
        public int onResultContent(String str) {
            return onRawResultContent(str);
        }

        @Deprecated
        protected void userGETMethod() {
            this.mUsePostMethod = false;
        }

        protected final void addSignature() {
            this.mAddSignature = true;
        }

        @Deprecated
        public final boolean build() {
            // Does no work; the request is assembled in beforeRequestStart when it is about to go
            // out.
            return true;
        }

        @Override
        public void onMsgAddToQueue() {
            this.isBatch = false;
            this.startQueueTime = System.currentTimeMillis();
        }

        protected void setNeedCheckStatus(boolean z) {
            this.mneedCheck = z;
        }

        @Override
        public boolean beforeRequestStart() {
            if (this.mDEBUG) {
                this.mBeginTime = System.currentTimeMillis();
                StringBuilder stringBuilder = new StringBuilder("build ");
                stringBuilder.append(getBaseUrl());
                stringBuilder.append(" at ");
                stringBuilder.append(getClass().getSimpleName());
                log(stringBuilder.toString());
            }
            String baseUrl = getBaseUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                throw new NullPointerException("bad getBaseUrl");
            }
            UrlGetBuilder urlGetBuilder = new UrlGetBuilder(baseUrl, true);
            fillGetParam(urlGetBuilder, getGetTextParam());
            // The common device, time and session values travel as headers, not as URL parameters.
            addSessionHeader();
            setUrl(urlGetBuilder.toString());
            String postSessionData;
            String postTextParam;
            // The POST body is the session id, then "&" and the subclass text if that text is
            // non-empty. For a session string S and text "a=1", the body is "S&a=1".
            if (this.mUsePostMethod) {
                setMethod(HttpMsg.Method.POST);
                postSessionData = getPostSessionData();
                postTextParam = getPostTextParam();
                if (!TextUtils.isEmpty(postTextParam)) {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(postSessionData);
                    stringBuilder2.append("&");
                    stringBuilder2.append(postTextParam);
                    postSessionData = stringBuilder2.toString();
                }
                if (this.mAddSignature) {
                    // Parses the body into a map and merges the GET parameters into it, with GET
                    // values winning on duplicate keys because putAll overwrites. The result is
                    // joined, signKey is appended, and the MD5 is added to the body as "sig".
                    HashMap hashMap = SignatureGen.parseQuery(postSessionData);
                    hashMap.putAll(urlGetBuilder.params);
                    postSessionData = postSessionData + "&sig="
                            + MD5Util.encryptString(UrlGetBuilder.joinParams(hashMap) + UrlGetBuilder.signKey);
                }
                if (this.mDEBUG) {
                    StringBuilder stringBuilder6 = new StringBuilder(" this = ");
                    stringBuilder6.append(this);
                    StringBuilder stringBuilder7 = new StringBuilder(" textParam == ");
                    stringBuilder7.append(postSessionData);
                    stringBuilder7.append(" \r\n getBaseUrl() == ");
                    stringBuilder7.append(getBaseUrl());
                }
                setReqTextData(postSessionData);
            } else {
                // For GET, the signed URL replaces the one set above, and the request text data is
                // the query string of the GET parameters.
                setMethod(HttpMsg.Method.GET);
                if (this.mAddSignature) {
                    urlGetBuilder.sign();
                    setUrl(urlGetBuilder.toString());
                }
                postSessionData = SignatureGen.toQueryString(urlGetBuilder.params);
                setReqTextData(postSessionData);
            }
            long currentTimeMillis = System.currentTimeMillis();
            long queueStart = this.startQueueTime;
            long queueTime = currentTimeMillis - queueStart;
            // Reports the queue wait time for about one request in a hundred.
            if (queueTime > 0 && queueStart != 0 && System.currentTimeMillis() % 1000 % 100 == 0) {
                HashMap<String, String> hashMap3 = new HashMap<>();
                hashMap3.put("url", baseUrl);
                hashMap3.put("queue_time", String.valueOf(queueTime));
                hashMap3.put("can_batch", "" + this.canBatch);
                // is_batch is reported as "false" whenever batching is not allowed, whatever
                // isBatch holds.
                hashMap3.put("is_batch", this.canBatch ? "" + this.isBatch : "false");
                hashMap3.put("area", AccountManager.getInstance().getCurrentAccount().area);
                ApplicationDelegate.getStatReporter().report("kewl_http_msg_time", hashMap3, false, true);
            }
            return true;
        }

        /**
         * A null or empty map adds nothing to the URL.
         */
        protected void fillGetParam(UrlGetBuilder urlGetBuilder, Map<String, String> map) {
            if (map != null && map.size() > 0) {
                for (String str : map.keySet()) {
                    urlGetBuilder.addParam(str, map.get(str));
                }
            }
        }

        public void setResultObject(Object obj) {
            this.mResultObj = obj;
        }

        public Object getResultObj() {
            return this.mResultObj;
        }

        protected void show(String str) {
        }

        protected void addSessionHeader() {
            addHeaders(SessionManager.getInstance().buildCommonParams());
        }

        /**
         * Empty when no session callback is registered, which leaves the POST body starting with
         * the subclass text's "&" separator only if that text is non-empty.
         */
        protected String getPostSessionData() {
            ISessionCallback iSessionCallback = SessionManager.getInstance().callback;
            return iSessionCallback == null ? "" : iSessionCallback.getSessionId();
        }

        public boolean isReportAvailableStat() {
            return this.reportAvailableStat;
        }

        public void setReportAvailableStat(boolean reportAvailableStat) {
            this.reportAvailableStat = reportAvailableStat;
        }

        public boolean isCanBatch() {
            return this.canBatch;
        }

        public void setCanBatch(boolean canBatch) {
            this.canBatch = canBatch;
        }

        public int getBatchType() {
            return this.batchType;
        }

        public void setBatchType(int batchType) {
            this.batchType = batchType;
        }

        public int getBatchRetry() {
            return this.batchRetry;
        }

        public void setBatchRetry(int batchRetry) {
            this.batchRetry = batchRetry;
        }

        public Map<String, String> getGetTextParamPub() {
            return getGetTextParam();
        }

        public String getPostTextParamPub() {
            return getPostTextParam();
        }

        public boolean isBatch() {
            return this.isBatch;
        }

        public void setBatch(boolean isBatch) {
            this.isBatch = isBatch;
        }

        public boolean isCanWait() {
            return this.canWait;
        }

        public void setCanWait(boolean canWait) {
            this.canWait = canWait;
        }

        /**
         * True only when a session tag is set and batching is allowed.
         */
        public boolean canSessionWait() {
            return !TextUtils.isEmpty(this.sessionTag) && this.canBatch;
        }

        public String getSessionTag() {
            return this.sessionTag;
        }

        public void setSessionTag(String sessionTag) {
            this.sessionTag = sessionTag;
        }

        @Override
        public abstract String getBaseUrl();

        @Deprecated
        protected abstract Map<String, String> getGetTextParam();

        protected abstract String getPostTextParam();

        protected abstract int onRawResultContent(String str);

        private void showSessionFailed(String str) {
        }

        /**
         * A reply that could not be decrypted.
         */
        public class DecryptException extends Exception {
            public DecryptException(String message) {
                super(message);
            }
        }
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /**
     * With no stored token but a logged-in account, a synthetic 410 is posted to the main thread.
     * It runs after construction returns, so a callback registered by then is notified; if none
     * is, nothing happens.
     */
    private SessionManager() {
        if (TextUtils.isEmpty(this.token) && AccountManager.getInstance().isLoggedIn()) {
            MainThreadHandler.post(new Runnable() {
                @Override
                public final void run() {
                    SessionManager.this.handleStatus("", 410, "");
                }
            });
        }
    }

    /**
     * Returns true when the status can be handled by the request itself. The session-invalid
     * statuses notify the callback and, like 500 and unknown statuses, return false.
     */
    public final boolean handleStatus(String str, int i, String str2) {
        switch (i) {
            case 200:
            case 221:
            case 222:
            case 223:
            case 224:
            case 231:
            case 301:
            case 403:
            case 404:
            case 405:
            case 406:
            case 407:
            case 408:
            case 411:
            case 413:
            case 431:
            case 432:
            case 433:
            case 451:
            case 452:
            case 453:
            case 454:
            case 455:
            case 456:
            case 688:
            case 801:
            case 888:
            case 1005:
            case 1006:
            case 1008:
            case 1101:
            case 1102:
            case 1241:
            case 2006:
            case 2442:
            case 2451:
            case 3000001:
            case 3001:
            case 4001:
            case 4002:
            case 4003:
            case 5001:
            case 5002:
            case 5003:
            case 35210:
            case 35211:
            case 35212:
            case 35213:
            case 35214:
            case 35215:
            case 35221:
            case 35231:
            case 35232:
            case 41311:
            case 41312:
            case 41313:
            case 41314:
            case 50001:
            case 50002:
            case 50003:
            case 50004:
            case 50008:
            case 50009:
            case 50010:
            case 51000:
            case 52000:
                return true;
            // These statuses forward the request's base URL and reply text to the callback; when
            // called from the constructor, both are empty strings.
            case 201:
            case 402:
            case 410:
            case 444:
                ISessionCallback iSessionCallback = this.callback;
                if (iSessionCallback != null) {
                    iSessionCallback.onSessionResult(str, i, str2);
                }
                return false;
            default:
                return false;
        }
    }

    /**
     * Sends the auth-token request through HttpManager; only the shared status handling acts on
     * its reply.
     */
    public final void requestAuthToken() {
        AuthTokenHttpMsg authTokenHttpMsg = new AuthTokenHttpMsg();
        HttpManager.getInstance();
        HttpManager.send(authTokenHttpMsg);
    }

    /**
     * Updates the in-memory token and persists it under "_tk", so a later construction or getToken
     * reload sees it.
     */
    public final void setToken(String str) {
        this.token = str;
        ConfigManager.getInstance();
        ConfigManager.putString("_tk", this.token);
    }

    /**
     * Re-reads the persisted value only when the cached token is empty; it stays empty if storage
     * holds nothing.
     */
    public final String getToken() {
        if (TextUtils.isEmpty(this.token)) {
            this.token = ConfigManager.getInstance().getString("_tk", this.token);
        }
        return this.token;
    }

    /**
     * Builds a new map on each call with two device ids ("d" from the context overload, "xd" from
     * the no-argument one), "t" as the current epoch milliseconds, and "smid" as the session
     * token. "smid" is empty without a callback, and each request's headers carry the time they
     * were built.
     */
    public final Map<String, String> buildCommonParams() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("d", CommonsSDK.getDeviceId(ApplicationDelegate.getContext()));
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(System.currentTimeMillis());
        hashMap.put("t", stringBuilder.toString());
        hashMap.put("xd", CommonsSDK.getDeviceId());
        ISessionCallback iSessionCallback = this.callback;
        hashMap.put("smid", iSessionCallback == null ? "" : iSessionCallback.getSessionToken());
        return hashMap;
    }
}
