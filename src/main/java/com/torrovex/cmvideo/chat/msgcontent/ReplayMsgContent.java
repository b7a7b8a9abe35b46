/*
 * Rebuilds message content objects from chat-history records so the records can be replayed.
 * toMessageContent lowercases each record's objectName and matches it by substring against a fixed
 * sequence of type markers. It then builds the matching content type from the record's content
 * fields, with fromUserId as the sender id where a constructor takes one. Text messages get sender
 * info attached and are wrapped as ChatMsgContent. Every other BaseContent result also receives
 * the record's common data. An unmatched objectName yields null, and an exception is printed and
 * whatever msg held at that point is returned.
 */
package com.torrovex.cmvideo.chat.msgcontent;

import android.net.Uri;

import com.google.gson.Gson;
import com.torrovex.cmvideo.chat.request.result.ChatHistoryListResult;
import com.calvatra.immsgmodel.BaseContent;
import com.calvatra.immsgmodel.GiftMsgContent;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;

import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

/**
 * 回看消息对象
 */
public class ReplayMsgContent {

    public static MessageContent toMessageContent(ChatHistoryListResult.ChatData result) {
        MessageContent msg = null;
        try {
            new Gson();
            // A null record, content or objectName skips all branches and returns null.
            if (result != null && result.content != null && result.objectName != null) {
                // Lowercases the caller's record in place, so "RC:TxtMsg" becomes "rc:txtmsg"
                // there too. Because matching uses contains, the first marker in the chain that
                // appears anywhere in the name wins.
                result.objectName = result.objectName.toLowerCase();
                if (result.objectName.contains("rc:txtmsg")) {
                    TextMessage mTextMessage = TextMessage.obtain(result.content.content);
                    mTextMessage.setExtra(result.content.extra);
                    UserInfo userInfo = null;
                    if (result.content.user != null) {
                        // A user without an icon gets a null portrait URI, and a record without a
                        // user leaves userInfo null.
                        Uri uri = null;
                        if (result.content.user.icon != null) {
                            uri = Uri.parse(result.content.user.icon);
                        }
                        userInfo = new UserInfo(result.content.user.id, result.content.user.name, uri);
                    }
                    mTextMessage.setUserInfo(userInfo);
                    msg = ChatMsgContent.createChatMsgFromTextMessage(mTextMessage);
                } else if (result.objectName.contains("joinchatroommsg")) {
                    // The arguments after the sender id are the fixed values "1", 2, 0 and 0 for
                    // every replayed join.
                    msg = new JoinChatroomMsgContent(result.content.name,
                            result.content.logo, result.fromUserId, "1", 2, 0, 0);
                } else if (result.objectName.contains("leavechatroommsg")) {
                    msg = new LeaveChatroomMsgContent(result.content.name,
                            result.content.logo, result.fromUserId);
                } else if (result.objectName.contains("praisemsgcontent")) {
                    // Every replayed praise passes 1 as its isFirst value.
                    msg = new PraiseMsgContent(result.content.name, result.content.logo,
                            result.content.count, result.content.color, 1, result.fromUserId);
                } else if (result.objectName.contains("praisecountmsg")) {
                    msg = new PraiseCountMsgContent(result.content.name, result.content.logo,
                            result.content.count, result.content.bozhume, result.fromUserId);
                } else if (result.objectName.contains("multimediamsg")) {
                    msg = new ChatMultiMediaMsgContent(result.content.name, result.content.logo, result.content.uid,
                            result.content.mmfile, result.content.type, result.content.vid);
                } else if (result.objectName.contains("giftmsgcontent")) {
                    int animalType = 0;
                    try {
                        // A null or non-numeric animationType throws inside parseInt, is caught,
                        // and leaves animalType at 0.
                        animalType = Integer.parseInt(result.content.animationType);
                    } catch (Exception e) {
                    }
                    msg = new GiftMsgContent(result.content.name, result.content.logo, result.content.uid,
                            result.content.param1, result.content.param2, result.content.giftImage,
                            result.content.type, animalType, result.content.orderstamp, result.content.giftcount, result.content.downloaduri);
                }

                // ChatMsgContent results are excluded here, so text messages never receive the
                // record's common data.
                if (msg != null && msg instanceof BaseContent && !(msg instanceof ChatMsgContent)) {
                    ((BaseContent) msg).setCommonData(BaseContent.CommonData.fromJsonString(result.content.commonData));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msg;
    }
}
