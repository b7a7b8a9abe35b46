/*
 * Turns one raw FCM payload into a PushMessage and dispatches it. A parse failure is traced with
 * code 20 and handling stops there. A parsed message is marked with source 0, and its channel
 * value selects an IPushHandle from FunctionHandleManager. Its push id is checked against the push
 * message database so the same push is handled once; a repeat is reported as not shown. Whether or
 * not a handler ran, every parsed message is then traced as an arrival and reported to the server
 * with action 1.
 */
package com.torrovex.push.fcmpush.process;

import com.cm.common.util.StringUtil;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.notification.NotificationCommon;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.push.PushHelper;
import com.torrovex.push.common.base.AbstractPushMessageHandler;
import com.torrovex.push.common.base.IPushHandle;
import com.torrovex.push.common.bean.PushMessage;
import com.torrovex.push.common.database.PushMessageDBHelper;
import com.torrovex.push.common.utils.CMPushLog;
import com.torrovex.push.common.utils.FunctionHandleManager;
import com.torrovex.push.common.utils.PushDefine;
import com.torrovex.push.fcmpush.report.FcmPushReport;
import com.torrovex.push.fcmpush.util.FcmPushMessageParser;

import java.util.List;

public class FcmPushMessageHandler extends AbstractPushMessageHandler {


    /**
     * A null payload is ignored without any trace.
     */
    public static void onMessageReceived(Object msg) {
        if (msg != null) {
            LogHelper.d("FcmPushMessageHandler", "onMsgReceive -> msg = " + msg);
            FcmPushMessageParser parser = new FcmPushMessageParser();
            PushMessage message = parser.parse(msg);
            if (message != null) {
                message.source = 0;
                new StringBuilder("AbstractPushMessageHandler :: processMsg() params: pushMsg = [").append(message)
                        .append("]");
                CMPushLog.getInstance();
                if (message != null) {
                    FunctionHandleManager handleManager = FunctionHandleManager.getInstance(PushHelper.getAppContext());
                    if (handleManager != null) {
                        String functionType = message.getValue(PushDefine.MessageKey.CHANNEL);
                        IPushHandle handle;
                        if (functionType == null) {
                            handle = null;
                        } else {
                            // The channel string is parsed as a number and narrowed to int, so "3"
                            // asks for the handle under key 3. With no handle, the message is
                            // neither stored nor handled.
                            handle = handleManager.getHandle((int) StringUtil.parseLong(functionType));
                        }
                        if (handle != null) {
                            CMPushLog.getInstance();
                            List<PushMessage> sameIdMessages;
                            // The lookup and the insert run under one class-wide lock. Two threads
                            // delivering the same push id therefore cannot both find it absent and
                            // both insert it.
                            synchronized (FcmPushMessageHandler.class) {
                                sameIdMessages = PushMessageDBHelper.getInstance(PushHelper.getAppContext())
                                        .queryByPushId(message.getValue("pushid"));
                                if (sameIdMessages == null || sameIdMessages.size() == 0) {
                                    PushMessageDBHelper.getInstance(PushHelper.getAppContext()).insert(message);
                                }
                            }
                            // sameIdMessages keeps the result read inside the lock, so only the
                            // thread that inserted the message goes on to handle it.
                            if (sameIdMessages != null && sameIdMessages.size() > 0) {
                                // A message with this push id was already handled: report it as not shown
                                CMPushLog.getInstance();
                                new StringBuilder("the same push msg id=").append(sameIdMessages.toString());
                                NotificationCommon.reportMsgAction2(message.getValue(PushDefine.MessageKey.PUSH_ID), 4,
                                        message.source, message, 1, "push id 相同不展示");
                            } else {
                                handle.handle(message);
                            }
                        }
                    }
                }
                // These fields are read here because the arrival trace runs for every parsed
                // message, including ones with no handle and ones already seen.
                String pushId = message.getValue(PushDefine.MessageKey.PUSH_ID);
                String msgType = message.getValue(PushDefine.MessageKey.PUSH_TYPE);
                String content = message.getValue(PushDefine.MessageKey.CONTENT);
                String fromId = message.getValue(PushDefine.MessageKey.UID);

                // Missing values are sent as empty strings rather than null.
                new BaseTracerImpl("kewl_push_arrival")
                        .put("notifyid", pushId == null ? "" : pushId)
                        .put("pushtype", msgType == null ? "" : msgType)
                        .put("wenan", content == null ? "" : content)
                        .put("f_userid", fromId == null ? "" : fromId)
                        .put("userid2", AccountManager.getInstance().getUserId())
                        .put("pform", "fcm").report();

                // Action 1 with result 0. reportAction also drops any message without a push id.
                FcmPushReport.getInstance().reportAction(1, message, 0, "");

            } else {
                SensorsTracerUtils.trackPushIllegal(20, "FcmPushMessageHandler:解析msg失败");
            }
        }
    }
}
