package com.cmcm.cmim;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.cmcm.cmhttp.CMHttpHelper;
import com.cmcm.cmim.uploader.CMIMUploaderHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide facade of the IM SDK. The expected order is init, then startWork, then login. A
 * successful init can never be repeated, because config stays set.
 */
public final class CMIMSDK {
    private static volatile CMIMSDK instance;

    // 0: not initialized, 1: initializing, 2: initialized
    private AtomicInteger initState = new AtomicInteger(0);
    public CMIMConfig config;
    public CMIMLogic logic = new CMIMLogic();
    public Thread workThread;
    // 0: not working, 1: running, 2: stopping
    public AtomicInteger workState = new AtomicInteger(0);
    private boolean netConnected;
    private AtomicBoolean loggedIn = new AtomicBoolean(false);
    private int pendingNetChange;
    private long lastCheckTime;
    private int connectTimeout = 10000;
    private int readTimeout = 10000;

    private int netType = 0;

    /**
     * Constructor
     */
    private CMIMSDK() {
    }

    /**
     * Get the shared instance
     *
     * @return CMIMSDK
     */
    public static CMIMSDK getInstance() {
        // Double-checked lazy creation. The field is volatile, so no thread sees a partly built
        // instance, and the second null check under the class lock keeps two threads from each
        // building an instance.
        if(null == instance){
            synchronized (CMIMSDK.class) {
                if(null == instance) {
                    instance = new CMIMSDK();
                }
            }
        }

        return instance;
    }

    /**
     * get Name of Current App
     *
     * @return String
     */
    public static String getAppName() {
        // Despite the method name, this returns the helper's app id. init treats an empty value as
        // failure code -4.
        CMIMBaseHelper helper = CMIMBaseHelper.getInstance();
        return helper.getAppId();
    }

    /**
     * get Version of Current App
     *
     * @return String
     */
    public static String getAppVersion() {
        // Despite the method name, this returns the helper's app key. init rejects an empty value
        // with -5.
        CMIMBaseHelper helper = CMIMBaseHelper.getInstance();
        return helper.getAppSign();
    }

    /**
     * Set Log State(Enable Or Disable)
     *
     * @param enable whether to enable write LOG or not
     */
    public final void setLogEnabled(boolean enable) {
        // Does nothing before init, because there is no config to hold the flag yet.
        if (null != this.config) {
            this.config.logEnabled = enable;
            CMIMCore.setLogState(enable);
        }
    }

    /**
     * Get Private-Communications Enable State(Enable Or Disable)
     *
     * @return whether private-communications are enabled or not
     */
    public final boolean isPrivateEnabled() {
        if (null != this.config) {
            return this.config.privateEnabled;
        }

        return false;
    }

    /**
     * Set private-communications State(Enable Or Disable)
     *
     * @param enable whether to enable private-communications or not
     */
    public final void setPrivateEnabled(boolean enable) {
        if (null != this.config) {
            this.config.privateEnabled = enable;

            // The state change is always logged, and logging is then set back to what logEnabled
            // says.
            CMIMCore.writeLogContent(true, "CMIM_PRIVATE_ENABLE_STATE_CHANGED(" + enable + ")");
            CMIMCore.setLogState(this.config.logEnabled);
        }
    }

    /**
     * Get Group-Communications Enable State(Enable Or Disable)
     *
     * @return whether to enable group-communications or not
     */
    public final boolean isGroupEnabled() {
        if (null != this.config) {
            return this.config.groupEnabled;
        }

        return false;
    }

    /**
     * Set group-communications State(Enable Or Disable)
     *
     * @param enable whether to enable group-communications or not
     */
    public final void setGroupEnabled(boolean enable) {
        if (null != this.config) {
            this.config.groupEnabled = enable;

            // The same as for private mode: the change is logged, and logging is then set back to
            // what logEnabled says.
            CMIMCore.writeLogContent(true, "CMIM_GROUP_ENABLE_STATE_CHANGED(" + enable + ")");
            CMIMCore.setLogState(this.config.logEnabled);
        }
    }

    /**
     * Get the Application of the current App
     *
     * @return Application
     */
    public static Application getApplication() {
        CMIMBaseHelper helper = CMIMBaseHelper.getInstance();
        return helper.getApplication();
    }

    /**
     * get a copy of the CMIMConfig
     *
     * @return CMIMConfig
     */
    public final CMIMConfig getConfig() {
        // Returns a copy, so callers cannot change the live config; null before init.
        CMIMConfig ret = null;
        if (null != this.config) {
            ret = this.config.copy();
        }

        return ret;
    }

    /**
     * get User Id Of Current Device
     *
     * @return String
     */
    public final String getUserId() {
        String ret = null;
        if (null != this.config) {
            // Set by login and cleared back to null by logout.
            ret = this.config.uid;
        }

        return ret;
    }

    /**
     * Get Instance Id For Current device
     *
     * @return String
     */
    public final String getInstanceId() {
        String ret = null;
        if (null != this.config) {
            // Built by init as appId + "_" + aid. For example, app "demo" with aid "42" gives
            // "demo_42".
            ret = this.config.did;
        }

        return ret;
    }

    /**
     * get LogDirectory of current App
     *
     * @return String
     */
    public static String getDataDir() {
        CMIMBaseHelper helper = CMIMBaseHelper.getInstance();
        return helper.getLogDir();
    }

    /**
     * get SdkDataDirectory of current App
     *
     * @return String
     */
    public static String getSdkDataDir() {
        CMIMBaseHelper helper = CMIMBaseHelper.getInstance();
        return helper.getDbDir();
    }

    /**
     * Build A absolute path of A file for writing to specified LOG type
     *
     * @param isUpload true is for uploading, false is for local writing
     * @param logType  log-type
     * @param fileExt  file extension, Example: txt
     * @return the absolute file path, or null on failure
     */
    public static String buildLogFilePath(boolean isUpload, int logType, String fileExt) {
        // Returns <sdkDir>/<remote|local>/<folder for
        // logType>/<yyyyMMdd>/<millis>.<0-9999>.<seq>.<ext>. For example, a local log of type 3 on
        // 5 March gives ".../local/<name3>/20240305/...". The year used there is only an example.
        String dailyFolder;

        CMIMBaseHelper helper = CMIMBaseHelper.getInstance();

        // valid log types are 1 ~ 6
        if (logType <= 0) {
            return null;
        }

        if (logType >= 7) {
            return null;
        }

        String baseDir = helper.getSdkDir();
        if (null != baseDir && !baseDir.isEmpty()) {
            Calendar today = Calendar.getInstance();
            int nYear = today.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so 1 is added. January becomes 1, which is written as
            // "01".
            int nMonth = today.get(Calendar.MONTH) + 1;
            int nDay = today.get(Calendar.DATE);

            StringBuilder buff = new StringBuilder();
            buff.append(String.valueOf(nYear));
            if (nMonth < 10) {
                buff.append('0');
            }
            buff.append(String.valueOf(nMonth));
            if (nDay < 10) {
                buff.append('0');
            }
            buff.append(String.valueOf(nDay));

            dailyFolder = buff.toString();

            String logfolder = CMIMConfig.MEDIA_PATHS[logType];

            StringBuilder buff2 = new StringBuilder();
            buff2.append(String.valueOf(isUpload ? "remote" : "local"));
            buff2.append("/");
            buff2.append(logfolder);
            buff2.append("/");
            buff2.append(dailyFolder);

            String targetFolder = buff2.toString();

            // The millisecond time, a random number and the shared request sequence are combined
            // so that files created in the same millisecond get different names.
            int baseRandom = (int) (Math.random() * 10000);
            String fileName = System.currentTimeMillis() + "." +
                    baseRandom + "." +
                    helper.requestSeq.incrementAndGet() + "." + fileExt;

            String subfix = helper.getSdkDir() + "/" + targetFolder;
            File targetFileObject = new File(subfix);

            // A plain file sitting at the folder path would make mkdirs fail, so it is deleted
            // first.
            if (targetFileObject.exists()) {
                if (!targetFileObject.isDirectory()) // it's an file, but not directory
                {
                    targetFileObject.delete();
                }
            }

            if (!targetFileObject.exists()) {
                boolean mkdirResult = targetFileObject.mkdirs();
                if (!mkdirResult) {
                    // don't write LOG, LOG writing will be failure when Log Directory Not Created.

                    return null;
                }
            }

            return subfix + "/" + fileName;
        } else {
            return null;
        }
    }

    public static void setModuleEventListener(CMIMBridger.CMIMModuleEventListener listener) {
        CMIMBridger.setEventListener(listener);
    }

    /**
     * set receive-message listener
     *
     * @param listener the receive-message listener for current App
     */
    public static void setReceiveMessageListener(CMIMBridger.CMIMReceiveMessageListener listener) {
        CMIMBridger.setGlobalReceiveMessageListener(listener);
    }

    /**
     * set upload-logs filter listener
     *
     * @param listener the upload-logs filter listener for current App
     */
    public static void setUploadLogFilterListener(CMIMBridger.CMIMUploadLogFilterListener listener) {
        CMIMBridger.setUploadLogFilterListener(listener);
    }

    /**
     * set report listener
     *
     * @param listener the report listener for current App
     */
    public static void setReportListener(CMIMBridger.CMIMReportListener listener) {
        CMIMBridger.setReportListener(listener);
    }

    /**
     * init SDK
     *
     * @param app    Application
     * @param config CMIMConfig
     * @return int
     */
    public final int init(Application app, final CMIMConfig config) {
        // Error codes: -1 no app, -2 incomplete config, -3 already initialized, -4 busy or empty
        // app id, -5 empty app key, -10 core init failed, -20 logic already configured. Note that
        // config is dereferenced without a null check.
        if (null == app) {
            return -1;
        }

        if (config.isIncomplete()) {
            return -2;
        }

        if (null != this.config) {
            // re-initialization is not allowed
            return -3;
        }

        // Moves the state from 0 to 1 so that only one caller runs init at a time. Every failure
        // path below sets it back to 0 so init can be retried.
        if (!this.initState.compareAndSet(0, 1)) {
            return -4;
        }

        CMIMBaseHelper helper = CMIMBaseHelper.getInstance();
        // Only a weak reference to the Application is held. Everything below reads the app id and
        // app key through this reference, so it has to be set first.
        helper.applicationRef = new WeakReference<>(app);
        String appName = helper.getAppId();
        if (null == appName || appName.isEmpty()) {
            this.initState.set(0);

            return -4;
        }

        String appVersion = helper.getAppSign();
        if (null == appVersion || appVersion.isEmpty()) {
            this.initState.set(0);

            return -5;
        }

        // Save Config File
        synchronized (this) {
            // The caller's config is copied, so later changes to the caller's object have no
            // effect here.
            this.config = config.copy();
            this.config.did = appName + "_" + this.config.aid;
        }

        CMHttpHelper.setApplication(app);

        // Set Cache Path
        String cachePath = helper.getSdkDir();
        CMIMCore.setCachePath(cachePath);

        // Set Log State
        CMIMCore.setLogState(config.logEnabled);

        // Initialize the core layer with the network service
        ConnectivityManager nm = (ConnectivityManager)app.getSystemService(Context.CONNECTIVITY_SERVICE);
        int innerRet = CMIMCore.initialize(app, nm);
        if (0 != innerRet) {
            // The SDK config is rolled back, but the cache path and log state set above stay
            // applied to the core layer.
            this.config = null;

            this.initState.set(0);

            return -10;
        }

        // Network-related initialization
        CMIMNetworkHelper.register(CMIMBaseHelper.getInstance().getApplication());

        // Pass device and app data into the core layer
        CMIMBaseHelper.getInstance();
        CMIMCore.updateDevData(2, this.config.did);
        CMIMCore.updateAppData(appName, appVersion, "" + helper.getAppVersionCode());

        // Hand the config to the logical module, which accepts it only once
        innerRet = -1;
        CMIMLogic logic = this.logic;
        CMIMConfig logicConfig = this.config;
        if (null != logicConfig && !logicConfig.isIncomplete()) {
            // The logic module takes a config only once. A config left on it from an earlier
            // attempt makes init fail with -20.
            if (null != logic.config) {
                innerRet = -2;
            } else {
                logic.config = logicConfig;
                innerRet = 0;
            }
        }
        if (0 != innerRet) {
            this.config = null;

            this.initState.set(0);

            return -20;
        }

        // The state becomes 2 only after every step above has succeeded.
        this.initState.set(2);

        return 0;
    }

    /**
     * start work of SDK
     *
     * @return Int
     */
    public final int startWork() {
        // The lock makes the null check on workThread and its creation one step, so two concurrent
        // calls cannot start two threads. A thread that remains after stopWork gives -3.
        synchronized (this) {
            if (null == this.config) {
                return -1;
            }

            if (null == this.logic) {
                return -2;
            }

            if (null != this.workThread) {
                return -3;
            }

            // start work-thread
            this.workThread = new Thread(this.workTask);
            this.workThread.setName("CMIM_WORK_THREAD");
            this.workThread.start();
        }

        // Start Message Analysis And Dispatching Thread
        if (this.config.dispatchEnabled) {
            CMIMMessageDispatcher dispatcher = CMIMMessageDispatcher.getInstance();
            dispatcher.startDispatch();
        }

        return 0;
    }

    private final Runnable workTask = new Runnable() {
        @Override
        public final void run() {
            // Only one work loop may run at a time
            if (!CMIMSDK.this.workState.compareAndSet(0, 1)) {
                return;
            }

            CMIMUploaderHelper.clearMediaCache();

            // Before working, check the network every 300 milliseconds for three seconds
            long startCheckTime = System.currentTimeMillis();
            long elapsedTime;

            // Warm-up phase of about three seconds. runNetworkCheck runs a full check at most
            // every 300 ms and returns cached results in between.
            do {
                CMIMSDK.this.runNetworkCheck(300);
                elapsedTime = Math.abs(System.currentTimeMillis() - startCheckTime);
            } while (elapsedTime <= 3000);

            // Check the network regularly and drive the event loop of the logical processing module
            while (1 == CMIMSDK.this.workState.get()) {
                // Check if the network interface changes, at most once per second
                int networkCheckResult = CMIMSDK.this.runNetworkCheck(1000);
                // Drive the logical processing module
                CMIMSDK.this.logic.runLoop(networkCheckResult);
            }

            // The run-loop ends here, reset the working state
            CMIMSDK.this.workState.compareAndSet(2, 0);
        }
    };

    /**
     * stop work of SDK
     *
     * @param waitInterval to wait for stop
     * @return int
     */
    public final int stopWork(int waitInterval) {
        synchronized (this) {
            // Already invalid state, no action is required
            if (null == this.workThread) {
                return 0;
            }

            // Not working, nothing to stop
            if (CMIMSDK.this.workState.compareAndSet(0, 0)) {
                return 0;
            }

            // Switch from running to stopping
            if (!CMIMSDK.this.workState.compareAndSet(1, 2)) {
                return 0;
            }
        }

        // waiting here, until the working state becomes 0 or the wait times out
        if (null != this.workThread) {
            long startCheckTime = System.currentTimeMillis();
            long elapsedTime;

            do {
                // Check if current timeout
                elapsedTime = Math.abs(System.currentTimeMillis() - startCheckTime);
                // waitInterval is in milliseconds and the state is polled every 100 ms, so the
                // wait can run over by up to one poll.
                if (elapsedTime > waitInterval) {
                    // Stop waiting on timeout
                    break;
                }

                // Sleep for 100 Milliseconds
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } while (CMIMSDK.this.workState.get() != 0);
        }

        // Stop Message Analysis And Distribution Thread
        final CMIMMessageDispatcher dispatcher = CMIMMessageDispatcher.getInstance();
        // The dispatcher gets its own full waitInterval, so the worst-case total wait is roughly
        // twice waitInterval.
        dispatcher.stopDispatch(waitInterval);

        // Check again
        if (CMIMSDK.this.workState.get() != 0) {
            if (null != this.workThread) {
                return -1;
            }
        }

        this.workThread = null;

        return 0;
    }

    /**
     * login system
     *
     * @param uid      uid
     * @param token    user token
     * @param allowSos flag stored in the config
     * @param extra    extra user info
     * @return Int
     */
    public final int login(String uid, String token, boolean allowSos, String extra) {
        // Checks return -1 to -5 and -6 if already logged in. A non-zero error from the logic
        // layer is multiplied by 10, so -3 becomes -30.
        if (null == uid || uid.isEmpty()) {
            return -1;
        }

        if (null == token || token.isEmpty()) {
            return -2;
        }

        if (null == extra || extra.isEmpty()) {
            return -3;
        }

        if (null == this.config) {
            return -4;
        }

        if (null == this.logic) {
            return -5;
        }

        synchronized (this) {
            // Has been logged in , cannot login again. Logout must be called before the login process.
            if (!this.loggedIn.compareAndSet(false, true)) {
                return -6;
            }

            this.config.uid = uid;
            this.config.extraId = extra;
            this.config.token = token;
            this.config.enabled = allowSos;
        }

        int innerErrCode = this.logic.login(uid, token, allowSos, extra);
        if (0 != innerErrCode) {
            return innerErrCode * 10;
        } else {
            return 0;
        }
    }

    /**
     * logout from system
     * @return Int
     */
    public final int logout() {
        synchronized (this) {
            // has not been logged in state
            if (!this.loggedIn.compareAndSet(true, false)) {
                return 0;
            }
        }

        if (null == this.logic) {
            return 0;
        }

        CMIMCore.writeLogContent(true, "CMIM_ON_USER_LOGOUT!");

        // Core user data and caches are cleared before the connection is dropped and the logic
        // module is reset.
        CMIMCore.updateUserData(null, 0, true, null, true);

        CMIMCore.clearCache(true, true, true, true);

        CMIMLogic.disconnect();

        CMIMLogic.reset();

        synchronized (this) {
            if (null != this.config) {
                // clear User-Id and token
                this.config.uid = null;
                this.config.token = null;

                // restore the default flag
                this.config.enabled = true;
            }
        }

        return 0;
    }

    /**
     * send message to the IM system
     *
     * @param message             CMIMMsg will be sent
     * @param sendMessageListener CMIMSendMessageListener
     * @return Int
     */
    public final int sendMessage(CMIMMsg message, CMIMBridger.CMIMSendMessageListener sendMessageListener) {
        if (null == message) {
            return -1;
        }

        // Sending requires a completed init, a logic module and a running work loop (state 1). A
        // stopping loop gives -5.
        if (null == this.config || this.config.isIncomplete()) {
            return -2;
        }

        if (null == this.logic) {
            return -3;
        }

        if (null == this.workThread) {
            return -4;
        }

        if (1 != this.workState.get()) {
            return -5;
        }

        int ret = this.logic.sendMessage(message, sendMessageListener);

        if (0 != ret) {
            // Only failures are logged, including the payload and the error code.
            CMIMCore.writeLogContent(true, "CMIM_SEND_CHATROOM_MESSAGE_INVOKE_FAILED(" +
                    message.type + "," + message.subType + "," + message.getPayloadString() + ") " +
                    "FROM(" + message.fromId + ") TO(" + message.sender + ") ECODE(" + ret + ")");
        }

        return ret;
    }

    /**
     * return http sending available or not
     * @return int
     */
    public static int getHttpMessageState() {
        // A non-zero core flag is reported only if a client IP is known; otherwise the result is
        // 0.
        int nRet = CMIMCore.isHttpMessageEnabled();
        if (0 == nRet){
            return 0;
        }

        String ip = CMIMCore.getClientIP();
        if(TextUtils.isEmpty(ip)){
            return 0;
        }
        return  nRet;
    }

    /**
     * send http message
     * @param szPathName pathname
     * @param szMethod 	 method
     * @param paramMap	 parameters
     * @param headerMap  headers
     * @param nType 	 message type
     * @param nSubType	 message sub type
     * @param pTarget 	 target object
     * @param sendMessageListener  send message listener
     * @return int
     */
    public final int sendHttpRequest(String szPathName,
                                     String szMethod,
                                     Map< String, String > paramMap,
                                     Map< String, String > headerMap,
                                     int nType,
                                     int nSubType,
                                     Object pTarget,
                                     CMIMBridger.CMIMSendMessageListener sendMessageListener)
    {
        // Error codes: -1 to -4 are state checks, -10 is a bad URL, -11 to -14 are query parsing
        // errors, -20s come from params, -30s from headers and -40s from the final JSON. Otherwise
        // the result of sendHttpMessage is returned.
        int nRet;

        if (null == this.logic) {
            return -1;
        }

        if (null == this.workThread) {
            return -2;
        }

        if (1 != this.workState.get()) {
            return -3;
        }

        String ip = CMIMCore.getClientIP();
        if(TextUtils.isEmpty(ip)){
            return -4;
        }

        URL httpurl = null;
        try {
            httpurl = new URL(szPathName);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            httpurl = null;
        } catch (Exception e) {
            e.printStackTrace();
            httpurl = null;
        }

        if (null == httpurl)
        {
            return -10;
        }

        String szApiPath = httpurl.getPath();
        if(TextUtils.isEmpty(szApiPath))
        {
            // A URL with no path is sent as the root path "/".
            szApiPath = "/";
        }

        JSONObject param = new JSONObject();

        String query = httpurl.getQuery();
        if(null != query && query.length() > 0)
        {
            // parse get parameters
            {
                String[] QueryArray = query.split("&");

                if(null != QueryArray && QueryArray.length > 0)
                {
                    for( int i = 0; i < QueryArray.length; ++i)
                    {
                        String params = QueryArray[i];
                        // A pair is split on the first "=" only, so in "a=b=c" the value is "b=c".
                        // A key with no value maps to "". A pair with an empty key, such as "=x",
                        // stops the whole request with -12.
                        String[] paramsArray = params.split("=", 2);
                        if (null != paramsArray && paramsArray.length > 0)
                        {
                            String szKey = paramsArray[0];
                            {
                                if (null != szKey && szKey.length() > 0)
                                {
                                    String szValue;
                                    try
                                    {
                                        if (1 == paramsArray.length)
                                            param.put(szKey, "");
                                        else
                                        {
                                            if(TextUtils.isEmpty(paramsArray[1]))
                                            {
                                                param.put(szKey, "");
                                            }
                                            else
                                            {
                                                szValue = paramsArray[1];
                                                szValue = URLDecoder.decode(szValue, "UTF-8");
                                                // Only query values are URL-decoded; keys are used
                                                // as they appear.
                                                param.put(szKey, szValue);
                                            }
                                        }
                                    }
                                    catch(JSONException ex)
                                    {
                                        ex.printStackTrace();
                                        return -13;
                                    }
                                    catch( Exception ex )
                                    {
                                        ex.printStackTrace();
                                        return -14;
                                    }
                                }
                                else
                                {
                                    return -12;
                                }
                            }
                        }
                        else
                        {
                            return -11;
                        }
                    }
                }
            }
        }

        // paramMap
        if(null != paramMap && paramMap.size() > 0)
        {
            // Entries from paramMap are added after the query values, so they replace query keys
            // that share a name.
            for (Map.Entry<String, String> entry : paramMap.entrySet())
            {
                try
                {
                    param.put(entry.getKey(), entry.getValue());
                }
                catch( JSONException ex )
                {
                    ex.printStackTrace();
                    return -20;
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                    return -21;
                }
            }
        }

        JSONObject header = new JSONObject();

        // headerMap
        if(null != headerMap && headerMap.size() > 0)
        {
            for (Map.Entry<String, String> entry : headerMap.entrySet())
            {
                try
                {
                    header.put(entry.getKey(), entry.getValue());
                }
                catch(JSONException ex )
                {
                    ex.printStackTrace();
                    return -30;
                }
                catch( Exception ex )
                {
                    ex.printStackTrace();
                    return -31;
                }
            }
        }

        // clientip
        {
            // no need to handle return value
            try
            {
                // The IP was already checked to be non-empty above, so the non-empty branch is the
                // one that applies here.
                if (TextUtils.isEmpty(ip))
                {
                    header.put("Clientip", "");
                }
                else
                {
                    header.put("Clientip", ip);
                }
            }
            catch (JSONException e1)
            {
                e1.printStackTrace();
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
            catch (Throwable e3)
            {
                e3.getStackTrace();
            }
        }

        JSONObject json = new JSONObject();

        try
        {
            // params and header are stored as JSON strings nested inside the outer object, not as
            // JSON objects.
            json.put("params", param.toString());
            json.put("header", header.toString());
        }
        catch( JSONException ex )
        {
            ex.printStackTrace();
            return -40;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return -41;
        }


        nRet = CMIMLogic.sendHttpMessage(
                szApiPath,
                szMethod,
                json.toString(),
                nType,
                nSubType,
                pTarget,
                sendMessageListener);

        return nRet;
    }

    // Check Network Status
    private int runNetworkCheck(long timeInterval) {
        // Between full checks, cached state is returned: -1 while a change is still pending, -2
        // when offline, 0 when online. Math.abs keeps the interval logic working if the clock
        // moves backwards.
        long elapsedTime = Math.abs(System.currentTimeMillis() - this.lastCheckTime);
        if (elapsedTime < timeInterval) {
            if (this.pendingNetChange != 0) {
                return -1;
            }

            if (!this.netConnected) {
                return -2;
            }

            CMIMNetworkHelper.CMIMNetworkInfo netInfo = CMIMNetworkHelper.getNetworkInfo(false);
            if (null == netInfo || !netInfo.isOnline()) {
                return -2;
            }

            return 0;
        }

        this.lastCheckTime = System.currentTimeMillis();

        boolean netChanged = false;

        // pendingNetChange codes are 2 (delay consumed from the helper), 3 (type changed) and 4
        // (online state changed).
        long pendingDelay = CMIMNetworkHelper.consumePendingDelay();
        if (0L != pendingDelay) {
            this.pendingNetChange = 2;
            netChanged = true;
        }

        CMIMNetworkHelper.CMIMNetworkInfo netInfo = CMIMNetworkHelper.getNetworkInfo(true);
        if (null == netInfo) {
            // With no network info, the state is treated as "no network, offline". rssi and
            // signalLevel are set to the placeholder 10000.
            netInfo = new CMIMNetworkHelper.CMIMNetworkInfo();
            netInfo.type = 0;
            netInfo.available = false;
            netInfo.connected = false;
            netInfo.rssi = 10000;
            netInfo.signalLevel = 10000;
        }

        if (this.netType != netInfo.type) {
            this.pendingNetChange = 3;
            netChanged = true;
        } else if (this.netConnected != netInfo.isOnline()) {
            this.pendingNetChange = 4;
            netChanged = true;
        }

        // Temporary Save Current Status
        this.netType = netInfo.type;
        this.netConnected = netInfo.isOnline();
        // The rssi and signalLevel values are stored in fields named connectTimeout and
        // readTimeout and passed to updateNetData as they are.
        this.connectTimeout = netInfo.rssi;
        this.readTimeout = netInfo.signalLevel;

        // A change returns -10 and waits for a later check with no further change. So a change
        // settles only after at least one more check interval.
        if (netChanged) {
            // A lost connection is reported right away; a new one is reported once the change has settled
            if (!this.netConnected) {
                CMIMCore.updateNetData(this.netType, this.netConnected, this.connectTimeout, this.readTimeout, false);
            }

            this.lastCheckTime = System.currentTimeMillis();
            return -10;
        }

        if (this.pendingNetChange != 0) {
            this.pendingNetChange = 0;

            // The change has settled, sync the network state to the core layer

            if (!this.netConnected) {
                CMIMCore.updateNetData(this.netType, this.netConnected, this.connectTimeout, this.readTimeout, true);
            }

            // Once a change has settled, the connection is always dropped so the logic can
            // reconnect on the new network.
            CMIMLogic.disconnect();

            if (this.netConnected) {
                // When the network connection is available, notify again
                CMIMCore.updateNetData(this.netType, this.netConnected, this.connectTimeout, this.readTimeout, true);
            }

            CMIMLogic logic = this.logic;
            // Type 0 is treated as no network, and a type other than 1 also triggers
            // showSimGsmInfo. Resetting retryTime to 0 lets the logic retry without delay.
            if (0 != this.netType && this.netConnected) {
                if (1 != this.netType) {
                    CMIMCore.showSimGsmInfo();
                }

                logic.retryTime = 0L;
            }

            this.lastCheckTime = System.currentTimeMillis();
            return -20;
        }

        // When nothing changed, the state is pushed to the core layer with the last argument
        // false.
        CMIMCore.updateNetData(this.netType, this.netConnected, this.connectTimeout, this.readTimeout, false);

        this.lastCheckTime = System.currentTimeMillis();
        return 0;
    }

}
