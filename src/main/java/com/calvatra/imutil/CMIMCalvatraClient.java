package com.calvatra.imutil;

import android.app.Application;
import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.cmim.CMIMBaseHelper;
import com.cmcm.cmim.CMIMBridger;
import com.cmcm.cmim.CMIMConfig;
import com.cmcm.cmim.CMIMCore;
import com.cmcm.cmim.CMIMMsg;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The app's client of the IM SDK: sets it up, logs the user in and out, and sends room, private,
 * group and HTTP messages through it.
 */
public final class CMIMCalvatraClient {

    private static CMIMCalvatraClient sInstance;

    private boolean mDebugMode = false;
    private boolean mPrivateEnabled = false;
    private boolean mGroupEnabled = false;
    private String mLastChatroomID = null;

    private CMIMCalvatraClient() {
    }

    public static CMIMCalvatraClient sharedInstance() {
        if (null == sInstance) {
            synchronized (CMIMCalvatraClient.class) {
                if (null == sInstance) {
                    sInstance = new CMIMCalvatraClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * Hands the application and a config to the SDK, and passes on the code it returns. The IM
     * server is reached at the app's API host (its IM paths under /serverapi, as the token query's),
     * and the app signs in to it with its id and signing digest, as the token query sends them.
     */
    public int initialize(Application application) {
        if (null == application) {
            return -1;
        }
        CMIMBaseHelper helper = CMIMBaseHelper.getInstance();
        // The helper reads the app's id and digest from the application, which the SDK would
        // only hand it after checking this config.
        helper.applicationRef = new WeakReference<>(application);
        CMIMConfig config = new CMIMConfig();
        config.aid = helper.getAppId();
        config.secret = helper.getAppSign();
        config.appName = helper.getAppId();
        config.appVersion = helper.getAppVersion();
        config.deviceName = helper.getDeviceId();
        config.logEnabled = mDebugMode;
        config.privateEnabled = mPrivateEnabled;
        config.groupEnabled = mGroupEnabled;
        config.qaEnabled = ServerAddressUtils.useTestEnv;
        config.serverAddr = HostDefine.getApiHost();
        config.serverHost = Uri.parse(config.serverAddr).getHost();
        config.serverPath = "/serverapi";
        config.serverKey = config.secret;
        config.userName = config.aid;
        config.userPassword = config.secret;
        return CMIMSDK.getInstance().init(application, config);
    }

    public int login(String uid, String token, boolean quiet, String language) {
        return CMIMSDK.getInstance().login(uid, token, quiet, language);
    }

    public int logout() {
        mLastChatroomID = null;
        return CMIMSDK.getInstance().logout();
    }

    public boolean isAuthed() {
        return CMIMCore.isAuthed();
    }

    /**
     * Rooms can be used once the SDK works and the user is authed on it.
     */
    public boolean isChatroomEnabled() {
        return 1 == CMIMSDK.getInstance().workState.get() && CMIMCore.isAuthed();
    }

    public String getLastChatroomID() {
        return mLastChatroomID;
    }

    private static CMIMBridger.CMIMSendMessageContext newContext(Object context, CMIMBridger.CMIMSendMessageListener listener) {
        CMIMBridger.CMIMSendMessageContext ctx = new CMIMBridger.CMIMSendMessageContext();
        ctx.listener = listener;
        ctx.context = context;
        return ctx;
    }

    public int createChatroom(String roomId, Object context, CMIMBridger.CMIMSendMessageListener listener) {
        if (TextUtils.isEmpty(roomId)) {
            return -1;
        }
        int ret = CMIMCore.createChatroom(roomId, newContext(context, listener));
        if (0 == ret) {
            mLastChatroomID = roomId;
        }
        return ret;
    }

    public int joinChatroom(String roomId, Object context, CMIMBridger.CMIMSendMessageListener listener) {
        if (TextUtils.isEmpty(roomId)) {
            return -1;
        }
        int ret = CMIMCore.joinChatroom(roomId, newContext(context, listener));
        if (0 == ret) {
            mLastChatroomID = roomId;
        }
        return ret;
    }

    public int leaveChatroom(String roomId, Object context, CMIMBridger.CMIMSendMessageListener listener) {
        if (TextUtils.isEmpty(roomId)) {
            return -1;
        }
        if (roomId.equals(mLastChatroomID)) {
            mLastChatroomID = null;
        }
        return CMIMCore.leaveChatroom(roomId, newContext(context, listener));
    }

    /**
     * Room messages carry the type name as content and the data as payload.
     */
    public int sendChatroomMessage(String roomId, String type, String data, CMIMBridger.CMIMSendMessageListener listener) {
        CMIMMsg msg = CMIMMsg.createType20Message(roomId, data, type);
        if (null == msg) {
            return -1;
        }
        return CMIMSDK.getInstance().sendMessage(msg, listener);
    }

    /**
     * at is the sub type 0..3 of the message; the push text, push data and extra go with it.
     */
    public int sendPrivateMessage(int at, String targetId, String type, String data, String pushContent, String pushData,
                                  String extra, byte[] subData, CMIMBridger.CMIMSendMessageListener listener) {
        CMIMMsg msg = CMIMMsg.createType10Message(at, targetId, data, type, pushContent, pushData, extra, subData);
        if (null == msg) {
            return -1;
        }
        return CMIMSDK.getInstance().sendMessage(msg, listener);
    }

    public int sendGroupMessage(int at, String groupId, String type, String data, String pushContent, String pushData,
                                String extra, byte[] subData, CMIMBridger.CMIMSendMessageListener listener) {
        CMIMMsg msg = CMIMMsg.createType11Message(at, groupId, data, type, pushContent, pushData, extra, subData);
        if (null == msg) {
            return -1;
        }
        return CMIMSDK.getInstance().sendMessage(msg, listener);
    }

    /**
     * Sends an HTTP request over the IM connection; the listener gets the response message.
     */
    public int sendHttpMessage(String url, String method, Map<String, String> params, Map<String, String> headers,
                               int type, int subType, boolean runOnUIThread, Object context,
                               CMIMBridger.CMIMSendMessageListener listener) {
        return CMIMSDK.getInstance().sendHttpRequest(url, method, params, headers, type, subType, context, listener);
    }

    /**
     * Whether the url's host may go over the IM connection: filter mode 1 keeps the hosts of the
     * black list out, mode 2 lets only the hosts of the white list in, any other mode lets all in.
     */
    public static boolean isHttpMessageHostEnabled(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        int mode = RemoteConfig.getMessageFilterMode();
        if (1 == mode) {
            return !isHostListed(RemoteConfig.getMessageBlackList(), host);
        }
        if (2 == mode) {
            return isHostListed(RemoteConfig.getMessageWhiteList(), host);
        }
        return true;
    }

    private static boolean isHostListed(String list, String host) {
        if (TextUtils.isEmpty(list)) {
            return false;
        }
        for (String item : list.split("[,;|\\s]+")) {
            if (!item.isEmpty() && host.equalsIgnoreCase(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A file path in the media cache for a message's media: mediaType indexes
     * CMIMConfig.MEDIA_PATHS (2 private audio, 5 group audio ...), and the name is made of the
     * sender and the target, so the same message maps to the same file.
     */
    public String getCacheMediaFileName(boolean isUpload, int mediaType, String fromId, String sender, String ext) {
        if (mediaType <= 0 || mediaType >= CMIMConfig.MEDIA_PATHS.length) {
            return null;
        }
        String baseDir = CMIMBaseHelper.getInstance().getSdkDir();
        if (TextUtils.isEmpty(baseDir)) {
            return null;
        }
        File dir = new File(baseDir + "/" + (isUpload ? "remote" : "local") + "/" + CMIMConfig.MEDIA_PATHS[mediaType]);
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath() + "/" + fromId + "_" + sender + "." + ext;
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public void setDebugEnableState(boolean enabled) {
        mDebugMode = enabled;
        CMIMSDK.getInstance().setLogEnabled(enabled);
    }

    public boolean isPrivateEnabled() {
        return (null == CMIMSDK.getInstance().config) ? mPrivateEnabled : CMIMSDK.getInstance().isPrivateEnabled();
    }

    public void setPrivateEnableState(boolean enabled) {
        mPrivateEnabled = enabled;
        CMIMSDK.getInstance().setPrivateEnabled(enabled);
    }

    public boolean isGroupEnabled() {
        return (null == CMIMSDK.getInstance().config) ? mGroupEnabled : CMIMSDK.getInstance().isGroupEnabled();
    }

    public void setGroupEnableState(boolean enabled) {
        mGroupEnabled = enabled;
        CMIMSDK.getInstance().setGroupEnabled(enabled);
    }
}
