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
        if (CMIMUploaderHelper.uploadZipFile(zipPath, new CMIMBaseHelperClosure6(this, System.currentTimeMillis(), reportUrl)) != 0) {
            onLogUploadFinished();
        }
    }

    final synchronized void onLogUploadFinished() {
        logUploading = false;
    }
}
