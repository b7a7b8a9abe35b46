/*
 * Bundles a list of session-based HTTP messages into one signed POST to the batch endpoint, then
 * hands each entry of the server's reply back to the listener of the message it belongs to.
 * beforeRequestStart builds one JSON request item per message, with rid "a" plus the message id.
 * The listener set in the constructor decrypts the reply when encryption is on, checks the session
 * status and looks up each message's result under the same "a" plus id key. Any message whose
 * entry is missing, errored or rejected is sent again on its own through requeueMessage. Failures
 * of the whole batch (decryption, session, status 404, unparsable JSON, transport callbacks)
 * requeue every message that is not canceled, through notifyAllFailed. Each outcome is also passed
 * to the batch reports and to BatchCheckMgr.
 */
package com.cmcm.live.utils.http;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cm.common.device.AppEnvUtils;
import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cm.common.http.RespErrCodeException;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.MD5Util;
import com.cm.common.util.ToastUtils;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.live.utils.StatHttpMsg;
import com.cmcm.live.utils.UrlGetBuilder;
import com.cmcm.report.BatchHttpFailReport;
import com.cmcm.report.BatchHttpReport;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.ISessionCallback;
import com.cmcm.user.account.SessionManager;
import com.cmcm.util.CipherUtil;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.SignatureGen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchHttpMessage extends StatHttpMsg {
    private final String tagPrefix;
    private final int batchLimit;
    /**
     * Gates the timing and payload debug output in the listener and in beforeRequestStart; false
     * by default.
     */
    protected boolean debugLogging;
    /**
     * Always true from the constructor; when false, beforeRequestStart takes the GET branch, which
     * ends by throwing, so the batch is not sent.
     */
    protected boolean usePost;
    /**
     * When true, beforeRequestStart appends an MD5 "sig" parameter built from the text params, the
     * URL builder's params and UrlGetBuilder.SIGN_KEY.
     */
    protected boolean signRequests;
    /**
     * When true, the response "status" goes through SessionManager.handleStatus before any entry
     * is dispatched.
     */
    protected boolean checkSession;
    /**
     * Must be non-null when the constructor runs, because it is iterated there and again in
     * onFinish with no null check.
     */
    protected List<SessionManager.BaseSessionHttpMsg2> msgList;
    /**
     * Holds the raw response body as received, before any decryption replaces the local body.
     */
    protected Object payload;
    /**
     * Set at the start of beforeRequestStart; feeds the uniqid hash and the elapsed-seconds
     * figures in the debug timing logs.
     */
    protected long startTime;
    /**
     * The unsigned text parameter of the last signed build, kept so logJsonError can print it and
     * recompute its signature.
     */
    private String logTextParam;
    /**
     * Passed to every BatchHttpReport.reportBatch call; 0 unless setReportType changes it.
     */
    int reportType;

    /**
     * Sets the defaults (POST, signed, session-checked, no debug output) and installs the listener
     * that splits the batch reply. Each contained message is flagged as batched; a null element in
     * msgList throws here.
     */
    public BatchHttpMessage(boolean isUsingNewEncryption, List<SessionManager.BaseSessionHttpMsg2> msgList) {
        super(isUsingNewEncryption);
        this.tagPrefix = "a";
        this.batchLimit = 0;
        this.debugLogging = false;
        this.usePost = true;
        this.signRequests = true;
        this.checkSession = true;
        this.logTextParam = "";
        this.reportType = 0;
        this.msgList = msgList;
        // The single listener for the batch request. It is the only path by which the contained
        // messages get their responses, retries and finish callbacks.
        setListener(new HttpMsg.AbstractHttpMsgListener() {

            @Override
            public final void onResponse(int statusCode, HashMap<String, String> headers, int bodySize, String body) {
                // The raw body is stored first because body is reassigned to the decrypted text
                // below.
                setPayload(body);

                // Decryption is tried only for 2xx codes. The reply must be JSON with a token "t"
                // at least five characters long and ciphertext "ct"; otherwise decryptSucceed
                // stays false and the whole batch fails.
                if (mEncrypt) {
                    boolean decryptSucceed = false;
                    Exception decryptException = null;
                    if (statusCode >= 200 && statusCode < 300) {
                        try {
                            JSONObject obj = new JSONObject(body);
                            String token = obj.optString("t");
                            String content = obj.optString("ct");
                            if (!TextUtils.isEmpty(token) && token.length() >= 5) {
                                // Key and IV end with the last five characters of the token; the plain text is gzipped
                                String tKey = token.substring(token.length() - 5, token.length());
                                String aesKey = SessionManager.AES_KEY_PREFIX.concat(String.valueOf(tKey));
                                String vecKey = SessionManager.AES_IV_PREFIX.concat(String.valueOf(tKey));
                                // The decrypted bytes go straight into a GZIP stream; an error in
                                // parsing, decrypting or inflating lands in the catch blocks and
                                // leaves decryptSucceed false.
                                byte[] data = CipherUtil.decrypt(content, "AES", "AES/CBC/NoPadding", aesKey, vecKey);
                                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                                GZIPInputStream gis = new GZIPInputStream(bis);
                                int byteReadNum = 0;
                                // Inflates in 1024-byte chunks until read returns -1; for example,
                                // 2500 inflated bytes arrive as reads of 1024, 1024 and 452.
                                byte[] byteReaded = new byte[1024];
                                ByteArrayOutputStream decryptResult = new ByteArrayOutputStream();
                                try {
                                    while ((byteReadNum = gis.read(byteReaded)) != -1) {
                                        decryptResult.write(byteReaded, 0, byteReadNum);
                                    }
                                } finally {
                                    // The gzip stream is closed in finally so a read error still
                                    // releases it before the exception reaches the outer catch.
                                    gis.close();
                                }
                                // From here on body is the plain JSON text, so the status check
                                // and the per-message dispatch below parse the decrypted content.
                                body = new String(decryptResult.toByteArray(), "UTF-8");
                                decryptSucceed = true;
                            }
                        } catch (JSONException e) {
                            decryptException = e;
                            e.printStackTrace();
                        } catch (Exception e) {
                            decryptException = e;
                            e.printStackTrace();
                        }
                    }
                    // On any decryption failure the batch is reported with code 100 (index 0 plus
                    // 100) and every message is requeued unbatched. The superclass report gets the
                    // caught exception, or a DecryptException naming the HTTP status when none was
                    // caught.
                    if (!decryptSucceed) {
                        if (CommonConflict.isDebug) {
                            ToastUtils.show(ApplicationDelegate.getContext(), "decrypt error", 0);
                        }
                        StringBuilder msgInvalid = new StringBuilder();
                        msgInvalid.append("index = ").append(0).append(" ");
                        msgInvalid.append(BatchHttpMessage.this.msgList == null ? -1 : BatchHttpMessage.this.msgList.size()).toString();
                        BatchHttpMessage.logError("addBatchMessageBack", msgInvalid.toString());
                        BatchHttpReport.reportBatch(false, 0, 0, BatchHttpMessage.this.reportType);
                        new BatchHttpFailReport().reportError("addBatchMessageBack:" + msgInvalid.toString(), 0 + 100);
                        BatchHttpMessage.this.notifyAllFailed();
                        report(false, decryptException == null ? new DecryptException("unknown decrypt exception, response code : " + String.valueOf(statusCode)) : decryptException, "");
                        return;
                    }
                }

                // Defaults to 200, so with checkSession off the 404 test below passes and dispatch
                // goes on.
                int ret = 200;
                String failureCase = "";
                try {
                    JSONObject obj = new JSONObject(body);
                    if (checkSession) {
                        try {
                            // optInt yields 0 when "status" is absent, and that value is what
                            // BatchCheckMgr and handleStatus receive.
                            ret = obj.optInt("status");
                            BatchCheckMgr.markBatchStatus(statusCode, ret);

                            // A false return from handleStatus fails the whole batch with the HTTP
                            // status code as the report code; no entry is dispatched.
                            if (!SessionManager.getInstance().handleStatus(BatchHttpMessage.this.getBaseUrl(), ret, body)) {
                                if (BatchHttpMessage.this.debugLogging) {
                                    BatchHttpMessage.this.logDebug(BatchHttpMessage.this.getBaseUrl() + " failed onResponse.interval "
                                            + " status= " + ret);
                                    BatchHttpMessage.this.logDebug(" onResponse.interval respData = " + body);
                                }
                                BatchHttpMessage.noOp();
                                failureCase = "sessioncheck err " + ret;
                                StringBuilder msgInvalid = new StringBuilder();
                                msgInvalid.append("responseCode = ").append(statusCode).append(" ");
                                msgInvalid.append("content = ").append(failureCase).append(" ");
                                msgInvalid.append(BatchHttpMessage.this.msgList == null ? -1 : BatchHttpMessage.this.msgList.size()).toString();
                                BatchHttpMessage.logError("addBatchMessageBack", msgInvalid.toString());
                                BatchHttpReport.reportBatch(false, 0, 0, BatchHttpMessage.this.reportType);
                                int invalidStatusCode = statusCode;
                                if (failureCase.contains("json err")) {
                                    invalidStatusCode = 1321;
                                    BatchHttpMessage.this.logJsonError(failureCase);
                                }

                                BatchHttpFailReport report = new BatchHttpFailReport();
                                report.reportError("addBatchMessageBack:" + msgInvalid.toString(), invalidStatusCode);
                                BatchHttpMessage.this.notifyAllFailed();
                                return;
                            }
                        } catch (Exception e) {
                            // Exceptions inside the session check are swallowed, and processing
                            // goes on with whatever ret was read.
                            e.printStackTrace();
                        }
                    }

                    if (BatchHttpMessage.this.debugLogging) {
                        BatchHttpMessage.this.logDebug(BatchHttpMessage.this.getBaseUrl() + " onResponse.interval: " + ((System.currentTimeMillis() - BatchHttpMessage.this.startTime) / 1000.0) + "s" + "  status= " + ret);
                        BatchHttpMessage.this.logDebug(" onResponse.interval respData = " + body);
                    }
                    // An application status of 404 fails the whole batch even when the HTTP status
                    // was 2xx.
                    if (ret == 404) {
                        failureCase = "{\"status\":\"404\"}";
                        StringBuilder msgInvalid = new StringBuilder();
                        msgInvalid.append("responseCode = ").append(statusCode).append(" ");
                        msgInvalid.append("content = ").append(failureCase).append(" ");
                        msgInvalid.append(BatchHttpMessage.this.msgList == null ? -1 : BatchHttpMessage.this.msgList.size()).toString();
                        BatchHttpMessage.logError("addBatchMessageBack", msgInvalid.toString());
                        BatchHttpReport.reportBatch(false, 0, 0, BatchHttpMessage.this.reportType);
                        int invalidStatusCode = statusCode;
                        if (failureCase.contains("json err")) {
                            invalidStatusCode = 1321;
                            BatchHttpMessage.this.logJsonError(failureCase);
                        }

                        BatchHttpFailReport report = new BatchHttpFailReport();
                        report.reportError("addBatchMessageBack:" + msgInvalid.toString(), invalidStatusCode);
                        BatchHttpMessage.this.notifyAllFailed();
                        return;
                    }

                    // Both "data" and "data.content" must be objects; if either is missing,
                    // control falls out of the try to the "json err" failure path below.
                    if (obj.optJSONObject("data") != null && obj.optJSONObject("data").optJSONObject("content") != null) {
                        JSONObject rets = obj.optJSONObject("data").optJSONObject("content");
                        // If content is present but the list is empty, nothing is reported and the
                        // return below still skips the failure path.
                        if (BatchHttpMessage.this.msgList != null && BatchHttpMessage.this.msgList.size() > 0) {
                            Iterator iterator = BatchHttpMessage.this.msgList.iterator();
                            int totalSuccCnt = 0;
                            int batchCnt = 0;
                            while (iterator.hasNext()) {
                                SessionManager.BaseSessionHttpMsg2 msg = (SessionManager.BaseSessionHttpMsg2) iterator.next();
                                if (msg == null) {
                                    continue;
                                }
                                ++batchCnt;
                                // The key matches the rid written in beforeRequestStart; for
                                // example, a message with id 17 reads its result from
                                // content["a17"].
                                JSONObject ret1 = rets.optJSONObject("a" + msg.getId());
                                // Success needs error_code 0 and a data object; a missing
                                // error_code also reads as 0.
                                if (ret1 != null && ret1.optInt("error_code") == 0 && ret1.optJSONObject("data") != null) {
                                    JSONObject retData = ret1.optJSONObject("data");
                                    body = retData.toString();
                                    // A data status of 400 or 4000001 counts as a failure even
                                    // with error_code 0. The message is reported and resent
                                    // unbatched, with canBatch false.
                                    if (retData.optInt("status") != 400 && retData.optInt("status") != 4000001) {
                                        ++totalSuccCnt;
                                        if (msg.getListener() != null && !msg.isCanceled()) {
                                            // The sub-listener gets the batch's HTTP status and
                                            // headers, but its body is only this entry's data
                                            // object, with the length of that text.
                                            msg.getListener().onResponse(statusCode, headers, body.length(), body);
                                        }
                                        continue;
                                    }

                                    String errStatus = "errstatus = " + body;
                                    BatchHttpMessage.logError("onResponse", errStatus);

                                    BatchHttpFailReport report = new BatchHttpFailReport();
                                    report.reportUrlError(msg.getBaseUrl(), errStatus, retData.optInt("status"));

                                    if (!msg.isCanceled()) {
                                        BatchHttpMessage.requeueMessage(msg, false);
                                    }
                                    continue;
                                }

                                String errjson;
                                int errCode = -1;
                                // Each failed attempt spends one batch retry, and the message may
                                // be batched again only while the count stays at or above 0. For
                                // example, a count of 1 drops to 0 and canBatch is true; the next
                                // failure drops it to -1 and canBatch is false.
                                msg.setBatchRetry(msg.getBatchRetry() - 1);
                                boolean canBatch = msg.getBatchRetry() >= 0;

                                if (ret1 != null) {
                                    errCode = ret1.optInt("error_code");
                                    errjson = "errjson = " + errCode + " " + (ret1.optJSONObject("data") == null);
                                } else {
                                    // With no entry for this message, the log shows -1 for both
                                    // fields and the URL error is reported with code -1.
                                    errjson = "errjson = " + -1 + " " + -1;
                                }
                                BatchHttpMessage.logError("onResponse", errjson);

                                BatchHttpFailReport report = new BatchHttpFailReport();
                                report.reportUrlError(msg.getBaseUrl(), errjson, errCode);

                                if (!msg.isCanceled()) {
                                    BatchHttpMessage.requeueMessage(msg, canBatch);
                                }
                            }

                            // batchCnt counts the non-null messages and totalSuccCnt those passed
                            // to their listener (or skipped as canceled), so a reply with 3 of 4
                            // entries good reports 4 and 3.
                            BatchHttpReport.reportBatch(true, batchCnt, totalSuccCnt, BatchHttpMessage.this.reportType);
                        }

                        // Returning here keeps a reply that carried content from also being
                        // treated as a JSON error.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached when the body is not valid JSON or lacks data.content. failureCase
                // always contains "json err" here, so the report code becomes 1321 and
                // logJsonError dumps the signed parameters.
                BatchCheckMgr.recordBatchResult(false);
                BatchHttpMessage.noOp();

                failureCase = "json err:" + body;
                StringBuilder msgInvalid = new StringBuilder();
                msgInvalid.append("responseCode = ").append(statusCode).append(" ");
                msgInvalid.append("content = ").append(failureCase).append(" ");
                msgInvalid.append(BatchHttpMessage.this.msgList == null ? -1 : BatchHttpMessage.this.msgList.size()).toString();
                BatchHttpMessage.logError("addBatchMessageBack", msgInvalid.toString());
                BatchHttpReport.reportBatch(false, 0, 0, BatchHttpMessage.this.reportType);
                int invalidStatusCode = statusCode;
                if (failureCase.contains("json err")) {
                    invalidStatusCode = 1321;
                    BatchHttpMessage.this.logJsonError(failureCase);
                }

                BatchHttpFailReport report = new BatchHttpFailReport();
                report.reportError("addBatchMessageBack:" + msgInvalid.toString(), invalidStatusCode);
                BatchHttpMessage.this.notifyAllFailed();
            }

            @Override
            public final void onError(Exception e) {
                if (BatchHttpMessage.this.debugLogging) {
                    new StringBuilder("BaseSessionHttpMsg2.onError ").append(this.toString())
                            .append(", ").append(e.toString());
                }
                StringBuilder msgInvalid = new StringBuilder();
                msgInvalid.append("index = ").append(1).append(" ");
                msgInvalid.append(BatchHttpMessage.this.msgList == null ? -1 : BatchHttpMessage.this.msgList.size()).toString();
                BatchHttpMessage.logError("addBatchMessageBack", msgInvalid.toString());
                BatchHttpReport.reportBatch(false, 0, 0, BatchHttpMessage.this.reportType);

                BatchHttpFailReport report = new BatchHttpFailReport();
                report.reportError("addBatchMessageBack:" + msgInvalid.toString(), 1 + 100);

                BatchHttpMessage.this.notifyAllFailed();
                if (e instanceof RespErrCodeException) {
                    BatchCheckMgr.markResponseCode(((RespErrCodeException) e).code);
                }

            }

            @Override
            public final void onFailure(Exception e) {
                StringBuilder msgInvalid = new StringBuilder();
                msgInvalid.append("index = ").append(2).append(" ");
                msgInvalid.append(BatchHttpMessage.this.msgList == null ? -1 : BatchHttpMessage.this.msgList.size()).toString();
                BatchHttpMessage.logError("addBatchMessageBack", msgInvalid.toString());
                BatchHttpReport.reportBatch(false, 0, 0, BatchHttpMessage.this.reportType);

                BatchHttpFailReport report = new BatchHttpFailReport();
                report.reportError("addBatchMessageBack:" + msgInvalid.toString(), 2 + 100);

                BatchHttpMessage.this.notifyAllFailed();
            }

            @Override
            public final void onPrepareError(Exception e) {
                StringBuilder msgInvalid = new StringBuilder();
                msgInvalid.append("index = ").append(3).append(" ");
                msgInvalid.append(BatchHttpMessage.this.msgList == null ? -1 : BatchHttpMessage.this.msgList.size()).toString();
                BatchHttpMessage.logError("addBatchMessageBack", msgInvalid.toString());
                BatchHttpReport.reportBatch(false, 0, 0, BatchHttpMessage.this.reportType);

                BatchHttpFailReport report = new BatchHttpFailReport();
                report.reportError("addBatchMessageBack:" + msgInvalid.toString(), 3 + 100);

                BatchHttpMessage.this.notifyAllFailed();
            }

            @Override
            public final void onRequestStart() {
                if (BatchHttpMessage.this.debugLogging) {
                    BatchHttpMessage.this.logDebug(BatchHttpMessage.this.getBaseUrl() + " requestStart.interval: "
                            + ((System.currentTimeMillis() - BatchHttpMessage.this.startTime) / 1000.0) + "s");
                }
            }

            @Override
            public final void onAfterSend() {
                if (BatchHttpMessage.this.debugLogging) {
                    BatchHttpMessage.this.logDebug(BatchHttpMessage.this.getBaseUrl() + " afterSend.interval: "
                            + ((System.currentTimeMillis() - BatchHttpMessage.this.startTime) / 1000.0) + "s");
                }

            }

            @Override
            public final void onAfterConnect() {
                if (BatchHttpMessage.this.debugLogging) {
                    BatchHttpMessage.this.logDebug(BatchHttpMessage.this.getBaseUrl() + " afterConnect.interval: "
                            + ((System.currentTimeMillis() - BatchHttpMessage.this.startTime) / 1000.0) + "s");
                }
            }

            @Override
            public final void onFinish() {
                super.onFinish();
                Iterator iterator = BatchHttpMessage.this.msgList.iterator();

                while (iterator.hasNext()) {
                    SessionManager.BaseSessionHttpMsg2 msg = (SessionManager.BaseSessionHttpMsg2) iterator.next();
                    if (msg != null) {
                        HttpMsg.HttpMsgListener listener = msg.getListener();
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }
                }

            }

            @Override
            public final void onPrepare() {
            }

            @Override
            public final void onBeforeConnect() {
            }

            @Override
            public final void onConnected() {
            }

            @Override
            public final void onBeforeSend() {
            }

            @Override
            public final void onRequestSent() {
            }

            @Override
            public final void onReceive() {
            }
        });
        // Flags every message as part of a batch; requeueMessage clears the flag before resending
        // a message alone.
        Iterator iterator = this.msgList.iterator();

        while(iterator.hasNext()) {
            SessionManager.BaseSessionHttpMsg2 msg = (SessionManager.BaseSessionHttpMsg2)iterator.next();
            msg.setBatch(true);
        }

    }

    static void noOp() {
    }

    protected final void logDebug(String to) {
        String tag = "tag=" + this.hashCode() + ", ";
        (new StringBuilder()).append(tag).append(to);
    }

    @Override
    public String getBaseUrl() {
        return ServerAddressUtils.getApiBaseUrl() + "/batch/call";
    }

    @Override
    public boolean beforeRequestStart() throws Exception {
        this.startTime = System.currentTimeMillis();
        if (this.debugLogging) {
            this.logDebug("build " + this.getBaseUrl() + " at " + this.getClass().getSimpleName());
        }

        try {
            String baseUrl = this.getBaseUrl();
            if (TextUtils.isEmpty(baseUrl)) {
                throw new NullPointerException("bad getBaseUrl");
            }
            // An empty or null list is rejected by throwing, which the catch below logs and
            // rethrows.
            if (this.msgList == null || this.msgList.size() <= 0) {
                throw new NullPointerException("empty msgList");
            }
            // The common session params go out as headers; the body carries only the session id,
            // uniqid, the batch array and the signature.
            addHeaders(SessionManager.getInstance().buildCommonParams());
            if (this.usePost) {
                this.setMethod(HttpMsg.Method.POST);
                ISessionCallback session = SessionManager.getInstance().callback;
                String sessionID = session == null ? "" : session.getSessionId();
                // uniqid is the MD5 of the Android id, this batch's id and startTime, so each
                // build of the same batch yields a new value.
                String baseTextParam = sessionID + "&uniqid=" + MD5Util.encryptString(AppEnvUtils
                        .getAndroidId(ApplicationDelegate.getContext()) + this.getId() + this.startTime);
                JSONArray array = new JSONArray();

                for (SessionManager.BaseSessionHttpMsg2 msg : this.msgList) {
                    if (msg == null) {
                        continue;
                    }
                    JSONObject entry = new JSONObject();
                    // Each sub-message's own beforeRequestStart runs here to prepare its params.
                    // Only POST or GET messages contribute params; any other message still gets an
                    // item, with an empty body.
                    if (msg.beforeRequestStart() && (msg.getMethod() == HttpMsg.Method.POST || msg.getMethod() == HttpMsg.Method.GET)) {
                        Map<String, String> item = new HashMap<String, String>();
                        Map<String, String> getParams = msg.getGetTextParamPub();
                        if (getParams != null) {
                            item.putAll(getParams);
                        }
                        // The parsed POST params are added after the GET params, so a key present
                        // in both takes the POST value.
                        item.putAll(SignatureGen.parseParams(msg.getPostTextParamPub()));

                        if (item.size() > 0) {
                            for (Map.Entry<String, String> tmp : item.entrySet()) {
                                if (tmp != null) {
                                    entry.put((String) tmp.getKey(), tmp.getValue());
                                }
                            }
                        }
                    }

                    JSONObject requestItem = new JSONObject();
                    // The rid written here is the key the response listener looks up for this
                    // message.
                    requestItem.put("rid", "a" + msg.getId());
                    requestItem.put("api", msg.getBaseUrl());
                    // Every item goes out with timeout 0 and with auto_pub and auto_auth set to 1.
                    requestItem.put("timeout", 0);
                    requestItem.put("body", entry);
                    requestItem.put("auto_pub", 1);
                    requestItem.put("auto_auth", 1);
                    array.put(requestItem);
                }

                String textParam = baseTextParam + "&p=" + array.toString();
                UrlGetBuilder builder = new UrlGetBuilder(baseUrl, true);
                if (this.signRequests) {
                    // The unsigned text is saved before "&sig=" is appended, for the JSON error
                    // log.
                    this.logTextParam = textParam;
                    HashMap params = SignatureGen.parseParams(textParam);
                    // The URL builder's params overwrite same-named text params before joining,
                    // and SIGN_KEY is appended before hashing.
                    params.putAll(builder.params);
                    textParam = textParam + "&sig=" + MD5Util.encryptString(UrlGetBuilder.joinParams(params) + UrlGetBuilder.SIGN_KEY);
                }
                if (this.debugLogging) {
                    (new StringBuilder()).append(" this = ").append(this);
                    (new StringBuilder()).append(" textParam == ").append(textParam)
                            .append(" \r\n ").append("getBaseUrl() == ")
                            .append(this.getBaseUrl());
                }
                this.setReqTextData(textParam);
                this.setUrl(builder.toString());
                return true;
            }

            // Non-POST path: the URL is still set, but the method then always throws, so a batch
            // built with usePost false fails before sending.
            this.setMethod(HttpMsg.Method.GET);
            UrlGetBuilder builder = new UrlGetBuilder(baseUrl, true);
            if (this.signRequests) {
                builder.sign();
            }

            this.setUrl(builder.toString());
            throw new NullPointerException("暂时不支持get请求");
        } catch (Exception e) {
            // Logged with the key "beforeRequestStart" and rethrown unchanged to the caller.
            logError("beforeRequestStart", "paramerr " + e.toString());
            throw e;
        }
    }

    /**
     * Prefixes the key with "BatchHttpMessage::" so batch log entries share one tag family.
     */
    private static void logError(String key, String msg) {
        KewlLiveLogger.log("BatchHttpMessage::" + key, msg);
    }

    /**
     * Logs the user id, the failing content, the saved text param, each merged param and the
     * signature recomputed the same way beforeRequestStart signs. Any exception is swallowed so
     * the logging cannot break the failure handling that calls it.
     */
    private void logJsonError(String encryptStr) {
        try {
            String uid = AccountManager.getInstance().getUserId();
            KewlLiveLogger.log("Batch json error", "uid: " + uid);

            KewlLiveLogger.log("Batch json error", "context: " + encryptStr);
            KewlLiveLogger.log("Batch json error", "mTextParmForLog: " + logTextParam);

            UrlGetBuilder builder = new UrlGetBuilder(getBaseUrl(), true);
            HashMap params = SignatureGen.parseParams(logTextParam);
            params.putAll(builder.params);

            for (Map.Entry tmp : (Set<Map.Entry>) params.entrySet()) {
                KewlLiveLogger.log("Batch json error", "key:" + (String) tmp.getKey() + " value:" + (String) tmp.getValue());
            }

            KewlLiveLogger.log("Batch json error", "sign: " + MD5Util.encryptString(UrlGetBuilder.joinParams(params) + UrlGetBuilder.SIGN_KEY));

        } catch (Exception e) {
        }
    }

    /**
     * Resends each non-null, non-canceled message on its own with canBatch false, so a failed
     * batch never puts its messages back into a batch.
     */
    private void notifyAllFailed() {
        if (this.msgList != null && this.msgList.size() > 0) {
            Iterator iterator = this.msgList.iterator();

            while(iterator.hasNext()) {
                SessionManager.BaseSessionHttpMsg2 msg = (SessionManager.BaseSessionHttpMsg2)iterator.next();
                if (msg != null && !msg.isCanceled()) {
                    requeueMessage(msg, false);
                }
            }
        }

    }

    /**
     * Clears the batch flag, records whether the message may be batched again, and submits it to
     * HttpManager as an independent request.
     */
    private static void requeueMessage(SessionManager.BaseSessionHttpMsg2 msg, boolean canBatch) {
        if (msg != null) {
            msg.setCanBatch(canBatch);
            msg.setBatch(false);
            HttpManager.getInstance();
            HttpManager.send(msg);
            logError("addMessageBack", "canBatch = " + canBatch + " url = " + msg.getBaseUrl() + " ReqTextData = " + msg.getReqTextData());
        }
    }

    @Override
    public void setCanceled(boolean isCanceled, @NonNull String tag) {
        if (this.msgList != null && this.msgList.size() > 0) {
            Iterator iterator = this.msgList.iterator();

            while(iterator.hasNext()) {
                SessionManager.BaseSessionHttpMsg2 msg = (SessionManager.BaseSessionHttpMsg2)iterator.next();
                if (msg != null && msg.matchTag(tag)) {
                    msg.setCanceled(isCanceled);
                }
            }
        }

    }

    @Override
    public void setCanceled(boolean isCanceled, int msgId) {
        if (this.msgList != null && this.msgList.size() > 0) {
            Iterator iterator = this.msgList.iterator();

            while(iterator.hasNext()) {
                SessionManager.BaseSessionHttpMsg2 msg = (SessionManager.BaseSessionHttpMsg2)iterator.next();
                if (msg != null && msg.matchMsgId(msgId)) {
                    msg.setCanceled(isCanceled);
                }
            }
        }

    }

    @Override
    public boolean matchTag(@NonNull String tag) {
        if (this.msgList != null && this.msgList.size() > 0) {
            Iterator iterator = this.msgList.iterator();

            while(iterator.hasNext()) {
                SessionManager.BaseSessionHttpMsg2 msg = (SessionManager.BaseSessionHttpMsg2)iterator.next();
                if (msg != null && msg.matchTag(tag)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean matchMsgId(int msgId) {
        if (this.msgList != null && this.msgList.size() > 0) {
            Iterator iterator = this.msgList.iterator();

            while(iterator.hasNext()) {
                SessionManager.BaseSessionHttpMsg2 msg = (SessionManager.BaseSessionHttpMsg2)iterator.next();
                if (msg != null && msg.matchMsgId(msgId)) {
                    return true;
                }
            }
        }

        return false;
    }

    protected final void setPayload(Object obj) {
        this.payload = obj;
    }

    /**
     * Selects the type passed to every BatchHttpReport.reportBatch call made by the listener.
     */
    public final void setReportType(int type) {
        this.reportType = type;
    }
}
