/*
 * Connects the app's IM layer to the CMIM SDK and the Rong message model. A lazily built singleton
 * registers itself as the SDK's receive, module-event, upload-log-filter and debug-report listener
 * and as the HTTP wrapper, then forwards login, room and send calls to CMIMCalvatraClient.
 * Outgoing Rong messages are converted to CMIMMsg; images and voice are uploaded first and their
 * download fields attached. Incoming CMIMMsg traffic is filtered, sometimes cached in CMIMDB,
 * converted back and passed to listeners held in three manager fields. The IM token comes from a
 * time-limited preference cache or from a throttled HTTP query, and debug ping, HTTP and DNS
 * results are sent to analytics, a URL, a private chat or a group.
 */
package com.calvatra.imutil;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.sp.SharedPreferencesStore;
import com.cmcm.cmhttp.CMHttpClient;
import com.cmcm.cmhttp.CMHttpHelper;
import com.cmcm.cmhttp.CMHttpRequest;
import com.cmcm.cmhttp.CMHttpResponse;
import com.cmcm.cmim.CMIMBaseHelper;
import com.cmcm.cmim.CMIMBridger;
import com.cmcm.cmim.CMIMConfig;
import com.cmcm.cmim.CMIMCore;
import com.cmcm.cmim.CMIMDB;
import com.cmcm.cmim.CMIMLogic;
import com.cmcm.cmim.CMIMMsg;
import com.cmcm.cmim.CMIMNetworkHelper;
import com.cmcm.cmim.CMIMRoomState;
import com.cmcm.cmim.CMIMSDK;
import com.cmcm.cmim.uploader.CMIMUploadListener;
import com.cmcm.cmim.uploader.CMIMUploaderContext;
import com.cmcm.cmim.uploader.CMIMUploaderHelper;
import com.cmcm.cmtools.CMIMDebuger;
import com.cmcm.cmtools.CMPingTest;
import com.cmcm.http.check.HostDefine;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.BasicUserInfo;
import com.cmcm.user.account.SessionManager;
import com.calvatra.immsgmodel.VideoMessage;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述 目前只需要调这个类处理放到IMManager的处理就好了
 */
public class CMIMDelegate implements HttpManager.HttpManagerMessageWrapperListener, CMIMBridger.CMIMModuleEventListener, CMIMBridger.CMIMReceiveMessageListener, CMIMBridger.CMIMUploadLogFilterListener, CMIMDebuger.CMIMDebugReportListener, IMManager.IMDelegate, RongIMClient.OnReceiveMessageListener{

    /**
     * Assigned only after every listener registration in getInstance has run; volatile makes the
     * fully set-up object visible to threads that skip the lock.
     */
    private static volatile CMIMDelegate mDelegate = null;

    /**
     * Static epoch-millisecond stamp used by onCMIMReceiveMessageFilter to let at most one message
     * with id -1963067388 through per 200 ms; starting at 0, the first such message always passes.
     */
    private static long mLastLeaveTime = 0;

    /**
     * Same role as mLastLeaveTime, for message id 807479392.
     */
    private static long mLastPraiseTime = 0;

    private static long mLastJoinTime = 0;

    /**
     * Listeners for incoming messages, fed both by onReceived and by the repair callback in
     * onCMIMReceiveMessageHandler.
     */
    private IMManager.MessageReceiveListenerManager mMessageListenerMgr = new IMManager.MessageReceiveListenerManager();

    /**
     * Notified with all-null arguments each time CMIM authentication succeeds.
     */
    private IMManager.ConnectListenerManager mConnectListenerMgr = new IMManager.ConnectListenerManager();

    /**
     * Shared by the room callbacks and by waitCMIMRoomState, which both notify it when a create,
     * join or leave settles.
     */
    private IMManager.ChatRoomActionListenerManager mChatRoomListenerMgr = new IMManager.ChatRoomActionListenerManager();

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both registering. Registration happens before
     * mDelegate is assigned, so the SDK and HTTP hooks are set only once.
     */
    public static CMIMDelegate getInstance() {
        if(null == mDelegate) {
            synchronized (CMIMDelegate.class) {
                if(null == mDelegate) {
                    final CMIMDelegate delegate = new CMIMDelegate();
                    CMIMDebuger.listener = delegate;
                    CMIMSDK.getInstance().setReceiveMessageListener(delegate);
                    CMIMSDK.getInstance().setModuleEventListener(delegate);
                    CMIMSDK.getInstance().setUploadLogFilterListener(delegate);
                    HttpManager.wrapperListener = delegate;
                    mDelegate = delegate;
                }
            }
        }
        return mDelegate;
    }

    @Override
    public boolean isConnected() {
        // Connection state is the client's authorization flag; no separate socket check is made
        // here.
        return isAuthorized();
    }

    public void setApplication(Application application) {

    }

    @Override
    public void init(Application application) {
        // A null application makes init a no-op, so neither the client nor the SDK worker starts.
        if(null == application) {
            return;
        }
        getInstance().setApplication(application);
        // Order: the client initializes, then the SDK worker starts, then an account that is
        // already signed in is logged in at once, so a saved session reconnects without a separate
        // login event.
        CMIMCalvatraClient.sharedInstance().initialize(application);
        CMIMSDK.getInstance().startWork();
        if(AccountManager.getInstance().isLoggedIn()) {
            onUserLogin();
        }
    }

    @Override
    public void onUserLogin() {
        // quiet is true when no account is logged in, but the call still goes ahead; uid stays
        // null when there is no current account.
        boolean quiet = !AccountManager.getInstance().isLoggedIn();
        String uid = null;
        String language = null;
        BasicUserInfo userInfo = AccountManager.getInstance().getCurrentAccount();
        if (userInfo != null) {
            uid = userInfo.userId;
            language = userInfo.language;
        }
        String token = SessionManager.getInstance().getToken();
        // An empty or null language is replaced by "__", so the client always gets a non-empty
        // value.
        if(TextUtils.isEmpty(language)) {
            language = "__";
        }
        CMIMCalvatraClient.sharedInstance().login(uid, token, quiet, language);
    }

    @Override
    public void onUserLogout(){
        CMIMCalvatraClient.sharedInstance().logout();
    }

    @Override
    public void requestConnect(Object interceptor, Object tag, Object param) {

    }

    @Override
    public void addConnectListener(IMManager.ConnectListener listener) {
        mConnectListenerMgr.add(listener);
    }

    @Override
    public void removeConnectListener(IMManager.ConnectListener listener) {
        mConnectListenerMgr.remove(listener);
    }

    /**
     * Turns a CMIM send result into an IMManager.ActionCallback; action decides which room
     * notification goes out on success.
     */
    static class CMIMRoomEventCallback implements CMIMBridger.CMIMSendMessageListener{

        private IMManager.ChatRoomActionListenerManager mgr;
        private IMManager.ActionCallback callback;
        /**
         * 1 create, 2 join, 3 leave; 0 (plain messages) or any other value skips the listeners but
         * still reports success.
         */
        private int action = 0;

        public CMIMRoomEventCallback(int action, IMManager.ChatRoomActionListenerManager mgr, IMManager.ActionCallback callback) {
            this.action = action;
            this.mgr = mgr;
            this.callback = callback;
        }

        /**
         * Failure path shared by the checks in this class: it reports
         * RongIMClient.ErrorCode.UNKNOWN with the given message, which may be null, and does
         * nothing without a callback.
         */
        public static void onError(IMManager.ActionCallback callback, Message msg) {
            if(null != callback) {
                callback.onError(msg, RongIMClient.ErrorCode.UNKNOWN);
            }
        }

        @Override
        public void onCMIMSendMessageCallback(int ecode, String emsg, CMIMMsg msg, Object ex) {
            // With no callback nothing is reported, and the room listeners are not told either,
            // because this return comes before the mgr switch.
            if(null == callback) {
                return;
            }
            // Any nonzero ecode becomes RC_MSG_SEND_FAIL with a null message; room listeners hear
            // nothing about failures.
            if(0 != ecode) {
                callback.onError(null, RongIMClient.ErrorCode.RC_MSG_SEND_FAIL);
                return;
            }
            if(null != mgr) {
                // Room listeners get emsg as their first argument, with TRUE for actions 1 and 2
                // or FALSE for 3; onSuccess with a null message follows.
                switch(action) {
                    case 1: { /* 创建 */
                        mgr.callListeners(emsg, Boolean.TRUE, null);
                        break;
                    }
                    case 2: { /* 加入 */
                        mgr.callListeners(emsg, Boolean.TRUE, null);
                        break;
                    }
                    case 3: { /* 离开 */
                        mgr.callListeners(emsg, Boolean.FALSE, null);
                        break;
                    }
                }
            }
            callback.onSuccess(null);
        }
    }

    /**
     * 检测房间状态是否与指定的房间名与房间操作类型一致
     * @param roomName 指定的房间名
     * @param callback 检测结果回调监听
     * @return 0 表示已通知监听者，大于0 表示需继续检测，小于0 表示出错
     */
    private int waitCMIMRoomState(String roomName, IMManager.ActionCallback callback) {
        // Traced outcomes: empty name -1; no callback -2; no SDK logic or no state -10; roomType
        // outside 1..6 or an empty state name -11; a different room -13; roomType 5 or 6 -14;
        // roomType 4 or 2 notifies listeners and gives 0; roomType 1 or 3 gives 1, so polling goes
        // on.
        if(TextUtils.isEmpty(roomName)) {
            return -1;
        }
        if(null == callback) {
            return -2;
        }
        // getChatroomState is read only when the SDK's logic object exists, so an SDK that has not
        // started gives -10.
        final CMIMRoomState state = (null == CMIMSDK.getInstance().logic) ? null : CMIMLogic.getChatroomState();
        if(null == state) {
            return -10;
        }
        // Valid room types are 1 through 6; for example, roomType 0 or 7 counts as no room and
        // returns -11.
        boolean hasRoom = !(TextUtils.isEmpty(state.roomName) || state.roomType <= 0 || state.roomType >= 7);
        if(!hasRoom) {
            return -11;
        }
        if(TextUtils.isEmpty(state.roomName)) {
            return -12;
        }
        // contentEquals compares characters exactly, so a difference in case or spacing counts as
        // another room.
        if(!roomName.contentEquals(state.roomName)) {
            return -13;
        }
        // Both types return a negative value, which stops polling in checkAndWaitRoomState because
        // it reschedules only on a positive result.
        boolean isLeaving = (5 == state.roomType);
        boolean isCreating = (6 == state.roomType);
        if(isLeaving || isCreating) {
            return -14;
        }
        boolean isEmpty = (4 == state.roomType);
        boolean isExitFailed = (2 == state.roomType);
        // Listeners get the requested roomName with TRUE, the same flag a successful create or
        // join sends.
        if(isEmpty || isExitFailed) {
            if(null != mChatRoomListenerMgr) {
                mChatRoomListenerMgr.callListeners(roomName, Boolean.TRUE, null);
            }
            return 0;
        }
        return 1;
    }

    /**
     * 每隔3秒检测一次房间状态，直到已通知监听者或检测出错为止
     * @param roomName 指定的房间名
     * @param callback 检测结果回调监听
     */
    private void checkAndWaitRoomState(String roomName, IMManager.ActionCallback callback) {
        // An empty name or missing callback returns quietly, so no timer is posted for the cases
        // waitCMIMRoomState marks -1 and -2.
        if(TextUtils.isEmpty(roomName)) {
            return;
        }
        if(null == callback) {
            return;
        }
        // Each run checks once and, only on a positive result, calls this method again, which
        // posts a new 3000 ms delay. This reschedules on the looper rather than recursing on the
        // stack, so checks repeat 3 s apart until the result is 0 or negative.
        final Runnable draw = new Runnable(){
            @Override
            public void run() {
                final int state = waitCMIMRoomState(roomName, callback);
                if(state <= 0) {
                    return;
                }
                checkAndWaitRoomState(roomName, callback);
            }
        };
        // A new Handler on the main looper runs the check on the UI thread, whatever thread
        // reported the failure.
        new Handler(Looper.getMainLooper()).postDelayed(draw, 3000L);
    }

    /**
     * 创建房间，实现IMDelegate，设置房间事件监听者。
     * @param chatRoomName 聊天室名称
     * @param callback 创建结果回调监听
     */
    @Override
    public void createChatRoom(final String chatRoomName, final IMManager.ActionCallback callback) {
        // Creating needs a logged-in user with a non-empty id; otherwise the caller gets UNKNOWN
        // at once and the monitor is not told.
        final BasicUserInfo user = AccountManager.getInstance().getCurrentAccount();
        if(null == user) {
            CMIMRoomEventCallback.onError(callback, null);
            return;
        }
        final String userId = user.userId;
        if(TextUtils.isEmpty(userId)) {
            CMIMRoomEventCallback.onError(callback, null);
            return;
        }
        // The monitor learns of the room change before the create request is made, so it is
        // recorded even when createChatroom then fails to start.
        IMLiveMsgMonitor.sharedInstance().onChatroomChanged(userId,
                chatRoomName,
                1);

        // Wraps the caller's callback: success and progress pass straight through, while an error
        // is passed on and also starts the 3-second room-state polling for this room.
        CMIMRoomEventCallback rc = new CMIMRoomEventCallback(1, mChatRoomListenerMgr, new IMManager.ActionCallback() {
            @Override
            public void onSuccess(Message msg) {
                if(null == callback) {
                    return;
                }
                callback.onSuccess(msg);
            }
            @Override
            public void onError(Message msg, RongIMClient.ErrorCode code) {
                if(null == callback) {
                    return;
                }
                callback.onError(msg, code);
                checkAndWaitRoomState(chatRoomName, callback);
            }
            @Override
            public void onProgress(int progress) {
                if(null == callback) {
                    return;
                }
                callback.onProgress(progress);
            }
        });

        // A nonzero return means the request did not start. The caller gets UNKNOWN directly and
        // no polling begins, since polling starts only from the wrapper's onError.
        final int state = CMIMCalvatraClient.sharedInstance().createChatroom(chatRoomName, null, rc);
        if(0 != state) {
            CMIMRoomEventCallback.onError(callback, null);
        }
        // The start code and room id are logged whether or not the request started.
        CMIMCore.writeLogContent(true, "CMIM_USER_CREATING_CHATROOM ECODE(" + state + ") RID(" + chatRoomName + ")");

        return;
    }

    /**
     * 加入房间，实现IMDelegate，设置房间事件监听者。
     * @param chatRoomName 聊天室名称
     * @param callback 加入结果回调监听
     */
    @Override
    public void joinChatRoom(final String chatRoomName, final IMManager.ActionCallback callback) {
        // Same wrapping as createChatRoom, with action 2, but without the account check and
        // without telling the monitor first.
        CMIMRoomEventCallback rc = new CMIMRoomEventCallback(2, mChatRoomListenerMgr, new IMManager.ActionCallback() {
            @Override
            public void onSuccess(Message msg) {
                if(null == callback) {
                    return;
                }
                callback.onSuccess(msg);
            }
            @Override
            public void onError(Message msg, RongIMClient.ErrorCode code) {
                if(null == callback) {
                    return;
                }
                callback.onError(msg, code);
                checkAndWaitRoomState(chatRoomName, callback);
            }
            @Override
            public void onProgress(int progress) {
                if(null == callback) {
                    return;
                }
                callback.onProgress(progress);
            }
        });

        // A nonzero start code reports UNKNOWN to the caller's callback without polling, as in
        // createChatRoom.
        final int state = CMIMCalvatraClient.sharedInstance().joinChatroom(chatRoomName, null, rc);
        if(0 != state) {
            CMIMRoomEventCallback.onError(callback, null);
        }
        CMIMCore.writeLogContent(true, "CMIM_USER_JOINNING_CHATROOM ECODE(" + state + ") RID(" + chatRoomName + ")");

        return;
    }

    @Override
    public void exitChatRoom(String chatRoomName, IMManager.ActionCallback callback, boolean cleared) {
        // The monitor learns of the leave before the request. Unlike create and join, the caller's
        // callback is used unwrapped, so a failed leave starts no state polling.
        IMLiveMsgMonitor.sharedInstance().onLeaveChatroom(chatRoomName);

        CMIMRoomEventCallback rc = new CMIMRoomEventCallback(3, mChatRoomListenerMgr, callback);
        // Action 3 makes a successful leave notify room listeners with FALSE.
        final int state = CMIMCalvatraClient.sharedInstance().leaveChatroom(chatRoomName, null, rc);
        if(0 != state) {
            CMIMRoomEventCallback.onError(callback, null);
        }
        CMIMCore.writeLogContent(true, "CMIM_USER_EXITING_CHATROOM ECODE(" + state + ") RID(" + chatRoomName + ")");

        return;
    }


    @Override
    public void sendMessage(final Conversation.ConversationType conversationType, final String targetId,
                                     final MessageContent msgContent, final String pushContent, final String pushData, final IMManager.ActionCallback callback) {
        // A null content returns without using the callback, so the caller gets neither success
        // nor error.
        if (msgContent == null) {
            return;
        }

        // isAssignableFrom is called on the content's class, so this branch runs when that class
        // is ImageMessage or a supertype of it; the voice check works the same way with
        // VoiceMessage.
        if (msgContent.getClass().isAssignableFrom(ImageMessage.class)) {//发送图片
            sendImageMessage(conversationType, targetId, msgContent, pushContent, pushData,callback);
            return;
        } else if (msgContent.getClass().isAssignableFrom(VoiceMessage.class)) {//发送语音
            sendVoiceMessage(conversationType, targetId, msgContent, pushContent, pushData,callback);
            return;
        }

        // All other content is sent directly, with the three upload fields null.
        sendMessageToCMIM(conversationType, targetId, msgContent, pushContent, pushData, null, null, null, callback);
    }

    public void sendImageMessage(final Conversation.ConversationType conversationType, final String targetId,
                                 final MessageContent msgContent, final String pushContent, final String pushData, final IMManager.ActionCallback callback) {
        // This Message serves only for error reports; after the upload, sendMessageToCMIM builds
        // its own.
        final Message message = Message.obtain(targetId, conversationType, msgContent);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(CMIMSDK.getInstance().getUserId());

        // A null or empty path from the bridger fails at once with the built message, before the
        // file is checked.
        final String filePath = RCMsgBridger.getLocalFilePathFromImageMessage(msgContent);
        if (filePath == null || filePath.isEmpty()) {
            CMIMRoomEventCallback.onError(callback, message);
            return;
        }

        final File file = new File(filePath);
        //文件不存在或者文件大小为0，进行上传操作就会失败，先失败掉
        if(!file.exists() || !file.isFile()){
            CMIMRoomEventCallback.onError(callback, message);
            return;
        }
        if(file.length() <= 0){//文件大小为0不可能发送成功，直接按失败处理
            CMIMRoomEventCallback.onError(callback, message);
            return;
        }

        // Maps the conversation to the uploader's numeric type: chatroom 1, private 2, group 3.
        final int type;
        switch (conversationType){
            case PRIVATE:
                type = 2;
                break;
            case CHATROOM:
                type = 1;
                break;
            case GROUP:
                type = 3;
                break;
            default:
                CMIMRoomEventCallback.onError(callback, message);//未知类型暂时不发吧
                return;
        }

        // The upload runs asynchronously and reports through the listener; the return value only
        // says whether it started, and a nonzero value reports UNKNOWN right away.
        final int state = CMIMUploaderHelper.uploadPicture(type, filePath, new CMIMUploadListener() {
            @Override
            public void onCMIMUploadProgress(CMIMUploaderContext context) {
                long progress = 0;
                // The percentage is taken only when totalSize is positive; with 512 of 2048
                // uploaded, progress is 25. The callback is skipped when it is null, like the
                // room callbacks.
                if(context.fileSize > 0) {
                    progress = (long)((((float)context.uploadedBytes) / ((float)context.fileSize)) * 100.0);
                }
                if(null != callback) {
                    // The float result is cut down to an int; for example, 1023 of 2048 bytes is
                    // 49.95 and reports 49.
                    callback.onProgress((int)progress);
                }
            }
            @Override
            public void onCMIMUploadSuccessed(CMIMUploaderContext context) {
                // The uploader's token data supplies the download link and its expiry for
                // sendMessageToCMIM to embed; the local filePath goes along as fromObject.
                String fdl = context.tokenModel.data.fdl;
                String fdl_expire = context.tokenModel.data.fdl_expire;
                sendMessageToCMIM(conversationType, targetId, msgContent, pushContent, pushData, fdl, fdl_expire, filePath, callback);
            }
            @Override
            public void onCMIMUploadFailed(CMIMUploaderContext context, int ecode, String emsg, int rcode, String rmsg) {
                // Failures are logged with both the uploader's and the server's codes and
                // messages, then reported as UNKNOWN with the built message.
                CMIMCore.writeLogContent(true, "CMIM_UPLOAD_IMAGE_FILE_FAILED ECODE(" + ecode + ") RCODE(" + rcode + ") EMSG(" + emsg + ") RMSG(" + rmsg + ")");
                CMIMRoomEventCallback.onError(callback, message);
            }
        });
        if(0 != state) {
            CMIMRoomEventCallback.onError(callback, message);
        }

        return;
    }

    public void sendVoiceMessage(final Conversation.ConversationType conversationType, final String targetId,
                                 final MessageContent msgContent, final String pushContent, final String pushData, final IMManager.ActionCallback callback) {
        // Follows sendImageMessage step for step, with the voice path lookup and uploadAudio in
        // place of the image ones.
        final Message message = Message.obtain(targetId, conversationType, msgContent);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(CMIMSDK.getInstance().getUserId());

        final String filePath = RCMsgBridger.getLocalFilePathFromVoiceMessage(msgContent);
        if (filePath == null || filePath.isEmpty()) {
            CMIMRoomEventCallback.onError(callback, message);
            return;
        }
        final File file = new File(filePath);
        //文件不存在或者文件大小为0，进行上传操作就会失败，先失败掉
        if(!file.exists() || !file.isFile()){
            CMIMRoomEventCallback.onError(callback, message);
            return;
        }
        if(file.length() <= 0){//文件大小为0不可能发送成功，直接按失败处理
            CMIMRoomEventCallback.onError(callback, message);
            return;
        }

        final int type;
        switch (conversationType){
            case PRIVATE:
                type = 2;
                break;
            case CHATROOM:
                type = 1;
                break;
            case GROUP:
                type = 3;
                break;
            default:
                CMIMRoomEventCallback.onError(callback, message);//未知类型暂时不发吧
                return;
        }

        // Same start-code rule as the image path: nonzero reports UNKNOWN immediately.
        final int state = CMIMUploaderHelper.uploadAudio(type, filePath, new CMIMUploadListener() {
            @Override
            public void onCMIMUploadProgress(CMIMUploaderContext context) {
                long progress = 0;
                if(context.fileSize > 0) {
                    // Worked example: 1000 of 3000 bytes is 33.33, reported as 33; a fileSize of 0
                    // keeps progress at 0.
                    progress = (long)((((float)context.uploadedBytes) / ((float)context.fileSize)) * 100.0);
                }
                if(null != callback) {
                    callback.onProgress((int)progress);
                }
            }
            @Override
            public void onCMIMUploadSuccessed(CMIMUploaderContext context) {
                String fdl = context.tokenModel.data.fdl;
                String fdl_expire = context.tokenModel.data.fdl_expire;
                // Unlike the image path, fromObject is null, so no local file path reaches the
                // converter.
                sendMessageToCMIM(conversationType, targetId, msgContent, pushContent, pushData, fdl, fdl_expire, null, callback);
            }
            @Override
            public void onCMIMUploadFailed(CMIMUploaderContext context, int ecode, String emsg, int rcode, String rmsg) {
                CMIMCore.writeLogContent(true, "CMIM_UPLOAD_VOICE_FILE_FAILED ECODE(" + ecode + ") RCODE(" + rcode + ") EMSG(" + emsg + ") RMSG(" + rmsg + ")");
                CMIMRoomEventCallback.onError(callback, message);
            }
        });
        if(0 != state) {
            CMIMRoomEventCallback.onError(callback, message);
        }

        return;
    }

    public void sendMessageToCMIM(final Conversation.ConversationType conversationType, final String targetId,
                                  final MessageContent msgContent, final String pushContent, final String pushData,
                                  String fdl, String fdl_expire, String fromObject, final IMManager.ActionCallback callback) {
        // Builds a new SEND-direction Message stamped with the SDK's user id; the object name is
        // set before conversion because toCMIMMessage reads this message.
        final Message message = Message.obtain(targetId, conversationType, msgContent);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(CMIMSDK.getInstance().getUserId());

        final MessageContent c = message.getContent();
        // For a VideoMessage the type id comes from the content it wraps (getMsg); otherwise it
        // comes from the content itself, which may be null.
        final String type = RCMsgBridger.getRongyunMessageTypeId(((null != c) && c.getClass().isAssignableFrom(VideoMessage.class)) ? ((VideoMessage) c).getMsg() : c);
        message.setObjectName(type);
        // fdl, fdl_expire and fromObject are null for plain sends and filled only after an image
        // or voice upload.
        final CMIMMsg msg = RCMsgBridger.toCMIMMessage(message, fdl, fdl_expire, fromObject);
        if(null == msg) {
            CMIMRoomEventCallback.onError(callback, message);
            return;
        }

        byte[] subData = null;
        // Only subtype-two messages send their raw dataBytes as a separate payload; for other
        // subtypes subData stays null.
        if(msg.isSubTypeTwo()) {
            subData = msg.dataBytes;
        }
        String data = null;
        // Content bytes are decoded as UTF-8. When they are absent or empty, or decoding fails
        // (only printed), data stays null.
        if((null != msg.contentBytes) && (msg.contentBytes.length > 0)) {
            try {
                data = new String(msg.contentBytes, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
        String ownerId = message.getSenderUserId();
        String targetIdentifier = message.getTargetId();

        if ((pushContent != null) && (pushContent.length() > 0)) {
            try {
                pushContent.getBytes("UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }

        // Action 0 with no manager: send results go only to the caller's callback, never to room
        // listeners.
        CMIMRoomEventCallback rc = new CMIMRoomEventCallback(0, null, callback);
        int state = 0;
        switch (conversationType) {
            case PRIVATE: {
                // at follows the message subtype, 0 to 3; a message that matches none keeps 0.
                int at = 0;
                if(msg.isSubTypeZero()) {
                    at = 0;
                }else if(msg.isSubTypeOne()) {
                    at = 1;
                }else if(msg.isSubTypeTwo()) {
                    at = 2;
                }else if(msg.isSubTypeThree()) {
                    at = 3;
                }
                // Private sends carry the push text and push data along with any subData.
                state = CMIMCalvatraClient.sharedInstance()
                                        .sendPrivateMessage(at, targetIdentifier, type, data, pushContent, pushData, null, subData, rc);
                break;
            }
            case GROUP: {
                /** 消息类型 */
                int at = 0;
                if(msg.isSubTypeZero()) {
                    at = 0;
                }else if(msg.isSubTypeOne()) {
                    at = 1;
                }else if(msg.isSubTypeTwo()) {
                    at = 2;
                }else if(msg.isSubTypeThree()) {
                    at = 3;
                }
                msgContent.getMentionedInfo();
                // Group sends take the same arguments as private ones.
                state = CMIMCalvatraClient.sharedInstance()
                                     .sendGroupMessage(at, targetIdentifier, type, data, pushContent, pushData, null, subData, rc);
                break;
            }
            case CHATROOM: {
                // Chatroom sends carry only target, type and text; push fields and subData are not
                // passed.
                state = CMIMCalvatraClient.sharedInstance().sendChatroomMessage(targetIdentifier, type, data, rc);
                break;
            }
            default: {
                // Other conversation types fail with UNKNOWN and nothing is sent.
                CMIMRoomEventCallback.onError(callback, message);
                return;
            }
        }

        // A nonzero start code is reported here; otherwise the result arrives later through rc.
        if(0 != state) {
            CMIMRoomEventCallback.onError(callback, message);
        }

        return;
    }

    @Override
    public boolean isAuthorized() {
        // isConnected uses the same flag.
        return CMIMCalvatraClient.sharedInstance().isAuthed();
    }

    @Override
    public boolean isChatRoomEnabled() {
        return CMIMCalvatraClient.sharedInstance().isChatroomEnabled();
    }

    @Override
    public void addChatRoomActionListener(IMManager.IChatRoomActionListener listener) {
        mChatRoomListenerMgr.add(listener);
    }

    @Override
    public void removeChatRoomActionListener(IMManager.IChatRoomActionListener listener) {
        mChatRoomListenerMgr.remove(listener);
    }

    @Override
    public boolean onReceived(Message message, int i) {
        // Messages delivered by Rong go to the same listeners as CMIM ones, tagged IMType.CMIM;
        // true is returned after forwarding.
        mMessageListenerMgr.callListeners(message, IMManager.IMType.CMIM, null);
        return true;
    }

    @Override
    public void addMessageReceiveListener(IMManager.MessageReceiveListener listener) {
        mMessageListenerMgr.add(listener);
    }

    @Override
    public void removeMessageReceiveListener(IMManager.MessageReceiveListener listener) {
        mMessageListenerMgr.remove(listener);
    }

    @Override
    public void onCMIMAuthSuccessed(String uid, String cmimToken, long expire) {
        // Connect listeners are told with null arguments only; uid, token and expire are not
        // passed on or cached here.
        mConnectListenerMgr.callListeners(null, null, null);
    }

    @Override
    public void onCMIMAuthFailed(int ecode, int rcode, String rmsg, boolean isTokenExpired) {
        // Only an expired token is handled: the cache is cleared, so the next onQueryCMIMToken
        // goes to the server. Other auth failures are ignored here.
        if(isTokenExpired) {
            onCMIMTokenExpired(rmsg, null, "AUTH");
        }
    }

    @Override
    public void onCMIMTokenExpired(String uid, String token, String type) {
        // The arguments are not used; any expiry report wipes the cache.
        removeCMIMTokenCache();
    }

    /**
     * clear() removes every key in the "cmim" store, so uid and the time stamp go along with the
     * token; apply writes in the background.
     */
    public void removeCMIMTokenCache() {
        Application application = CMIMSDK.getInstance().getApplication();
        if(null == application) {
            return;
        }
        SharedPreferencesStore psStore = SharedPreferencesStore.getInstance(application, "cmim");
        final SharedPreferences.Editor editor = psStore.preferences.edit();
        if(null == editor) {
            return;
        }
        editor.clear();
        editor.apply();
    }

    /**
     * Returns the cached token only if it is within the age limit, was saved for the same uid and
     * is non-empty; otherwise null sends the caller to the server.
     */
    public String loadCMIMTokenFromCache(String uid) {
        if((null == uid) || uid.isEmpty()) {
            return null;
        }
        Application application = CMIMSDK.getInstance().getApplication();
        if(null == application) {
            return null;
        }
        SharedPreferencesStore psStore = SharedPreferencesStore.getInstance(application, "cmim");
        // The stamp is a decimal string of milliseconds written by saveCMIMTokenToCache; a missing
        // stamp skips the age check.
        String diffs = psStore.getString("expire", null);
        if((null != diffs) && !diffs.isEmpty()) {
            long prev = Long.parseLong(diffs);
            long now = System.currentTimeMillis();
            // Math.abs treats a stamp in the future the same way: saved 8 days ago or 8 days
            // ahead, both exceed 604800000 ms and return null.
            long sub = Math.abs(now - prev);
            if(sub > 604800000L) { /* 缓存超过7天失效 */
                return null;
            }
        }
        String suid = psStore.getString("uid", null);
        // A token cached for another account is ignored, so switching users forces a new query.
        if((null == suid) || !suid.contentEquals(uid)) {
            return null;
        }
        String token = psStore.getString("token", null);
        if((null == token) || token.isEmpty()) {
            return null;
        }
        return token;
    }

    /**
     * An empty uid or token, or no application yet, means nothing is written; otherwise uid, token
     * and the current time are stored together.
     */
    public void saveCMIMTokenToCache(String uid, String token) {
        if((null == uid) || uid.isEmpty()) {
            return;
        }
        if((null == token) || token.isEmpty()) {
            return;
        }
        Application application = CMIMSDK.getInstance().getApplication();
        if(null == application) {
            return;
        }
        SharedPreferencesStore psStore = SharedPreferencesStore.getInstance(application, "cmim");
        final SharedPreferences.Editor editor = psStore.preferences.edit();
        if(null == editor) {
            return;
        }
        editor.putString("uid", uid);
        editor.putString("token", token);
        // The time is stored as a string because loadCMIMTokenFromCache reads it with getString
        // and parses it.
        editor.putString("expire", "" + System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Count of failed queries in a row; it sets the retry backoff and is reset on success.
     */
    private int                         mQueryCMIMTokenFailedCount = 0;
    /**
     * Time the last query started or failed; the backoff window is measured from it.
     */
    private long                        mQueryCMIMTokenTime = 0;
    /**
     * True while an HTTP query is running; a second query is not started while it is set.
     */
    private boolean                     mQueryCMIMTokenState = false;
    /**
     * Time of the last call that passed the one-second debounce.
     */
    private long                        mCheckCMIMTokenTime = 0;
    @Override
    public void onQueryCMIMToken() {
        // Calls within 1000 ms of the last accepted call are dropped. The stamp is updated before
        // the other checks, so a call that exits later still counts as the last one.
        final long check = System.currentTimeMillis();
        long checks = Math.abs(check - mCheckCMIMTokenTime);
        if(checks < 1000L) {
            return;
        }
        mCheckCMIMTokenTime = check;
        // Unlocked early exit; the recheck inside the lock below is the one that decides.
        if(mQueryCMIMTokenState) {
            return;
        }
        String uid = CMIMSDK.getInstance().getUserId();
        if((null == uid) || uid.isEmpty()) {
            return;
        }
        // A valid cached token is handed to the SDK with no network request.
        String token = loadCMIMTokenFromCache(uid);
        if((null != token) && !token.isEmpty()) {
            CMIMCore.writeLogContent(true, "CMIM_LOAD_TOKEN_FROM_CACHE UID(" + uid + ") TOKEN(***)");
            CMIMCore.setCMIMToken(uid, token);
            return;
        }
        /* 每失败一次，查询间隔增加5秒，最多3分钟 */
        long intervals = 10000L;
        // Backoff trace: 0 failures wait 10000 ms, 3 failures wait 25000 ms, and 34 or more hit
        // the 180000 ms cap (10000 + 34 * 5000 = 180000).
        synchronized (this) {
            if(mQueryCMIMTokenState) {
                return;
            }
            if(mQueryCMIMTokenFailedCount > 0) {
                intervals += (mQueryCMIMTokenFailedCount * 5000);
                if(intervals > 180000L) {
                    intervals = 180000L;
                }
            }
            long now = System.currentTimeMillis();
            // A clock set backwards still gives a positive gap through Math.abs; a call inside the
            // window returns without changing any state.
            long sub = Math.abs(now - mQueryCMIMTokenTime);
            if(sub < intervals) {
                return;
            }
            // Setting the flag under the lock means two callers that pass the checks together
            // cannot both send.
            mQueryCMIMTokenTime = now;
            mQueryCMIMTokenState = true;
        }

        CMIMConfig config = CMIMSDK.getInstance().getConfig();
        // A missing or incomplete config clears the in-flight flag, so later calls can try again.
        if((null == config) || config.isIncomplete()) {
            synchronized (this) {
                mQueryCMIMTokenState = false;
            }
            return;
        }
        String cmimToken = config.token;
        if((null == cmimToken) || (cmimToken.length() <= 0)) {
            mQueryCMIMTokenState = false;
            return;
        }
        String url = null;
        // qaEnabled switches to a separate test endpoint; otherwise the production host first goes
        // through HostDefine.replaceHost.
        if(config.qaEnabled){//内网版本，url要加上含qa
            url = "http://qa.api.example/serverapi/getimtoken";
        } else {
            url = HostDefine.replaceHost("https://api.example") + "/serverapi/getimtoken";
        }
        CMIMCore.writeLogContent(true, "CMIM_QUERYING_TOKEN(" + uid + ",***)");
        // Form fields: the SDK user id as tuid, the config token, the app name and version,
        // config.secret as appDevId, and a fixed device type "2".
        final Map<String, String> params = new HashMap<>();
        params.put("tuid", uid);
        params.put("token", cmimToken);
        params.put("appKey", "" + CMIMSDK.getInstance().getAppName());
        params.put("appId", "" + CMIMSDK.getInstance().getAppVersion());
        params.put("appDevId", "" + config.secret);
        params.put("appDevType", "2");
        final CMHttpClient.CMHttpEventListener listener = new CMHttpClient.CMHttpEventListener() {
            // Every failure ends here: it restarts the backoff window from now, adds one to the
            // failure count and clears the in-flight flag, all under the outer instance's lock.
            private void onFailed(int ecode, int rcode, String emsg) {
                CMIMCore.writeLogContent(true, "CMIM_QUERY_TOKEN_FAILED(" + ecode + "/" + rcode + ") " + emsg);
                synchronized (CMIMDelegate.this) {
                    mQueryCMIMTokenTime = System.currentTimeMillis();
                    mQueryCMIMTokenFailedCount++;
                    mQueryCMIMTokenState = false;
                }
            }
            @Override
            public void onCMHttpEventSuccessed(CMHttpRequest req, CMHttpResponse rep) {
                try {
                    String data_string = rep.getContent();
                    JSONObject data_json = null;
                    int status = 0;
                    // An empty body leaves data_json null and status 0, which the next check turns
                    // into a failure.
                    if((null != data_string) && !data_string.isEmpty()) {
                        JSONObject json = new JSONObject(data_string);
                        data_json = json.optJSONObject("data");
                        status = json.optInt("status", 0);
                    }
                    if((null == data_json) || (200 != status)) {
                        onFailed(rep.responseCode, status, "DATA_OR_STATUS_ERROR");
                        return;
                    }
                    // The inner data object must also carry code 200, a user id under either
                    // userId or userid, and a token.
                    int code = data_json.optInt("code", 0);
                    String cuid = data_json.optString("userId");
                    if((null == cuid) || cuid.isEmpty()) {
                        cuid = data_json.optString("userid"); /* maybe userid. */
                    }
                    String ctoken = data_json.optString("token");
                    if(TextUtils.isEmpty(cuid) || TextUtils.isEmpty(ctoken) || (200 != code)) {
                        onFailed(rep.responseCode, status, "CMIM_DATA_OR_CODE_ERROR(" + code + ")");
                        return;
                    }
                    // The returned user id must equal the uid that was queried; on a mismatch it
                    // is a failure and the token is not stored.
                    if(!cuid.contentEquals(uid)) {
                        onFailed(rep.responseCode, status, "CMIM_DIFFERENT_CURRENT_UID(" + cuid + "/" + uid + ")");
                        return;
                    }
                    CMIMCore.writeLogContent(true, "CMIM_QUERY_TOKEN_SUCCESSED UID(" + cuid + ") TOKEN(***)");
                    // The token is cached, handed to the SDK, and the failure count reset, so a
                    // later query waits only the base 10000 ms.
                    saveCMIMTokenToCache(cuid, ctoken);
                    CMIMCore.setCMIMToken(cuid, ctoken);
                    synchronized (CMIMDelegate.this) {
                        mQueryCMIMTokenTime = System.currentTimeMillis();
                        mQueryCMIMTokenFailedCount = 0;
                        mQueryCMIMTokenState = false;
                    }
                } catch(JSONException e) {
                    e.printStackTrace();
                    onFailed(rep.responseCode, -10, "EXCEPTION");
                } catch(Exception e) {
                    e.printStackTrace();
                    onFailed(rep.responseCode, -10, "EXCEPTION");
                } catch(Throwable e) {
                    e.printStackTrace();
                    onFailed(rep.responseCode, -10, "EXCEPTION");
                }
            }
            @Override
            public void onCMHttpEventFailed(CMHttpRequest req, CMHttpResponse rep) {
                // HTTP failures use -100 as the status; without a response the HTTP code is -100
                // too.
                if(null != rep) {
                    onFailed(rep.responseCode, -100, "HTTP_ERROR " + rep.responseMessage);
                }else {
                    onFailed(-100, -100, "HTTP_ERROR");
                }
            }
        };
        // If the post cannot start, the failure handler runs directly, so the in-flight flag is
        // still cleared and the failure counted.
        if(!CMHttpHelper.post(url, params, listener)) {
            listener.onCMHttpEventFailed(null, null);
        }

        return;
    }

    @Override
    public boolean onCMIMReceiveMessageFilter(int appId, int sdkVersion, int msgId, int msgVersion, String msgSender,
                                              String objName, String conditions, byte[] content, int accessId, int pushId, int totalLength, int offset) {
        // Returns true to drop a message and false to keep it; any appId other than 20 is kept
        // with no further checks.
        if(20 != appId) {
            return false;
        }
        long currentMillis = System.currentTimeMillis();

        // While EventBus.getDefault().b() returns true, ids -1963067388 and 807479392 are decided
        // here alone: one per id passes every 200 ms and the rest are dropped, skipping the room
        // checks below.
        if(EventBus.getDefault().b()) {
            if(-1963067388 == msgId) {
                // Example: two such messages 150 ms apart; the first sets the stamp and passes,
                // the second is dropped. A drop does not move the stamp, so the window counts from
                // the last message let through.
                long diff = Math.abs(currentMillis - mLastLeaveTime);
                if(diff < 200L) {
                    return true;
                }
                mLastLeaveTime = currentMillis;
                return false;
            }
            if(807479392 == msgId) {
                long diff = Math.abs(currentMillis - mLastPraiseTime);
                if(diff < 200L) {
                    return true;
                }
                mLastPraiseTime = currentMillis;
                return false;
            }
        }

        // Next, the object name must equal the client's last chatroom id; an empty name, no
        // current room or a different room is logged and dropped.
        if((null == objName) || (objName.length() <= 0)) {
            CMIMCore.writeLogContent(true, "CMIM_FILTER_CHATROOM_MESSAGE_DROP_DIFF_A " + msgSender + "," + objName + "," + conditions);
            return true;
        }

        String currChatroomId = CMIMCalvatraClient.sharedInstance().getLastChatroomID();
        if((null == currChatroomId) || (currChatroomId.length() <= 0)) {
            CMIMCore.writeLogContent(true, "CMIM_FILTER_CHATROOM_MESSAGE_DROP_DIFF_B " + msgSender + "," + objName + "," + conditions);
            return true;
        }
        if(!currChatroomId.contentEquals(objName)) {
            CMIMCore.writeLogContent(true, "CMIM_FILTER_CHATROOM_MESSAGE_DROP_DIFF_C " + msgSender + "," + objName + "," + conditions);
            return true;
        }

        int leavePackageCount = 0;
        // totalLength is counted in units of 800. For example, 159999 gives 199 and is kept
        // without throttling, while 160000 gives 200 and goes on to the id checks.
        leavePackageCount = (totalLength / 800);
        if(leavePackageCount < 200) {
            return false;
        }

        switch(msgId) {
            case -1963067388: {
                // This id is throttled only above 500 units, that is, totalLength of 400800 or
                // more; between 200 and 500 units it passes.
                if(leavePackageCount <= 500) {
                    break;
                }
                long diff = Math.abs(currentMillis - mLastLeaveTime);
                if(diff < 200L) {
                    return true;
                }
                mLastLeaveTime = currentMillis;
                break;
            }
            // Listed with no action, so this id is kept.
            case -8274866: {
                break;
            }
            case 807479392: {
                // Throttled from 200 units up by the same 200 ms rule; the static stamps are the
                // same ones used in the branch above, so a pass there counts here too.
                long diff = Math.abs(currentMillis - mLastPraiseTime);
                if(diff < 200L) {
                    return true;
                }
                mLastPraiseTime = currentMillis;
                break;
            }
        }

        // Any id not handled above is kept.
        return false;
    }

    @Override
    public int onCMIMReceiveMessageHandler(CMIMMsg msg, int z1, int z2, int z3, int time) {

        // Every delivered message is counted before caching or conversion.
        IMLiveMsgMonitor.sharedInstance().addReceivedTotal(1);

        IMLiveMsgMonitor.sharedInstance().onReceivedObject(msg, 1);

        boolean longC = (msg.isType10());
        boolean shortC = (msg.isType11());
        boolean pmC = (msg.isType40());
        // Type code by precedence: isType10 gives 1, else isType11 gives 3, else isType40 gives 2,
        // else 0 and no caching is tried.
        int type = longC ? 1 : shortC ? 3 : pmC ? 2 : 0;
        if(type > 0) { /* 长短连接的消息缓存到本地 */

            String objName = msg.getContent();
            if((null != objName) && !objName.isEmpty()) {
                // Only contents containing "_cuuid_" are stored, with the payload string,
                // conversation key, sender, original name, send time and cache time.
                boolean hasAdapter = objName.contains("_cuuid_");
                if(hasAdapter) {
                    String rcmsg = msg.getPayloadString();
                    long msgId = CMIMDB.insertAdapterMessage(
                            1,
                            type, /* 来自长、短、私信连接 */
                            rcmsg, /* 融云的消息体 */
                            msg.conversationKey,
                            msg.sender, /* 发信人的UID */
                            objName, /* 原始名称 */
                            msg.startTime, /* 消息产生的时间戳 */
                            System.currentTimeMillis()); /* 缓存的时间戳 */
                    // When the insert returns 0 the method returns 0 at once, so that message is
                    // neither converted nor delivered to listeners.
                    if(0 == msgId) { /* 插表失败 */
                        return 0;
                    }
                }
            }
        }

        int ret = 0;
        // Conversion reports back through the repair listener, and only state 0 with a non-null
        // message reaches the message listeners; the bridger's return value goes back to the SDK.
        ret = RCMsgBridger.toRCMessage(msg,
                2,
                new RCMsgBridger.RCMsgBridgerRepairListener(){
                    @Override
                    public void onRCMsgBridgerReapirCallback(int state, Message message) {
                        if((0 != state) || (null == message)) {
                            return;
                        }
                        mMessageListenerMgr.callListeners(message, IMManager.IMType.CMIM, null); /* 通知所有接收消息的监听者 */
                    }
                });

        return ret;
    }

    @Override
    public Map<String, String> onCMIMUploadLogFilterDirectory(String dir) {
        // The dir argument is not read; the map always gives the app log folder and the media
        // cache folder as local paths, each with its upload prefix.
        Map<String, String> data = new HashMap<>();
        String app = ApplicationDelegate.getInstance().getAppDataPath() + "/logs";
        data.put(app, "/app_log/");
        String media = CMIMBaseHelper.getInstance().getCacheDir() + "/vvmedia";
        data.put(media, "/vvmedia/");
        return data;
    }

    @Override
    public Map<String, String> onCMIMUploadLogFilterFile(String file) {
        // Also ignores its argument and maps the single Rong SDK log file to its remote path.
        String rong = ApplicationDelegate.getInstance().getAppDataPath() + "/rong_log/rong_sdk.log";
        Map<String, String> data = new HashMap<>();
        data.put(rong, "/rong_log/rong_sdk.log");
        return data;
    }

    private void reportDBGDataToService(String tag, Map<String, String> data, boolean infoc, boolean shence) {
        if(TextUtils.isEmpty(tag)) {
            return;
        }
        // An empty tag skips the report; the two flags are passed on unchanged to pick the
        // reporting channels.
        ApplicationDelegate.getInstance().reportData(tag, data, infoc, shence);
    }

    private void reportDBGDataToUrl(String url, Map<String, String> data) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        if((null == data) || data.isEmpty()) {
            return;
        }
        // Neither callback looks at the response, so URL reports are fire-and-forget.
        CMHttpClient.CMHttpEventListener call = new CMHttpClient.CMHttpEventListener() {
            @Override
            public void onCMHttpEventSuccessed(CMHttpRequest req, CMHttpResponse rep) {

            }
            @Override
            public void onCMHttpEventFailed(CMHttpRequest req, CMHttpResponse rep) {

            }
        };
        CMHttpHelper.post(url, data, call);
    }

    private void reportDBGDataToUser(String uid, Map<String, String> data) {
        if(TextUtils.isEmpty(uid)) {
            return;
        }
        if((null == data) || data.isEmpty()) {
            return;
        }
        // rpid is the current time plus a random suffix from 0 to 9999, shared by every chunk of
        // this report.
        final long now = System.currentTimeMillis();
        final long rnd = (long)(Math.random() * 10000.0);
        final String rpid = "RPID:" + (now + "_" + rnd);
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entries = data.entrySet();
        for (final Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String val = entry.getValue();
            // Each chunk opens with the rpid line. Once an entry pushes it past 512 characters it
            // is sent and a new chunk begins, so a chunk can exceed 512 by up to one entry;
            // entries follow HashMap order, which is unspecified.
            if(builder.length() <= 0) {
                builder.append(rpid + "\n");
            }
            builder.append(key);
            builder.append("=");
            builder.append(val);
            builder.append("\n");
            if(builder.length() > 512) { /* 内容过长时分条发送 */
                String content = builder.toString().trim();
                // sendContent is null if building the JSON failed; the send has no callback, so
                // its result is not observed.
                String sendContent = buildPrivateTextMessage(uid, content);
                CMIMCalvatraClient.sharedInstance().sendPrivateMessage(0,
                        uid,
                        "app:lettermsgcontent",
                        sendContent,
                        null,
                        null,
                        null,
                        null,
                        null);

                builder = new StringBuilder();
            }
        }
        // Whatever is left after the last full chunk goes out as a final, shorter message.
        if(builder.length() > 0) {
            String content = builder.toString().trim();
            String sendContent = buildPrivateTextMessage(uid, content);
            CMIMCalvatraClient.sharedInstance().sendPrivateMessage(0,
                    uid,
                    "app:lettermsgcontent",
                    sendContent,
                    null,
                    null,
                    null,
                    null,
                    null);
        }

        return;
    }

    private String buildPrivateTextMessage(String targetId, String content) {
        if(TextUtils.isEmpty(targetId)) {
            return null;
        }
        if(TextUtils.isEmpty(content)) {
            return null;
        }

        // The current account supplies the sender fields; its createTime is sent under the level
        // key.
        final BasicUserInfo user = AccountManager.getInstance().getCurrentAccount();
        String mUserName = user.nickname;
        String mUserId = user.userId;
        String mUserPhoto = user.face;
        long level = user.createTime;

        // All fields go into one JSONObject; on a JSONException the method returns null.
        JSONObject dataBuilder = new JSONObject();
        String dataJSON = null;
        try {
            dataBuilder.put("content", String.valueOf(content));
            dataBuilder.put("type", String.valueOf(1));
            dataBuilder.put("time", "" + System.currentTimeMillis());
            dataBuilder.put("face", mUserPhoto);
            dataBuilder.put("uname", mUserName);
            dataBuilder.put("sex", "-1");
            dataBuilder.put("sid", mUserId);
            dataBuilder.put("rid", targetId);
            dataBuilder.put("level", String.valueOf(level));
            dataBuilder.put("verify", "0");
            dataBuilder.put("relation", 50008);
            dataBuilder.put("extra", "");
            dataBuilder.put("offon", 0);
            dataBuilder.put("reddot", 0);
            dataBuilder.put("inbubble", "");
            dataBuilder.put("worn_badge", "");
            dataBuilder.put("ridhastosid", 1);
            dataBuilder.put("sidhastorid", 1);
            dataJSON = dataBuilder.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJSON;
    }

    /**
     * Same chunking as reportDBGDataToUser, but each chunk is wrapped by buildGroupTextMessage and
     * sent as a group message.
     */
    private void reportDBGDataToGroup(String targetId, Map<String, String> data) {
        if(TextUtils.isEmpty(targetId)) {
            return;
        }
        if((null == data) || data.isEmpty()) {
            return;
        }

        final long now = System.currentTimeMillis();
        final long rnd = (long)(Math.random() * 10000.0);
        final String rpid = "RPID:" + (now + "_" + rnd);
        StringBuilder builder = new StringBuilder();
        Set<Map.Entry<String, String>> entries = data.entrySet();
        for (final Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String val = entry.getValue();
            if(builder.length() <= 0) {
                builder.append(rpid + "\n");
            }
            builder.append(key);
            builder.append("=");
            builder.append(val);
            builder.append("\n");
            if(builder.length() > 512) { /* 内容过长时分条发送 */
                String content = builder.toString().trim();
                String sendContent = buildGroupTextMessage(targetId, content);
                CMIMCalvatraClient.sharedInstance().sendGroupMessage(0,
                        targetId,
                        "app:lettergroupmsgcontent",
                        sendContent,
                        null,
                        null,
                        null,
                        null,
                        null);

                builder = new StringBuilder();
            }
        }
        if(builder.length() > 0) {
            String content = builder.toString().trim();
            String sendContent = buildGroupTextMessage(targetId, content);
            CMIMCalvatraClient.sharedInstance().sendGroupMessage(0,
                    targetId,
                    "app:lettergroupmsgcontent",
                    sendContent,
                    null,
                    null,
                    null,
                    null,
                    null);
        }

        return;
    }

    /**
     * Builds the group JSON from the same account fields plus the group id, a fixed group name and
     * zeroed flags; unlike the private form it has no photo field, and face is false.
     */
    private String buildGroupTextMessage(String groupId, String content) {
        if(TextUtils.isEmpty(groupId)) {
            return null;
        }
        if(TextUtils.isEmpty(content)) {
            return null;
        }

        final BasicUserInfo user = AccountManager.getInstance().getCurrentAccount();
        String mUserName = user.nickname;
        String mUserId = user.userId;
        long level = user.createTime;

        JSONObject dataBuilder = new JSONObject();
        String dataJSON = null;
        try {
            dataBuilder.put("inbubble", 0);
            dataBuilder.put("miniversion", 0);
            dataBuilder.put("time", "" + System.currentTimeMillis());
            dataBuilder.put("extra", "");
            dataBuilder.put("worn_badge", "");
            dataBuilder.put("gname", "lm_dbg_report");
            dataBuilder.put("verify", 0);
            dataBuilder.put("relation", 0);
            dataBuilder.put("uname", String.valueOf(mUserName));
            dataBuilder.put("sex", "-1");
            dataBuilder.put("isHiddenNotify", 0);
            dataBuilder.put("mentionedUsers", "[]");
            dataBuilder.put("gicon", "");
            dataBuilder.put("version", 0);
            dataBuilder.put("isMentioned", false);
            dataBuilder.put("type", 1048577);
            dataBuilder.put("state", 0);
            dataBuilder.put("sid", mUserId);
            dataBuilder.put("level", String.valueOf(level));
            dataBuilder.put("notifyType", 0);
            dataBuilder.put("gid", groupId);
            dataBuilder.put("role", "0");
            dataBuilder.put("face", false);
            dataBuilder.put("content", content);
            dataJSON = dataBuilder.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataJSON;
    }

    @Override
    public void onCMIMReportPingResult(boolean fast, CMIMDebuger.CMIMDebugContext debug, CMPingTest.CMPingContext ping) {
        // Both contexts are required, and nothing is reported when no account is signed in.
        if((null == debug) || (null == ping)) {
            return;
        }
        final BasicUserInfo user = AccountManager.getInstance().getCurrentAccount();
        if(null == user) {
            return;
        }

        final Map<String, String> data = new HashMap<>();
        // String concatenation turns a null field into the text "null" rather than leaving the key
        // out.
        data.put("dbg_ping_appvname", "" + ApplicationDelegate.getInstance().getVersionName());
        data.put("dbg_ping_appvcode", "" + ApplicationDelegate.getInstance().getVersionCode());
        data.put("dbg_ping_report_time", "" + System.currentTimeMillis());
        data.put("dbg_ping_report_net", "" + CMIMBaseHelper.getInstance().getNetworkType());
        // The current user has been checked for null above.
        data.put("dbg_ping_uid", "" + user.userId);
        data.put("dbg_ping_unick", "" + user.nickname);
        data.put("dbg_ping_country", "" + user.countryCode);
        data.put("dbg_ping_country_code", "" + user.language);

        data.put("dbg_ping_cmdid", "" + debug.cmdId);
        data.put("dbg_ping_host", "" + ping.target);
        data.put("dbg_ping_count", "" + ping.count);
        data.put("dbg_ping_timeout", "" + ping.timeout);
        data.put("dbg_ping_dur", "" + ping.durationMs);
        data.put("dbg_ping_ecode", "" + ping.status);
        data.put("dbg_ping_rcode", "" + ping.exitCode);
        data.put("dbg_ping_emsg", "" + ping.error);
        data.put("dbg_ping_cname", "" + ping.cname);
        data.put("dbg_ping_ip", "" + ping.ip);
        data.put("dbg_ping_packets", "" + ping.packetsSent);
        data.put("dbg_ping_received", "" + ping.packetsReceived);
        data.put("dbg_ping_loss", "" + ping.lossRate);
        data.put("dbg_ping_delay_min", "" + ping.minRtt);
        data.put("dbg_ping_delay_avg", "" + ping.avgRtt);
        data.put("dbg_ping_delay_max", "" + ping.maxRtt);
        data.put("dbg_ping_delay_mdev", "" + ping.mdevRtt);

        /* infoc/shence */
        if(debug.infocEnabled || debug.shenceEnabled) {
            // The four sinks are independent: each one that is enabled gets the same map, so one
            // report can go out several ways.
            reportDBGDataToService("kewl_cmim_dbg_ping_test", data,
                    debug.infocEnabled,
                    debug.shenceEnabled);
        }

        /* webapi */
        if(!TextUtils.isEmpty(debug.reportUrl)) {
            reportDBGDataToUrl(debug.reportUrl, data);
        }

        /* 私信 */
        if(!TextUtils.isEmpty(debug.reportUid)) {
            reportDBGDataToUser(debug.reportUid, data);
        }

        /* 群聊 */
        if(!TextUtils.isEmpty(debug.reportGid)) {
            reportDBGDataToGroup(debug.reportGid, data);
        }

        return;
    }

    @Override
    public void onCMIMReportHttpRequest(boolean fast, CMIMDebuger.CMIMDebugContext debug, CMHttpRequest.CMHttpMonitorData MD) {
        // Both contexts are required; the account check comes later, after encoding.
        if((null == debug) || (null == MD)) {
            return;
        }

        final Map<String, String> data = new HashMap<>();

        String errmsg = null;
        if(!TextUtils.isEmpty(MD.emsg)) {
            try {
                // Free-text fields are URL-encoded as UTF-8; an empty value or an encoding failure
                // leaves the variable null, reported as "null".
                errmsg = URLEncoder.encode(MD.emsg, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        String rspmsg = null;
        if(!TextUtils.isEmpty(MD.rmsg)) {
            try {
                rspmsg = URLEncoder.encode(MD.rmsg, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        String params = null;
        if(!TextUtils.isEmpty(MD.params)) {
            try {
                params = URLEncoder.encode(MD.params, "UTF-8");
            } catch(UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        int net_type = 0, net_wifi = 0, net_mob = 0;
        // Network details are read only when the device is online; otherwise type and both
        // strengths stay 0.
        CMIMNetworkHelper.CMIMNetworkInfo info = CMIMNetworkHelper.getNetworkInfo(false);
        if((null != info) && info.isOnline()) {
            net_type = info.type;
            net_wifi = info.rssi;
            net_mob = info.signalLevel;
        }

        final BasicUserInfo user = AccountManager.getInstance().getCurrentAccount();
        if(null == user) {
            return;
        }
        data.put("dbg_http_appvname", "" + ApplicationDelegate.getInstance().getVersionName());
        data.put("dbg_http_appvcode", "" + ApplicationDelegate.getInstance().getVersionCode());
        data.put("dbg_http_report_time", "" + System.currentTimeMillis());
        data.put("dbg_http_report_net", "" + CMIMBaseHelper.getInstance().getNetworkType());
        data.put("dbg_http_uid", "" + user.userId);
        data.put("dbg_http_unick", "" + user.nickname);
        data.put("dbg_http_country", "" + user.countryCode);
        data.put("dbg_http_country_code", "" + user.language);

        data.put("dbg_http_cmdid", "" + debug.cmdId);
        data.put("dbg_http_nettype", "" + net_type);
        data.put("dbg_http_wifi_strengths", "" + net_wifi);
        data.put("dbg_http_mobile_strengths", "" + net_mob);
        // proxySettings is read directly, so MD must carry one.
        data.put("dbg_http_vpn_state", "" + MD.proxySettings.vpnType);
        data.put("dbg_http_proxy_host", "" + MD.proxySettings.httpProxyHost);
        data.put("dbg_http_proxy_port", "" + MD.proxySettings.httpProxyPort);
        data.put("dbg_https_proxy_host", "" + MD.proxySettings.httpsProxyHost);
        data.put("dbg_https_proxy_port", "" + MD.proxySettings.httpsProxyPort);

        data.put("dbg_http_ip", "" + MD.ip);

        StringBuilder url = new StringBuilder();
        String apiurl = MD.proto + "://";
        apiurl += MD.host;
        // Port 80 or a port of 0 or less is left out of the URL; any other value, 443 included, is
        // added after a colon.
        boolean isDefaultPort = ((80 == MD.port) || (0 >= MD.port));
        if(isDefaultPort) {
            /* ignore. */
        }else {
            apiurl += ":";
            apiurl += MD.port;
        }
        if(!TextUtils.isEmpty(MD.path)) {
            apiurl += MD.path;
        }
        // Protocol, host, optional port and optional path are joined in that order into one URL
        // field.
        url.append(apiurl);
        data.put("dbg_http_url", "" + url.toString());

        data.put("dbg_http_method", "" + MD.httpMethod);
        data.put("dbg_http_params", "" + params);
        data.put("dbg_http_ecode", "" + MD.ecode);
        data.put("dbg_http_emsg", "" + errmsg);
        data.put("dbg_http_rcode", "" + MD.rcode);
        data.put("dbg_http_rmsg", "" + rspmsg);
        data.put("dbg_http_cleng", "" + MD.contentLength);
        data.put("dbg_http_rleng", "" + MD.receiveLength);
        data.put("dbg_http_dcrc32", "" + MD.dataCrc32);

        data.put("dbg_http_inittime", "" + MD.initTime);
        data.put("dbg_http_parsetime", "" + MD.parseTime);
        data.put("dbg_http_parsedur", "" + MD.parseDur);
        data.put("dbg_http_conntime", "" + MD.connectTime);
        data.put("dbg_http_conndur", "" + MD.connectDur);
        data.put("dbg_http_reqtime", "" + MD.requestTime);
        data.put("dbg_http_reqdur", "" + MD.requestDur);
        data.put("dbg_http_reptime", "" + MD.responseTime);
        data.put("dbg_http_repdur", "" + MD.responseDur);
        data.put("dbg_http_datatime", "" + MD.dataTime);
        data.put("dbg_http_datadur", "" + MD.dataDur);
        data.put("dbg_http_donetime", "" + MD.doneTime);
        data.put("dbg_http_alldur", "" + MD.allDur);

        /* infoc/shence */
        if(debug.infocEnabled || debug.shenceEnabled) {
            // Goes to the same four sinks as the ping report, under the HTTP tag.
            reportDBGDataToService("kewl_cmim_dbg_http_test", data,
                    debug.infocEnabled,
                    debug.shenceEnabled);
        }

        /* webapi */
        if(!TextUtils.isEmpty(debug.reportUrl)) {
            reportDBGDataToUrl(debug.reportUrl, data);
        }

        /* 私信 */
        if(!TextUtils.isEmpty(debug.reportUid)) {
            reportDBGDataToUser(debug.reportUid, data);
        }

        /* 群聊 */
        if(!TextUtils.isEmpty(debug.reportGid)) {
            reportDBGDataToGroup(debug.reportGid, data);
        }

        return;
    }

    @Override
    public void onCMIMReportDnsResult(boolean fast, CMIMDebuger.CMIMDebugContext debug,
                                      String type, String dns, String record, String[] array, long delay) {
        // A report needs a DNS host name and a signed-in account.
        if(TextUtils.isEmpty(dns)) {
            return;
        }

        final BasicUserInfo user = AccountManager.getInstance().getCurrentAccount();
        if(null == user) {
            return;
        }

        final Map<String, String> data = new HashMap<>();
        data.put("dbg_dns_appvname", "" + ApplicationDelegate.getInstance().getVersionName());
        data.put("dbg_dns_appvcode", "" + ApplicationDelegate.getInstance().getVersionCode());
        data.put("dbg_dns_report_time", "" + System.currentTimeMillis());
        data.put("dbg_dns_report_net", "" + CMIMBaseHelper.getInstance().getNetworkType());
        data.put("dbg_dns_uid", "" + user.userId);
        data.put("dbg_dns_unick", "" + user.nickname);
        data.put("dbg_dns_country", "" + user.countryCode);
        data.put("dbg_dns_country_code", "" + user.language);

        data.put("dbg_dns_host", "" + dns);
        data.put("dbg_dns_delay", "" + delay);
        data.put("dbg_dns_record", "" + type);
        data.put("dbg_dns_content", "" + record);
        // Each resolved entry gets its own indexed key; for example, two results become
        // dbg_dns_ret_0 and dbg_dns_ret_1.
        if((null != array) && (array.length > 0)) {
            for(int i = 0; i < array.length; i++) {
                data.put("dbg_dns_ret_" + i, "" + array[i]);
            }
        }

        /* infoc/shence */
        if(debug.infocEnabled || debug.shenceEnabled) {
            // Goes to the same four sinks as the other reports, under the DNS tag.
            reportDBGDataToService("kewl_cmim_dbg_dns_test", data,
                    debug.infocEnabled,
                    debug.shenceEnabled);
        }

        /* webapi */
        if(!TextUtils.isEmpty(debug.reportUrl)) {
            reportDBGDataToUrl(debug.reportUrl, data);
        }

        /* 私信 */
        if(!TextUtils.isEmpty(debug.reportUid)) {
            reportDBGDataToUser(debug.reportUid, data);
        }

        /* 群聊 */
        if(!TextUtils.isEmpty(debug.reportGid)) {
            reportDBGDataToGroup(debug.reportGid, data);
        }

        return;
    }

    /**
     * Sends an HTTP request message by CMIM tool kit.
     * @param msg the HTTP request to send
     * @return error code( 0 - ok, < 0 - failed)
     */
    @Override
    public int wrapSendHttpMessage(HttpMsg msg) {
        // Each code marks the first gate that failed: wrap mode not 1 or 2 -1, no URL -2, HTTP
        // messaging off -3, message not marked for wrapping -4, host not enabled -5,
        // beforeRequestStart throwing -6, other methods -10, header decoding -30/-31, parameter
        // errors -50 to -63, failure to start the send -100. A null message returns 0 without
        // sending.
        if(null == msg) {
            return 0;
        }

        int state = RemoteConfig.getHttpWrapMode();
        if((1 != state) && (2 != state)) {
            return -1;
        }

        String url1 = msg.getUrl(); /* 优先使用原生url */
        String url2 = msg.getBaseUrl(); /* 为空则使用baseUrl */
        // getUrl wins; baseUrl is only the fallback, used for the emptiness and host checks.
        String url = (TextUtils.isEmpty(url1) ? url2 : url1);
        if(TextUtils.isEmpty(url)) {
            return -2;
        }

        int httpMessageState = CMIMSDK.getHttpMessageState();
        if(0 == httpMessageState) { /* 未启用 */
            return -3;
        }
        if(!msg.isWrapToImCon()) {
            return -4;
        }

        boolean httpEnabled = CMIMCalvatraClient.isHttpMessageHostEnabled(url);
        if(!httpEnabled) {
            return -5;
        }
        // When getUrl was empty, beforeRequestStart runs before the URL is read a second time;
        // that second read is what is sent and quoted in errors.
        if(TextUtils.isEmpty(url1)) {
            try {
                msg.beforeRequestStart();
            } catch(Exception e) {
                e.printStackTrace();
                return -6;
            }
        }
        final String requestUrl = msg.getUrl(); /* 二次取url */

        /* GET、POST方法 */
        String httpMethod = null;
        switch(msg.getMethod()) {
            case GET: {
                httpMethod = "GET";
                break;
            }
            case POST: {
                httpMethod = "POST";
                break;
            }
            default: {
                return -10;
            }
        }

        // Non-empty header values are URL-decoded in place with setValue, so the send gets the
        // decoded values.
        Map<String, String> headers = msg.getHeaders();
        if((null != headers) && (headers.size() > 0)) {
            Set<Map.Entry<String, String>> set = null;
            for(Map.Entry<String, String> i : (set = headers.entrySet())) {
                String v = i.getValue();
                try {
                    if(!TextUtils.isEmpty(v)) {
                        v = URLDecoder.decode(v, "UTF-8");
                    }
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return -30;
                } catch(Exception e) {
                    e.printStackTrace();
                    return -31;
                }
                i.setValue(v);
            }
        }

        // The text body is parsed as a form, split on & and then on =. For example, "a=1&b=" gives
        // a=1 and an empty b; "a=1=2" keeps only a=1; "=x" fails with -52 and "a=1&&b=2" with -51.
        String params = msg.getReqTextData();
        Map<String, String> parameters = null;
        if(!TextUtils.isEmpty(params)) {
            int i = 0;
            parameters = new HashMap<String, String>();
            String[] ps = params.split("&");
            if((null == ps) || (ps.length <= 0)) {
                return -50;
            }
            for(i = 0; i < ps.length; i++) {
                if(TextUtils.isEmpty(ps[i])) {
                    return -51;
                }
                String[] kv = ps[i].split("=");
                if(TextUtils.isEmpty(kv[0])) {
                    return -52;
                }
                String key = null;
                try {
                    key = URLDecoder.decode(kv[0], "UTF-8");
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return -60;
                } catch(Exception e) {
                    e.printStackTrace();
                    return -61;
                }
                if(1 == kv.length) { /* maybe null string. */
                    parameters.put(key, "");
                }else {
                    String val = null;
                    if(!TextUtils.isEmpty(kv[1])) {
                        try {
                            val = URLDecoder.decode(kv[1], "UTF-8");
                        } catch(UnsupportedEncodingException e) {
                            e.printStackTrace();
                            return -62;
                        } catch(Exception e) {
                            e.printStackTrace();
                            return -63;
                        }
                    }else {
                        val = "";
                    }
                    parameters.put(key, val);
                }
            }
        }

        final HttpMsg request = msg;
        // rsnerrs stays empty and is passed as the header map in every response.
        final HashMap<String, String> rsnerrs = new HashMap<String, String>();
        CMIMBridger.CMIMSendMessageListener listener = new CMIMBridger.CMIMSendMessageListener() {
            @Override
            public void onCMIMSendMessageCallback(int ecode, String emsg, CMIMMsg msg, Object ex) {
                HttpMsg.HttpMsgListener listener = request.getListener();
                if(null == listener) {
                    return;
                }
                // A send failure becomes an Exception whose text holds the ecode, message ids,
                // sequence, send time, uuid and URL.
                if(0 != ecode) {
                    listener.onError(new Exception("SEND_HTTP_MESSAGE_BY_CMIM_FAILED(" + ecode + ") CMSGID(" + msg.msgId + ") SMSGID(" + msg.smsgId + ") SQUENCE(" + msg.sid + ") STIME(" + msg.sendTime + ") UUID(" + msg.uuid + ") URL(" + requestUrl + ")"));
                    return;
                }
                // dataType 60 carries the response code and body, so a 12-character body reports
                // size 12; any other successful result is reported as 200 with an empty body.
                boolean success = (60 == msg.dataType);
                if(success) {
                    String jsons = msg.response;
                    if(TextUtils.isEmpty(jsons)) { /* maybe null string. */
                        listener.onResponse(msg.responseCode, rsnerrs, 0, "");
                        return;
                    }
                    int size = jsons.length();
                    listener.onResponse(msg.responseCode, rsnerrs, size, jsons);
                    return;
                }
                listener.onResponse(200, rsnerrs, 0, "");
            }
        };

        // The URL, method, parsed parameters and decoded headers are sent with two 10000 timeouts;
        // only the start code is checked here, and the result arrives through listener.
        int state2 = CMIMCalvatraClient.sharedInstance().sendHttpMessage(requestUrl,
                httpMethod,
                parameters,
                headers,
                10000,
                10000,
                false,
                null,
                listener);
        if(0 != state2) {
            return -100;
        }

        return 0;
    }
}
