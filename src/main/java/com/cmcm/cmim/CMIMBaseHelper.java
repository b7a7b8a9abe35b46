package com.cmcm.cmim;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;

import com.cmcm.cmhttp.CMHttpRequest;
import com.cmcm.cmhttp.CMHttpResponse;
import com.cmcm.cmim.uploader.CMIMUploaderHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import com.cmcm.cmhttp.CMHttpClient;
import com.cmcm.cmhttp.CMHttpHelper;
import com.cmcm.cmim.uploader.CMIMUploadListener;
import com.cmcm.cmim.uploader.CMIMUploaderContext;

/**
 * App, device and storage facts the IM SDK layer needs (ids, version, signature, network type,
 * its directories), plus the log upload that a type-40/100 message asks for.
 */
public final class CMIMBaseHelper {

    /**
     * Receives the outcome of each IM HTTP request for reporting.
     */
    public interface CMIMStatListener {
        void onCMIMRequest(String url, boolean succeeded, long delay, long startTime, long finishTime,
                           int errorCode, String message, String detail);
    }

    private static final CMIMBaseHelper instance = new CMIMBaseHelper();

    public static CMIMBaseHelper getInstance() {
        return instance;
    }

    public WeakReference<Application> applicationRef = new WeakReference<Application>(null);
    public final AtomicInteger requestSeq = new AtomicInteger(0);
    public int configRetryCount = 0;
    private boolean logUploading = false;

    /**
     * Passes request outcomes on as one report line through CMIMBridger.
     */
    public final CMIMStatListener statListenerProxy = new CMIMStatListener() {
        @Override
        public void onCMIMRequest(String url, boolean succeeded, long delay, long startTime, long finishTime,
                                  int errorCode, String message, String detail) {
            JSONObject json = new JSONObject();
            try {
                json.put("url", String.valueOf(url));
                json.put("ok", String.valueOf(succeeded));
                json.put("delay", String.valueOf(delay));
                json.put("begin", String.valueOf(startTime));
                json.put("end", String.valueOf(finishTime));
                json.put("ecode", String.valueOf(errorCode));
                json.put("msg", String.valueOf(message));
                json.put("detail", String.valueOf(detail));
            } catch (JSONException e) {
                return;
            }
            CMIMBridger.reportMessageState(json.toString());
        }
    };

    private CMIMBaseHelper() {
    }

    public Application getApplication() {
        return applicationRef == null ? null : applicationRef.get();
    }

    /** The app's package name. */
    public String getAppId() {
        Application app = getApplication();
        return app == null ? null : app.getPackageName();
    }

    private PackageInfo getPackageInfo(int flags) {
        Application app = getApplication();
        if (app == null) {
            return null;
        }
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppVersion() {
        PackageInfo info = getPackageInfo(0);
        return info == null ? null : info.versionName;
    }

    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo(0);
        return info == null ? 0 : info.versionCode;
    }

    /** MD5 of the first signing certificate, as lower-case hex; empty when unknown. */
    public String getAppSign() {
        PackageInfo info = getPackageInfo(PackageManager.GET_SIGNATURES);
        if (info == null || info.signatures == null || info.signatures.length == 0) {
            return "";
        }
        Signature signature = info.signatures[0];
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceId() {
        Application app = getApplication();
        return app == null ? null : Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getNetworkType() {
        CMIMNetworkHelper.CMIMNetworkInfo info = CMIMNetworkHelper.getNetworkInfo(false);
        return info == null ? 0 : info.type;
    }

    /** Each call gives the next request number of this process. */
    public static int getRequestId(String url) {
        return instance.requestSeq.incrementAndGet();
    }

    /** The IM server address of the current SDK config. */
    public static String getServerAppId() {
        CMIMConfig config = CMIMSDK.getInstance().getConfig();
        return config == null ? null : config.serverAddr;
    }

    /** Parameters sent with every request of the SDK layer. */
    public Map<String, String> getCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", String.valueOf(getAppId()));
        params.put("appVer", String.valueOf(getAppVersion()));
        params.put("appVerCode", String.valueOf(getAppVersionCode()));
        params.put("did", String.valueOf(CMIMSDK.getInstance().getInstanceId()));
        params.put("uid", String.valueOf(CMIMSDK.getInstance().getUserId()));
        params.put("net", String.valueOf(getNetworkType()));
        params.put("os", "android");
        return params;
    }

    // ---- directories ----

    public String getCacheDir() {
        Application app = getApplication();
        return app == null ? null : app.getCacheDir().getAbsolutePath();
    }

    /** files/cmim of the app, made on demand. */
    public String getSdkDir() {
        Application app = getApplication();
        if (app == null) {
            return null;
        }
        File dir = new File(app.getFilesDir(), "cmim");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getSdkSubDir(String name) {
        String sdkDir = getSdkDir();
        if (sdkDir == null) {
            return null;
        }
        File dir = new File(sdkDir, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    public String getLogDir() {
        return getSdkSubDir("log");
    }

    public String getDbDir() {
        return getSdkSubDir("db");
    }

    /** Deletes everything under the directory, keeping the directory itself. */
    public static void clearDirectory(String path) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDirectory(child.getAbsolutePath());
            }
            child.delete();
        }
    }

    // ---- server config query results ----

    final void applyServerConfig() {
        configRetryCount = 0;
        CMIMCore.applyCMIMServerConfig();
    }

    final void onConfigQueryFinished() {
        CMIMCore.writeLogContent(true, "CMIM_QUERY_CONFIG_FINISHED RETRY(" + configRetryCount + ")");
    }

    static String getErrorMessage(CMHttpRequest request, CMHttpResponse response) {
        return response.errorMessage != null ? response.errorMessage : response.responseMessage;
    }

    // ---- log upload ----

    /**
     * Zips the SDK log directory and the given extra directories and files (local path to path in
     * the zip) and uploads the zip; the "rpurl" parameter, when present, gets the result.
     * Only one upload runs at a time.
     */
    public void uploadLogs(Map<String, String> params, Map<String, String> dirs, Map<String, String> files) {
        synchronized (this) {
            if (logUploading) {
                return;
            }
            logUploading = true;
        }
        String logDir = getLogDir();
        String zipPath = getSdkSubDir("upload") + "/" + System.currentTimeMillis() + ".zip";
        CMZFile zip = new CMZFile();
        if (logDir == null || zip.open(zipPath) != 0) {
            onLogUploadFinished();
            return;
        }
        zip.addDirectoryToZip(logDir, "", "/cmim_log/", 4);
        if (dirs != null) {
            for (Map.Entry<String, String> entry : dirs.entrySet()) {
                zip.addDirectoryToZip(entry.getKey(), "", entry.getValue(), 4);
            }
        }
        if (files != null) {
            for (Map.Entry<String, String> entry : files.entrySet()) {
                zip.addFileToZip(entry.getKey(), entry.getValue());
            }
        }
        zip.close();
        String reportUrl = params == null ? null : params.get("rpurl");
        if (CMIMUploaderHelper.uploadZipFile(zipPath, new LogUploadListener(this, System.currentTimeMillis(), reportUrl)) != 0) {
            onLogUploadFinished();
        }
    }

    final synchronized void onLogUploadFinished() {
        logUploading = false;
    }

    /**
     * Handles the config query response. Each failure path logs, increments configRetryCount and calls
     * onConfigQueryFinished under the helper lock.
     */
    static final class ConfigQueryListener implements CMHttpClient.CMHttpEventListener
    {

        @Override
        public final void onCMHttpEventFailed(CMHttpRequest cmhttprequest, CMHttpResponse cmhttpresponse)
        {
            if(cmhttprequest != null && cmhttpresponse != null && cmhttprequest.url != null)
            {
                helper.statListenerProxy.onCMIMRequest(cmhttprequest.url.toString(), false, cmhttpresponse.finishTime - cmhttprequest.startTime, cmhttprequest.startTime, cmhttpresponse.finishTime, cmhttpresponse.errorCode, CMIMBaseHelper.getErrorMessage(cmhttprequest, cmhttpresponse), cmhttprequest.monitorData.toString());
            }
            // With no response, -100 stands in for the error code and message.end gets false.
            if(cmhttpresponse != null)
            {
                writeConfigFailureLog(cmhttpresponse.errorCode, -100, (new StringBuilder("HTTP_ERROR ")).append(cmhttpresponse.responseMessage).toString());
                message.end(cmhttpresponse.errorCode, 0, -100, true);
            } else
            {
                writeConfigFailureLog(-100, -101, "HTTP_ERROR");
                message.end(-100, 0, -100, false);
            }
        }

        @Override
        public final void onCMHttpEventSuccessed(CMHttpRequest cmhttprequest, CMHttpResponse cmhttpresponse)
        {
            try
            {
                if(cmhttprequest != null && cmhttpresponse != null && cmhttprequest.url != null)
                    helper.statListenerProxy.onCMIMRequest(cmhttprequest.url.toString(), true, cmhttpresponse.finishTime - cmhttprequest.startTime, cmhttprequest.startTime, cmhttpresponse.finishTime, cmhttpresponse.errorCode, cmhttpresponse.responseMessage, null);
                JSONObject jsonobject;
                int status;
                String s = cmhttpresponse.getContent();
                if(s != null && !s.isEmpty())
                {
                    JSONObject jsonobject1 = new JSONObject(s);
                    jsonobject = jsonobject1.optJSONObject("data");
                    status = jsonobject1.optInt("status", 0);
                } else
                {
                    jsonobject = null;
                    status = 0;
                }
                // Also reached when the body is empty, which is logged with status 0.
                if(jsonobject == null)
                {
                    writeConfigFailureLog(cmhttpresponse.errorCode, status, "DATA_ERROR");
                    return;
                }
                String s1 = jsonobject.toString();
                if(s1 != null && !s1.isEmpty())
                {
                    // 10001: the token has expired
                    if(10001 == status)
                    {
                        CMIMBridger.CMIMModuleEventListener eventListener = CMIMBridger.mEventListener;
                        if(eventListener != null)
                            eventListener.onCMIMTokenExpired(appId, appKey, "QUERY_CMIM_CONFIG");
                        CMIMCore.clearCache(true, true, true, true);
                        CMIMCore.disconnect(false);
                        writeConfigFailureLog(0, 10001, "CMIM_QUERY_CONFIG_TOKEN_EXPIRED");
                        return;
                    }
                    if(200 != status)
                    {
                        writeConfigFailureLog(cmhttpresponse.errorCode, status, "STATUS_ERROR");
                        return;
                    }
                    CMIMCore.writeLogContent(true, "CMIM_QUERY_CONFIG_SUCCESSED");
                    // The server config is stored before message.end and before the locked follow-up
                    // calls. Only this success path calls applyServerConfig.
                    CMIMCore.setCMIMServerConfig(s1);
                    message.end(cmhttpresponse.errorCode, status, 0, true);
                    synchronized(helper)
                    {
                        helper.applyServerConfig();
                        helper.onConfigQueryFinished();
                        return;
                    }
                }
                writeConfigFailureLog(cmhttpresponse.errorCode, status, "JSON_DATA_ERROR");
                return;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            catch(Throwable e)
            {
                e.printStackTrace();
            }
            // Any parse or runtime error ends here with code -10. message.end is not called, and a
            // null response would throw again here.
            writeConfigFailureLog(cmhttpresponse.errorCode, -10, "EXCEPTION");
        }

        private void writeConfigFailureLog(int i, int j, String s)
        {
            CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_QUERY_CONFIG_FAILED(")).append(i).append("/").append(j).append(") ").append(s).toString());
            synchronized(helper)
            {
                helper.configRetryCount++;
                helper.onConfigQueryFinished();
                return;
            }
        }

        final CMIMBaseHelper helper;
        final CMIMBridger.CMIMReportMessageState message;
        final String appId;
        final String appKey;

        ConfigQueryListener(CMIMBaseHelper cmimbasehelper, CMIMBridger.CMIMReportMessageState cmimreportmessagestate, String s, String s1)
        {
            helper = cmimbasehelper;
            message = cmimreportmessagestate;
            appId = s;
            appKey = s1;
        }
    }

    /**
     * Upload listener: after the file upload it logs the outcome and, when a report URL is set, posts
     * the result to it.
     */
    static final class LogUploadListener
        implements CMIMUploadListener
    {

        @Override
        public final void onCMIMUploadSuccessed(CMIMUploaderContext cmimuploadercontext)
        {
            // Called first on both success and failure, before anything else.
            helper.onLogUploadFinished();
            boolean flag = false;
            String downloadUrl = null;
            if(cmimuploadercontext != null && !cmimuploadercontext.invalid())
            {
                if(cmimuploadercontext.tokenModel != null && cmimuploadercontext.tokenModel.data != null)
                    downloadUrl = cmimuploadercontext.tokenModel.data.fdl;
                // A completed upload counts as success only when the token carries a non-empty
                // download URL; ecode is then 0, otherwise -1.
                if(downloadUrl != null
                && !downloadUrl.isEmpty())
                    flag = true;
            }
            long l = System.currentTimeMillis() - startTime;
            CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_UPLOAD_TO_S3_RESPONSE(")).append(flag).append(") ULDELAY(").append(l).append(") RPURL(").append(reportUrl).append(") DLURL(").append(downloadUrl).append(")").toString());
            CMIMBaseHelper cmimbasehelper = helper;
            int i;
            String s;
            Map map;
            if(flag)
                i = 0;
            else
                i = -1;
            s = reportUrl;
            if(s != null && !s.isEmpty())
            {
                // rcode is always sent as "200", whatever the upload outcome.
                map = cmimbasehelper.getCommonParams();
                map.put("ecode", String.valueOf(i));
                map.put("rcode", "200");
                map.put("dlUrl", String.valueOf(downloadUrl));
                map.put("ulDelay", String.valueOf(l));
                final String dlUrl = downloadUrl;
                // The post result is built into the log line, so the post starts while this line is
                // being assembled; its own callbacks log later.
                CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_REPORTING(")).append(CMHttpHelper.post(s, map, new CMHttpClient.CMHttpEventListener() {

                    @Override
                    public final void onCMHttpEventFailed(CMHttpRequest cmhttprequest, CMHttpResponse cmhttpresponse)
                    {
                        int ecode = cmhttpresponse != null ? cmhttpresponse.errorCode : 0;
                        int rcode = cmhttpresponse != null ? cmhttpresponse.responseCode : 0;
                        String rmsg = cmhttpresponse != null ? cmhttpresponse.errorMessage : "";
                        CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_REPORT_FAILED ECODE(")).append(ecode).append(") RCODE(").append(rcode).append(") ULDELAY(").append(l).append(") RPURL(").append(s).append(") DLURL(").append(dlUrl).append(") RMSG(").append(rmsg).append(")").toString());
                    }

                    @Override
                    public final void onCMHttpEventSuccessed(CMHttpRequest cmhttprequest, CMHttpResponse cmhttpresponse)
                    {
                        int ecode = cmhttpresponse != null ? cmhttpresponse.errorCode : 0;
                        int rcode = cmhttpresponse != null ? cmhttpresponse.responseCode : 0;
                        CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_REPORT_RESPONSE ECODE(")).append(ecode).append(") RCODE(").append(rcode).append(") ULDELAY(").append(l).append(") RPURL(").append(s).append(") DLURL(").append(dlUrl).append(")").toString());
                    }
                })).append(") ECODE(").append(i).append(") RCODE(200) ULDELAY(").append(l).append(") RPURL(").append(s).append(") DLURL(").append(downloadUrl).append(")").toString());
            }
        }

        @Override
        public final void onCMIMUploadFailed(CMIMUploaderContext cmimuploadercontext, int i, String s, int j, String s1)
        {
            helper.onLogUploadFinished();
            long l = System.currentTimeMillis() - startTime;
            // No report is posted after a failed upload; it is only logged.
            CMIMCore.writeLogContent(true, (new StringBuilder("CMIM_USER_LOG_UPLOAD_TO_S3_FAILED ECODE(")).append(i).append(") RCODE(").append(j).append(") ULDELAY(").append(l).append(") EMSG(").append(s).append(") RMSG(").append(s1).append(") RPURL(").append(reportUrl).append(")").toString());
        }

        @Override
        public final void onCMIMUploadProgress(CMIMUploaderContext cmimuploadercontext)
        {
        }

        final CMIMBaseHelper helper;
        final String reportUrl;
        final long startTime;

        LogUploadListener(CMIMBaseHelper cmimbasehelper, long l, String s)
        {
            helper = cmimbasehelper;
            startTime = l;
            reportUrl = s;
        }
    }
}
