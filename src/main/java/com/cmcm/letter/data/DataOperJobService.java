/*
 * Runs the app's local message-database requests on a background worker. A caller enqueues an
 * Intent whose "request_type" extra selects one branch of onHandleWork. Each branch reads its own
 * extras and calls managers obtained through getInstance for private letters, system messages,
 * group messages, group notices, conversations, group members or account data. Where a
 * "result_call_back" ResultReceiver is supplied, most branches reply with code 1 and a
 * "result_data" bundle, or code 2 when there is nothing. The larger reads live in the private
 * static helpers, some of which send several pages to one receiver. The only shared state is the
 * static needsBugReport flag, which one request sets and a later request clears.
 */
package com.cmcm.letter.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.FixedJobIntentService;
import android.text.TextUtils;
import android.util.Base64;

import com.cmcm.letter.data.database.AccountDataManager;
import com.cmcm.letter.data.database.ConversationManager;
import com.cmcm.letter.data.database.GroupMemberManager;
import com.cmcm.letter.data.database.GroupMsgManager;
import com.cmcm.letter.data.database.GroupNoticeManager;
import com.cmcm.letter.data.database.MsgContentManager;
import com.cmcm.letter.data.database.SysMsgManager;
import com.cmcm.letter.data.database.WrapperDatabase;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.BugReportUtil;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The database selector values used across the branches follow the table numbers passed to
 * DataDef.getTableName in the delete and update code: 1 for private letters with
 * MsgContentManager, 2 for system messages with SysMsgManager, 4 for group messages with
 * GroupMsgManager and 7 for group notices with GroupNoticeManager.
 */
public class DataOperJobService extends FixedJobIntentService {

    /**
     * Passes the intent to enqueueWork under the fixed job id 10111, so every enqueue of this
     * service uses the same id. The work is later delivered to onHandleWork on the service's
     * worker thread rather than the caller's.
     */
    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, DataOperJobService.class, 10111, work);
    }

    /**
     * Raised when the request type cannot be read from an intent. While it is set, the next
     * request of type 256 reports its "request_param_test" bytes and lowers it again. Because it
     * is static, it persists across work items for as long as the process lives.
     */
    private static boolean needsBugReport = false;

    /**
     * Reads "request_type" (default 0) and dispatches on it. A type with no matching case,
     * including 0 and a 256 that arrives while the flag is down, reaches the default branch and
     * does nothing.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // The null check stays even though the parameter is marked @NonNull, because the
        // annotation is not enforced at run time.
        if (intent == null) {
            return;
        }
        int requestType = 0;
        // Reading any extra unparcels the whole extras bundle, which can throw. In that case the
        // request is dropped, a report with code 2022 and sub-code 0 is sent, and needsBugReport
        // is raised so that a later 256 request can report its raw bytes.
        try {
            requestType = intent.getIntExtra("request_type", 0);
        } catch (Exception e) {
            e.printStackTrace();
            needsBugReport = true;
            BugReportUtil.reportBug(2022, 0, "exception=" + e.getMessage());
            return;
        }

        LogHelper.d(DataUtil.TAG, "DataOperJobService#onHandleWork = " + requestType);
        // 上报bug
        if (needsBugReport && 256 == requestType) {
            try {
                // The flag is lowered before the bytes are read, so a failure inside this block
                // still allows only one report attempt for each earlier failed read.
                needsBugReport = false;
                byte[] data = intent.getByteArrayExtra("request_param_test");
                if (data != null) {
                    // Base64 flag 0 is DEFAULT encoding, which inserts line breaks into longer
                    // output. Nothing is reported when the test extra is absent.
                    BugReportUtil.reportBug(2022, 2, "data=" + Base64.encodeToString(data, 0));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        switch (requestType) {
            // Looks up a single target id. Database 1 queries the conversation list with the value
            // 3, database 4 queries it with 4, and any other database yields no list. The receiver
            // always gets code 1, with a null "result_data" when nothing matched.
            case 1: {
                int whichDatabase = intent.getIntExtra("request_database", 1);
                String targetId = intent.getStringExtra("request_param");
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                if (resultReceiver != null) {
                    // The manager takes a list of ids, so the single id from "request_param" is
                    // wrapped in a one-element list, and only the first element of the answer is
                    // used.
                    ArrayList<String> targetIds = new ArrayList<>();
                    targetIds.add(targetId);
                    ArrayList<UserInfo> list;
                    if (whichDatabase == 1) {
                        list = ConversationManager.getInstance().getConversationAndAccountList(targetIds, 3, true, -1, -1);
                    } else if (whichDatabase == 4) {
                        list = ConversationManager.getInstance().getConversationAndAccountList(targetIds, 4, true, -1, -1);
                    } else {
                        list = null;
                    }

                    UserInfo userInfo;
                    if (list == null || list.isEmpty()) {
                        userInfo = null;
                    } else {
                        userInfo = list.get(0);
                    }

                    Bundle data = new Bundle();
                    data.putParcelable("result_data", userInfo);
                    resultReceiver.send(1, data);
                }
                break;
            }
            // Stores one incoming message in the store chosen by its msgType: 2 system, 1 private,
            // 4 group, 7 notice. Any other type stores nothing. The reply is sent only when the
            // store reports success, and it carries "result_msg_type" so the caller can tell which
            // list changed. Nothing is sent on failure.
            case 2: {
                DataController.PureMsg msg = intent.getParcelableExtra("request_param");
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                LogHelper.d(DataUtil.TAG, DataUtil.pureMsgKey(msg) + " : DataOperJobService#onMessageReceive.");
                if (msg != null) {
                    boolean succeed = false;
                    if (msg.msgType == 2) {
                        succeed = SysMsgManager.getInstance().insertMsg(msg.baseMessage);
                    } else if (msg.msgType == 1) {
                        succeed = MsgContentManager.getInstance().addMessage(msg.userInfo, msg.baseMessage);
                    } else if (msg.msgType == 4) {
                        succeed = GroupMsgManager.getInstance().addGroupMsgAndRefreshUserInfo(msg);
                    } else if (msg.msgType == 7) {
                        succeed = GroupNoticeManager.getInstance().insertNotice(msg.baseMessage);
                    }

                    if (succeed && resultReceiver != null) {
                        Bundle resultData = new Bundle();
                        resultData.putInt("result_msg_type", msg.msgType);
                        resultReceiver.send(1, resultData);
                    }
                }
                break;
            }
            // Returns unread information for a batch of ids from one of databases 1, 2, 4 or 7. An
            // unsupported database, an empty id list or an empty answer each reply with code 2.
            case 3: {
                ArrayList<String> ids = intent.getStringArrayListExtra("request_param");
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                int whichDatabase = intent.getIntExtra("request_database", -1);
                if (whichDatabase != 2 && whichDatabase != 1 && whichDatabase != 4 && whichDatabase != 7) {
                    if (resultReceiver != null) {
                        resultReceiver.send(2, null);
                    }
                    break;
                }
                if (ids.isEmpty()) {
                    if (resultReceiver != null) {
                        resultReceiver.send(2, null);
                    }
                    break;
                }
                // The lookup runs only when a receiver exists, because its answer has nowhere else
                // to go.
                if (resultReceiver != null) {
                    ArrayList<DataController.UnReadMsgInfo> msgInfos;
                    if (whichDatabase == 1) {
                        msgInfos = MsgContentManager.getInstance().getUnReadMsgCountBatch(ids);
                    } else if (whichDatabase == 2) {
                        msgInfos = SysMsgManager.getInstance().getUnReadCountBatch(ids);
                    } else if (whichDatabase == 4) {
                        msgInfos = GroupMsgManager.getInstance().getUnReadMsgInfos(ids);
                    } else if (whichDatabase == 7) {
                        msgInfos = GroupNoticeManager.getInstance().getUnReadMsgInfos(ids);
                    } else {
                        msgInfos = null;
                    }
                    if (msgInfos != null && !msgInfos.isEmpty()) {
                        Bundle resultData = new Bundle();
                        resultData.putParcelableArrayList("result_data", msgInfos);
                        resultReceiver.send(1, resultData);
                    } else {
                        resultReceiver.send(2, null);
                    }
                }
                break;
            }
            case 4: {
                queryCounts(intent);
                break;
            }
            // Marks items as read. Types 1 and 8 both go to markConversationsRead with the
            // optional conversation type. Any other unlisted type applies the null-argument update
            // to all four stores.
            case 5: {
                int msgType = intent.getIntExtra("request_param", 0);
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                ArrayList<String> itemIds = intent.getStringArrayListExtra("request_userid");
                // Read as a Serializable so that a missing extra comes back as null instead of a
                // default int. That null is passed unchanged to markConversationsRead.
                Integer convType = (Integer) intent.getSerializableExtra("request_conv_type");

                boolean success;
                if (msgType == 2) {
                    success = SysMsgManager.getInstance().updateMsgStatus(itemIds);
                } else if (msgType == 1 || msgType == 8) {
                    success = MsgContentManager.getInstance().markConversationsRead(itemIds, convType);
                } else if (msgType == 4) {
                    success = GroupMsgManager.getInstance().updateMsgStatus(itemIds);
                } else if (msgType == 7) {
                    success = GroupNoticeManager.getInstance().updateMsgStatus(itemIds);
                } else {
                    // The non-short-circuit "|" runs all four updates even after an earlier one
                    // succeeds. Success is reported if any of them succeeds: for example false |
                    // true | false | false gives true.
                    success = SysMsgManager.getInstance().updateMsgStatus((ArrayList) null)
                            | MsgContentManager.getInstance().markConversationsRead((List) null, (Integer) null)
                            | GroupMsgManager.getInstance().updateMsgStatus(null)
                            | GroupNoticeManager.getInstance().updateMsgStatus((List) null);
                }

                if (resultReceiver != null) {
                    if (success) {
                        resultReceiver.send(1, null);
                    } else {
                        resultReceiver.send(2, null);
                    }
                }
                break;
            }
            case 6: {
                queryConversations(intent);
                break;
            }
            // Deletes system-message rows whose sid equals "request_userid". The receiver gets
            // code 1 with the deleted row count, or code 2 when nothing was removed.
            case 8: {
                String msgId = intent.getStringExtra("request_userid");
                SysMsgManager manager = SysMsgManager.getInstance();
                WrapperDatabase wrapperDatabase = manager.getWrapperDatabase();
                int result = 0;
                // When the database is unavailable or the id is empty, the delete is skipped and
                // result stays 0, so the caller is told code 2.
                if (wrapperDatabase != null && !TextUtils.isEmpty(msgId)) {
                    result = wrapperDatabase.delete(DataDef.getTableName(2), "sid= ?", new String[]{msgId});
                }
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                if (resultReceiver != null) {
                    if (result > 0) {
                        Bundle resultData = new Bundle();
                        resultData.putInt("result_data", result);
                        resultReceiver.send(1, resultData);
                    } else {
                        resultReceiver.send(2, null);
                    }
                }
                break;
            }
            // Deletes private messages for the listed ids, passing the "request_msg_content" flag
            // (default true) to deleteMsgs. It replies with the deleted count on code 1, or code 2
            // when the count is 0.
            case 9: {
                if (intent != null) {
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    ArrayList<String> deletedIds = intent.getStringArrayListExtra("request_param");
                    boolean dontPayAttention = intent.getBooleanExtra("request_msg_content", true);
                    int deleted = MsgContentManager.getInstance().deleteMsgs(deletedIds, dontPayAttention);

                    if (resultReceiver != null) {
                        if (deleted > 0) {
                            Bundle resultData = new Bundle();
                            resultData.putInt("result_data", deleted);
                            resultReceiver.send(1, resultData);
                        } else {
                            resultReceiver.send(2, null);
                        }
                    }
                }
                break;
            }
            // Stores one message with the same per-type routing as request 2. It replies with
            // "result_msg_type" only when succeed ends up true.
            case 16: {
                DataController.PureMsg msg = intent.getParcelableExtra("request_param");
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                if (msg != null) {
                    boolean succeed = false;
                    if (msg.msgType == 2) {
                        SysMsgManager.getInstance().insertMsg(msg.baseMessage);
                    } else if (msg.msgType == 1) {
                        succeed = MsgContentManager.getInstance().addMessage(msg.userInfo, msg.baseMessage);
                    } else if (msg.msgType == 4) {
                        succeed = GroupMsgManager.getInstance().addGroupMsgAndRefreshUserInfo(msg);
                    } else if (msg.msgType == 7) {
                        succeed = GroupNoticeManager.getInstance().insertNotice(msg.baseMessage);
                    }

                    if (succeed && resultReceiver != null) {
                        Bundle resultData = new Bundle();
                        resultData.putInt("result_msg_type", msg.msgType);
                        resultReceiver.send(1, resultData);
                    }
                }
                break;
            }
            // Deletes the conversations named in "request_param" and sends no reply. Request 34
            // does the same.
            case 17: {
                if (intent != null) {
                    ArrayList<String> msgIds = intent.getStringArrayListExtra("request_param");
                    ConversationManager.getInstance().deleteConversations(msgIds);
                }
                break;
            }
            case 18: {
                saveMessages(intent);
                break;
            }
            case 19: {
                queryMsgPages(intent);
                break;
            }
            case 20: {
                queryPagedRecords(intent);
                break;
            }
            // Deletes one message matched by user id, online time and raw text. It then re-reads
            // the first row of that store and rewrites the conversation's last-message summary
            // from it. Code 1 is sent only when a row was actually deleted.
            case 21: {
                if (intent != null) {
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    final int whichDatabase = intent.getIntExtra("request_param", 0);
                    String userId = intent.getStringExtra("request_userid");
                    String gid = intent.getStringExtra("request_gid");

                    long onlineTime = intent.getLongExtra("request_msg_time", 0L);
                    String rawData = intent.getStringExtra("request_msg_content");

                    MessageRecord messageRecord;

                    int result;
                    // Database 1 needs a user id. Without one the branch ends before deleting,
                    // updating or replying.
                    if (whichDatabase == 1) {
                        if (TextUtils.isEmpty(userId)) {
                            break;
                        }
                        MsgContentManager manager = MsgContentManager.getInstance();
                        WrapperDatabase wrapperDatabase;
                        if (!TextUtils.isEmpty(userId) && (wrapperDatabase = manager.getWrapperDatabase()) != null) {
                            result = wrapperDatabase.delete(DataDef.getTableName(1), "uid=? AND online_time=? AND msg =?",
                                    new String[]{userId, String.valueOf(onlineTime), rawData});
                        } else {
                            result = 0;
                        }
                        // A one-item page at offset 0 is read, and its single row is then used as
                        // the conversation's latest message.
                        messageRecord = MsgContentManager.getInstance().getMsgPage(userId, -1, 1, 0);
                    } else if (whichDatabase == 2) {
                        // System messages are deleted through the manager by time and text alone.
                        // This path does not require a user id.
                        result = SysMsgManager.getInstance().deleteMsg(onlineTime, rawData);
                        messageRecord = SysMsgManager.getInstance().getMsgPage(userId, -1, 1, 0);
                    } else {
                        // Any database other than 1, 2 or 4, or database 4 without a user id, ends
                        // the request with no reply.
                        if (whichDatabase != 4 || TextUtils.isEmpty(userId)) {
                            break;
                        }
                        GroupMsgManager manager = GroupMsgManager.getInstance();
                        WrapperDatabase wrapperDatabase;
                        if (!TextUtils.isEmpty(userId) && (wrapperDatabase = manager.getWrapperDatabase()) != null) {
                            // Group rows are also matched on gid, so identical text from the same
                            // user in another group is left alone.
                            result = wrapperDatabase.delete(DataDef.getTableName(4),
                                    "gid =? AND uid=? AND online_time=? AND msg =?",
                                    new String[]{gid, userId, String.valueOf(onlineTime), rawData});
                        } else {
                            result = 0;
                        }
                        messageRecord = GroupMsgManager.getInstance().getGroupMsgPage(gid, -1, 1, 0);
                    }

                    ArrayList<BaseMessage> list = messageRecord.msgList;
                    if (list != null) {
                        String showName = "";
                        int type = 0;
                        long time = 0;
                        // When no message remains, showName stays empty and time and type stay 0,
                        // so the conversation summary is cleared rather than left pointing at the
                        // deleted message.
                        if (list.size() != 0) {
                            BaseMessage msg = list.get(0);
                            // An outgoing message (sendOrReceive 1) is formatted with the current
                            // account's id and nickname. Otherwise the sender is looked up among
                            // the members of gid.
                            if (msg.sendOrReceive == 1) {
                                showName = ConversationManager.formatLastMsg(msg.type, msg.msgText,
                                        AccountManager.getInstance().getUserId(),
                                        AccountManager.getInstance().getCurrentAccount().nickname);
                            } else {
                                List<String> uids = new ArrayList<>();
                                uids.add(msg.friendId);
                                HashMap<String, UserInfo> userInfoHashMap = GroupMemberManager.getInstance().getMemberMap(gid, uids);
                                if (userInfoHashMap != null) {
                                    UserInfo userInfo = userInfoHashMap.get(msg.friendId);
                                    if (userInfo != null) {
                                        showName = ConversationManager.formatLastMsg(msg.type, msg.msgText,
                                                msg.friendId, userInfo.userNickName);
                                    } else {
                                        // Falls back to the raw message text when the sender is
                                        // not a known member, so the summary is never left empty
                                        // for an existing message.
                                        showName = msg.msgText;
                                    }
                                } else {
                                    showName = msg.msgText;
                                }
                            }
                            time = msg.msgOnlineTime;
                            type = msg.type;
                        }
                        // Only private (1) and group (4) conversations are refreshed. The group
                        // summary is keyed by gid, while the private one is keyed by the user id.
                        if (whichDatabase == 1) {
                            // 更新会话
                            ConversationManager.getInstance().updateLastMsg(userId, showName, time, type);
                        } else if (whichDatabase == 4) {
                            ConversationManager.getInstance().updateLastMsg(gid, showName, time, type);
                        }
                    }

                    if (result > 0 && resultReceiver != null) {
                        resultReceiver.send(1, null);
                    }
                }
                break;
            }
            // Returns one page of unread private-message info. The page size defaults to 100 and
            // the offset to 0. The reply is always code 1, even when the list is empty. Request 68
            // behaves the same way.
            case 22: {
                int pageSize = intent.getIntExtra("request_page", 100);
                int offset = intent.getIntExtra("request_offset", 0);
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                if (resultReceiver != null) {
                    ArrayList<DataController.UnReadMsgInfo> messages = MsgContentManager.getInstance().getUnReadMsgPage(pageSize, offset);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("result_data", messages);
                    resultReceiver.send(1, bundle);
                }
                break;
            }
            // Updates the send state of a message row matched by uid, its current local_time (sent
            // as "result_time") and its raw text. It writes send_status, online_time and, when
            // given, a new local_time, and replies with the number of rows updated.
            case 23: {
                if (intent != null) {
                    int nickTableAndMemberTable = intent.getIntExtra("request_database", 1);
                    long onlineTime = intent.getLongExtra("time_online", 0L);
                    String uid = intent.getStringExtra("request_userid");
                    long localTime = intent.getLongExtra("result_local_time", 0L);
                    long messageTime = intent.getLongExtra("result_time", 0L);
                    String rawData = intent.getStringExtra("request_msg_content");
                    // When no state is supplied, 262 is written as send_status.
                    int sendState = intent.getIntExtra("request_param", 262);
                    int updatedMsg = 0;
                    ResultReceiver resultReceiver2 = intent.getParcelableExtra("result_call_back");

                    // Without a receiver nothing is updated at all, so callers must always supply
                    // one for this request.
                    if (resultReceiver2 == null) {
                        break;
                    }

                    if (nickTableAndMemberTable == 1) {
                        MsgContentManager msgContentManager = MsgContentManager.getInstance();
                        if (!TextUtils.isEmpty(uid)) {
                            WrapperDatabase wrapperDatabase = msgContentManager.getWrapperDatabase();
                            if (wrapperDatabase != null) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("send_status", sendState);
                                contentValues.put("online_time", onlineTime);
                                // A localTime of 0 means the existing local_time is kept. The
                                // where clause below still matches on the old value from
                                // messageTime.
                                if (localTime != 0L) {
                                    contentValues.put("local_time", localTime);
                                }
                                updatedMsg = wrapperDatabase.update(DataDef.getTableName(1), contentValues, "uid=? AND local_time=? AND msg =?", new String[]{uid, String.valueOf(messageTime), rawData});

                                if (updatedMsg > 0) {
                                    // A new online time is cached when none is recorded yet
                                    // (times[1] is 0) or when it is at least 15 minutes (900000
                                    // ms) past the recorded one. For example, a recorded 1000000
                                    // and a new 1950000 differ by 950000, which qualifies.
                                    long[] times = msgContentManager.getLastDisplayTimes(uid);
                                    long suggestedMax = onlineTime - times[1];
                                    if (times[1] == 0L || suggestedMax >= 15 * 60 * 1000) {
                                        msgContentManager.cacheLastOnlineTime(uid, onlineTime);
                                    }
                                    if (times[0] != 1L) {
                                        msgContentManager.cacheLastOnlineTime(uid, times[1]);
                                    }
                                }
                            }
                        }
                    } else if (nickTableAndMemberTable == 4) {
                        GroupMsgManager groupMsgManager = GroupMsgManager.getInstance();
                        if (!TextUtils.isEmpty(uid)) {
                            WrapperDatabase wrapperDatabase = groupMsgManager.getWrapperDatabase();
                            if (wrapperDatabase != null) {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("send_status", sendState);
                                contentValues.put("online_time", onlineTime);
                                if (localTime != 0L) {
                                    contentValues.put("local_time", localTime);
                                }
                                updatedMsg = wrapperDatabase.update(DataDef.getTableName(4), contentValues, "uid=? AND local_time=? AND msg =?", new String[]{uid, String.valueOf(messageTime), rawData});
                                if (updatedMsg > 0) {
                                    // The same 15-minute rule as for private letters, applied per
                                    // uid to the group store's recorded display time.
                                    long[] times = groupMsgManager.getLastRecordDisplayOnlineTime(uid);
                                    long suggestedMax = onlineTime - times[1];
                                    if (times[1] == 0L || suggestedMax >= 15 * 60 * 1000) {
                                        groupMsgManager.setLastDisplayOnlineTime(uid, onlineTime);
                                    }

                                    if (times[0] != 1L) {
                                        groupMsgManager.setLastDisplayOnlineTime(uid, times[1]);
                                    }
                                }
                            }
                        }
                    }

                    // The reply is code 1 even when nothing matched or the database was neither 1
                    // nor 4. In those cases "result_data" is 0.
                    Bundle bundle = new Bundle();
                    bundle.putInt("result_data", updatedMsg);
                    resultReceiver2.send(1, bundle);
                }
                break;
            }
            case 24: {
                RedunDataCleaner.getInstance().checkRedundant(true);
                break;
            }
            // Reports the system-message table sequence as a long. The reply is always code 1 when
            // a receiver exists.
            case 25: {
                if (intent != null) {
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    if (resultReceiver != null) {
                        long sequence = SysMsgManager.getInstance().getSysMsgTableSequence();

                        Bundle bundle = new Bundle();
                        bundle.putLong("result_data", sequence);
                        resultReceiver.send(1, bundle);
                    }
                }
                break;
            }
            // Asks whether a greet letter of the given type exists for the user. A missing type
            // (-1) or an empty user id skips the query and answers false, still with code 1.
            case 32: {
                if (intent != null) {
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    if (resultReceiver != null) {
                        String userId = intent.getStringExtra("request_userid");
                        int type = intent.getIntExtra("result_msg_type", -1);
                        boolean result = false;
                        if (!TextUtils.isEmpty(userId) && type != -1) {
                            MsgContentManager manager = MsgContentManager.getInstance();
                            result = manager.hasGreetLetter(userId, type);
                        }
                        Bundle resultBundle = new Bundle();
                        resultBundle.putBoolean("result_data", result);
                        resultReceiver.send(1, resultBundle);
                    }
                }
                break;
            }
            // Returns the latest system messages with no id filter (null list). The reply is
            // always code 1.
            case 33: {
                if (intent != null) {
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    if (resultReceiver != null) {
                        ArrayList<BaseMessage> messages = SysMsgManager.getInstance().getAllLatestMsg((List) null);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("result_data", messages);
                        resultReceiver.send(1, bundle);
                    }
                }
                break;
            }
            case 34: {
                if (intent != null) {
                    ArrayList<String> msgIds = intent.getStringArrayListExtra("request_param");
                    ConversationManager.getInstance().deleteConversations(msgIds);
                }
                break;
            }
            case 35: {
                fetchAndDeleteSysMsgs(intent);
                break;
            }
            case 36: {
                if (intent != null) {
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    if (resultReceiver != null) {
                        final int whichOtherThanConversationList = intent.getIntExtra("request_param", 0);
                        ArrayList<String> userIds = intent.getStringArrayListExtra("request_userid");
                        // These early checks reply with code 2 and end the request, so no lookup
                        // runs and no second reply follows.
                        if (whichOtherThanConversationList != 2 && whichOtherThanConversationList != 1
                                && whichOtherThanConversationList != 4 && whichOtherThanConversationList != 7) {
                            resultReceiver.send(2, null);
                            break;
                        }
                        if (userIds == null || userIds.isEmpty()) {
                            resultReceiver.send(2, null);
                            break;
                        }
                        ArrayList<? extends Parcelable> latestMsgTime;
                        // Databases 1, 2, 4 and 7 are handled here, matching the check above.
                        if (whichOtherThanConversationList == 1) {
                            latestMsgTime = MsgContentManager.getInstance().getLatestMsgTime(userIds);
                        } else if (whichOtherThanConversationList == 4) {
                            latestMsgTime = GroupMsgManager.getInstance().getLatestMsgTimes(userIds);
                        } else if (whichOtherThanConversationList == 2) {
                            latestMsgTime = SysMsgManager.getInstance().getAllLatestMsg(userIds);
                        } else if (whichOtherThanConversationList == 7) {
                            latestMsgTime = GroupNoticeManager.getInstance().getLatestMsgTimes(userIds);
                        } else {
                            latestMsgTime = null;
                        }
                        // The element type of the list depends on the database, so the caller must
                        // unpack the parcelables according to the selector it sent.
                        Bundle resultData = new Bundle();
                        resultData.putParcelableArrayList("result_data", latestMsgTime);
                        resultReceiver.send(1, resultData);
                    }
                }
                break;
            }
            // Fetches a single latest message from one store, using a one-item page of kind 2 for
            // databases 1, 2 and 4 and the latest notice for 7. An empty or unknown result still
            // sends a bundle, with a null "result_data" and code 2.
            case 37: {
                if (intent != null) {
                    final int whichDatabase = intent.getIntExtra("request_database", 1);
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    if (resultReceiver != null) {
                        MessageRecord messageRecord;
                        if (whichDatabase == 1) {
                            messageRecord = MsgContentManager.getInstance().getMsgPage(null, 2, 1, 0);
                        } else if (whichDatabase == 2) {
                            messageRecord = SysMsgManager.getInstance().getMsgPage(null, 2, 1, 0);
                        } else if (whichDatabase == 4) {
                            messageRecord = GroupMsgManager.getInstance().getGroupMsgPage(null, 2, 1, 0);
                        } else if (whichDatabase == 7) {
                            messageRecord = GroupNoticeManager.getInstance().getLatestNotice();
                        } else {
                            messageRecord = null;
                        }
                        Bundle resultBundle = new Bundle();
                        if (messageRecord != null && messageRecord.msgList != null && !messageRecord.msgList
                                .isEmpty()) {
                            resultBundle.putParcelable("result_data", messageRecord.msgList.get(0));
                            resultReceiver.send(1, resultBundle);
                        } else {
                            resultBundle.putParcelable("result_data", null);
                            resultReceiver.send(2, resultBundle);
                        }
                    }
                }
                break;
            }
            // Deletes group messages for the listed ids, passing the "request_msg_content" flag
            // (default true) to deleteGroupMsgs. It replies like request 9: the count on code 1,
            // or code 2 when nothing was deleted.
            case 38: {
                if (intent != null) {
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    ArrayList<String> deletedIds = intent.getStringArrayListExtra("request_param");
                    boolean skip = intent.getBooleanExtra("request_msg_content", true);
                    GroupMsgManager manager = GroupMsgManager.getInstance();
                    int result = manager.deleteGroupMsgs(deletedIds, skip);
                    if (resultReceiver != null) {
                        if (result > 0) {
                            Bundle resultData = new Bundle();
                            resultData.putInt("result_data", result);
                            resultReceiver.send(1, resultData);
                        } else {
                            resultReceiver.send(2, null);
                        }
                    }
                }
                break;
            }
            // Saves group members and, only when "request_msg_content" is true (default false),
            // also stores them as account data. An empty or missing list does nothing.
            case 39: {
                if (intent != null) {
                    ArrayList<UserInfo> memberList = intent.getParcelableArrayListExtra("request_param");
                    boolean saveUserProfile = intent.getBooleanExtra("request_msg_content", false);
                    if (memberList != null && !memberList.isEmpty()) {
                        GroupMemberManager.getInstance().addGroupMembers(memberList);
                        if (saveUserProfile) {
                            AccountDataManager.getInstance().addAccountDataBatch((List) memberList);
                        }
                    }
                }
                break;
            }
            // Removes one member from the group named by "request_gid". An empty member id is
            // ignored.
            case 40: {
                if (intent != null) {
                    String gid = intent.getStringExtra("request_gid");
                    String uid = intent.getStringExtra("request_param");
                    if (!TextUtils.isEmpty(uid)) {
                        GroupMemberManager.getInstance().deleteMember(gid, uid);
                    }
                }
                break;
            }
            // Calls deleteMember for the group with a null member id, whereas request 40 requires
            // a non-empty one.
            case 41: {
                if (intent != null) {
                    String gid = intent.getStringExtra("request_gid");
                    GroupMemberManager.getInstance().deleteMember(gid, (String) null);
                }
                break;
            }
            // Saves a group notice. Note that the operator id and message type are read from keys
            // named "result_userid" and "result_msg_type", even though they are inputs here.
            case 48: {
                if (intent != null) {
                    String gid = intent.getStringExtra("request_gid");
                    String userId = intent.getStringExtra("request_userid");
                    int noticeType = intent.getIntExtra("request_param", 0);
                    String operatorId = intent.getStringExtra("result_userid");
                    int msgType = intent.getIntExtra("result_msg_type", 0);
                    String content = intent.getStringExtra("request_msg_content");
                    long onlineTime = intent.getLongExtra("time_online", 0L);

                    GroupNoticeManager.getInstance().saveNotice(gid, userId, noticeType, operatorId, msgType, content,
                            onlineTime);
                }
                break;
            }
            // Priority is forced to 4 before saving, overwriting whatever the caller set. Request
            // 65 acts only on infos whose priority is 4.
            case 49: {
                if (intent != null) {
                    UserInfo userInfo = intent.getParcelableExtra("request_param");
                    if (userInfo != null) {
                        userInfo.priority = 4;
                        AccountDataManager.getInstance().updateAccountData(userInfo);
                    }
                }
                break;
            }
            // The follow list arrives as a single string and is decoded by
            // DataExchangeUtil.takeList. Requests 51 and 57 encode their answers with the matching
            // storeList.
            case 50: {
                if (intent != null) {
                    String followInfos = intent.getStringExtra("request_param");

                    ArrayList<UserInfo> list = DataExchangeUtil.takeList(followInfos);
                    if (list != null && !list.isEmpty()) {
                        AccountDataManager.getInstance().addFollowInfoBatch(list);
                    }
                }
                break;
            }
            // Returns a page of the follow list, encoded as a string. Code 2 means the page was
            // empty.
            case 51: {
                if (intent != null) {
                    int pageSize = intent.getIntExtra("request_page", 100);
                    int offset = intent.getIntExtra("request_offset", 0);
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    if (resultReceiver != null) {
                        ArrayList<UserInfo> list = AccountDataManager.getInstance().getFollowList(pageSize, offset);
                        if (!list.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("result_data", DataExchangeUtil.storeList(list));
                            resultReceiver.send(1, bundle);
                        } else {
                            resultReceiver.send(2, null);
                        }
                    }
                }
                break;
            }
            // Returns the stored members of a group, or code 2 when there are none.
            case 52: {
                if (intent != null) {
                    String gid = intent.getStringExtra("request_param");
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    if (resultReceiver != null) {
                        ArrayList<UserInfo> list = GroupMemberManager.getInstance().getMembers(gid);
                        if (list != null && !list.isEmpty()) {
                            Bundle data = new Bundle();
                            data.putParcelableArrayList("result_data", list);
                            resultReceiver.send(1, data);
                        } else {
                            resultReceiver.send(2, null);
                        }
                    }
                }
                break;
            }
            case 53: {
                if (intent != null) {
                    String id = intent.getStringExtra("request_param");
                    AccountDataManager.getInstance().removeAccountInfo(id);
                }
                break;
            }
            case 54: {
                if (intent != null) {
                    String id = intent.getStringExtra("request_param");
                    GroupNoticeManager.getInstance().deleteNotice(id);
                }
                break;
            }
            // Returns a fixed first page of up to 50 conversation entries, queried with the value
            // 4 and false. Code 2 means the list was empty.
            case 55: {
                if (intent != null) {
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    if (resultReceiver != null) {
                        ArrayList<UserInfo> accountInfos = ConversationManager.getInstance().getConversationAndAccountList(null, 4, false, 50, 0);
                        if (accountInfos.isEmpty()) {
                            resultReceiver.send(2, null);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("result_data", accountInfos);
                            resultReceiver.send(1, bundle);
                        }
                    }
                }
                break;
            }
            case 56: {
                if (intent != null) {
                    UserInfo userInfo = intent.getParcelableExtra("request_param");
                    AccountDataManager.getInstance().addAccountData(userInfo);
                }
                break;
            }
            // Searches the follow list by "request_param" and returns matches in the same string
            // encoding as request 51, or code 2 when nothing matched.
            case 57: {
                if (intent != null) {
                    ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                    if (resultReceiver != null) {
                        String id = intent.getStringExtra("request_param");
                        ArrayList<UserInfo> list = AccountDataManager.getInstance().searchFollowList(id);
                        if (!list.isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("result_data", DataExchangeUtil.storeList(list));
                            resultReceiver.send(1, bundle);
                        } else {
                            resultReceiver.send(2, null);
                        }
                    }
                }
                break;
            }
            // Deletes the notices matching group, user and notice type. Only gid is checked for
            // emptiness, and the user id is bound to the query as given.
            case 64: {
                if (intent != null) {
                    String gid = intent.getStringExtra("request_gid");
                    String userId = intent.getStringExtra("request_userid");
                    int noticeType = intent.getIntExtra("request_param", 0);
                    GroupNoticeManager manager = GroupNoticeManager.getInstance();
                    if (!TextUtils.isEmpty(gid)) {
                        WrapperDatabase wrapperDatabase = manager.getWrapperDatabase();
                        if (wrapperDatabase != null) {
                            wrapperDatabase.delete(DataDef.getTableName(7), "gid=? AND user_id=? AND notice_type=?",
                                    new String[]{gid, userId, String.valueOf(noticeType)});
                        }
                    }
                }
                break;
            }
            // Updates the conversation only for infos with priority 4. The group database lookup
            // serves only to confirm that storage is available.
            case 65: {
                UserInfo userInfo = intent.getParcelableExtra("request_param");
                if (userInfo != null && userInfo.priority == 4) {
                    GroupMsgManager manager = GroupMsgManager.getInstance();
                    WrapperDatabase wrapperDatabase = manager.getWrapperDatabase();
                    if (wrapperDatabase != null) {
                        ConversationManager.getInstance().updateConversation(userInfo);
                    }
                }
                break;
            }
            case 66: {
                GroupMsg msg = intent.getParcelableExtra("request_param");
                GroupMsgManager.getInstance().updateOnlineVideoToReplay(msg);
                break;
            }
            case 67: {
                queryUserInfos(intent);
                break;
            }
            case 68: {
                int pageSize = intent.getIntExtra("request_page", 100);
                int offset = intent.getIntExtra("request_offset", 0);
                ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
                if (resultReceiver != null) {
                    ArrayList<DataController.UnReadMsgInfo> msgInfos = MsgContentManager.getInstance().getUnReadMsgPage(pageSize, offset);
                    Bundle resultData = new Bundle();
                    resultData.putParcelableArrayList("result_data", msgInfos);
                    resultReceiver.send(1, resultData);
                }
                break;
            }
            // Routes the update by runtime class. The checks are independent ifs, so an object
            // that is an instance of several of these types is applied to each matching store. A
            // LetterChatInfo goes to the private store when its gid is empty and to the group
            // store otherwise.
            case 69: {
                Parcelable parcelable = intent.getParcelableExtra("request_param");
                if (parcelable != null) {
                    if (parcelable instanceof GroupMsg) {
                        GroupMsgManager manager = GroupMsgManager.getInstance();
                        manager.updateExtra1(parcelable);
                    }
                    if (parcelable instanceof LetterMsg) {
                        MsgContentManager manager = MsgContentManager.getInstance();
                        manager.updateExtra1(parcelable);
                    }

                    if (parcelable instanceof LetterChatInfo) {
                        if (TextUtils.isEmpty(((LetterChatInfo) parcelable).gid)) {
                            MsgContentManager manager = MsgContentManager.getInstance();
                            manager.updateExtra1(parcelable);
                        } else {
                            GroupMsgManager manager = GroupMsgManager.getInstance();
                            manager.updateExtra1(parcelable);
                        }
                    }
                }
                break;
            }
            // Sets send_status on a private message matched by uid, local_time and the order id
            // stored in its extra column. Only database 1 is handled, the state defaults to 2, and
            // no reply is sent.
            case 70: {
                final int whichDatabase = intent.getIntExtra("request_database", 1);
                String userId = intent.getStringExtra("request_userid");
                long messageTime = intent.getLongExtra("result_time", 0);
                String orderId = intent.getStringExtra("request_param");
                int sendState = intent.getIntExtra("result_data", 2);

                if (whichDatabase == 1) {
                    MsgContentManager manager = MsgContentManager.getInstance();
                    if (!TextUtils.isEmpty(userId)) {
                        WrapperDatabase wrapperDatabase = manager.getWrapperDatabase();
                        if (wrapperDatabase != null) {
                            ContentValues values = new ContentValues();
                            values.put("send_status", sendState);
                            wrapperDatabase.update(DataDef.getTableName(1), values,
                                    "uid=? AND local_time=? AND extra =?", new String[]{userId, String.valueOf
                                            (messageTime), orderId});
                        }
                    }
                }
                break;
            }
            // Passes the uid and conversation type (default 1) to updateMsgStatus on the
            // conversation manager, with no reply.
            case 71: {
                String uid = intent.getStringExtra("request_userid");
                int conversationType = intent.getIntExtra("request_param", 1);
                ConversationManager.getInstance().updateMsgStatus(uid, conversationType);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * 查询未读或者全部消息数量
     */
    private static void queryCounts(Intent intent) {
        // Answers one count. Type 1 gives the unread private total for the follow filter, 2 counts
        // system messages by paging until an empty page, 4 gives group unread and 7 notice unread.
        // Any other type adds system, private unread and group unread but not notices. For
        // example, system pages of 100, 100 and 37 rows followed by an empty page give 237 for
        // type 2.
        int offset = 0;
        int follow = intent.getIntExtra("request_follow", 0);
        int type = intent.getIntExtra("request_param", 0);
        ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
        if (resultReceiver != null) {
            int sum;
            if (type == 1) {
                sum = MsgContentManager.getInstance().getUnReadMsgTotal(follow);

            } else if (type == 2) {
                sum = 0;
                MessageRecord feedsRecord;
                do {
                    feedsRecord = SysMsgManager.getInstance().getMsgPage(null, 2, 100, offset);
                    if (feedsRecord.msgList != null && !feedsRecord.msgList.isEmpty())
                        offset += 101;
                    sum += feedsRecord.msgList.size();
                } while (feedsRecord.msgList != null && !feedsRecord.msgList.isEmpty());

            } else if (type == 4) {
                sum = GroupMsgManager.getInstance().getUnReadMsgNum();

            } else if (type == 7) {
                sum = GroupNoticeManager.getInstance().getUnReadMsgNum();

            } else {
                int feedsSum = 0;
                MessageRecord feedsRecord;
                do {
                    feedsRecord = SysMsgManager.getInstance().getMsgPage(null, 2, 100, offset);
                    offset += 101;
                    if (feedsRecord.msgList != null && !feedsRecord.msgList.isEmpty())
                        feedsSum += feedsRecord.msgList.size();
                } while (feedsRecord.msgList != null && !feedsRecord.msgList.isEmpty());
                sum = feedsSum + MsgContentManager.getInstance().getUnReadMsgTotal(follow)
                        + GroupMsgManager.getInstance().getUnReadMsgNum();
            }

            // The reply echoes the requested type and follow filter next to the sum, so a receiver
            // that issued several count requests can tell the answers apart.
            Bundle data = new Bundle();
            data.putInt("request_param", type);
            data.putInt("request_follow", follow);
            data.putInt("result_data", sum);
            resultReceiver.send(1, data);
        }
    }

    /**
     * 拉取会话
     */
    private static void queryConversations(Intent intent) {
        // Sends each page of conversations as its own code 1 reply, up to "request_page_num" pages
        // (default 1), and stops early after the first empty page, which is also sent. For
        // example, with three pages allowed and results of 100, 40 and 0 entries, the receiver
        // gets three replies, the last one empty.
        ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
        final int relation = intent.getIntExtra("request_follow", -1);
        int pageSize = intent.getIntExtra("request_page", 100);
        int offset = intent.getIntExtra("request_offset", 0);
        int pageNum = intent.getIntExtra("request_page_num", 1);
        boolean exeReceiver = false;
        int pages = 0;
        ArrayList<UserInfo> infos;
        if (resultReceiver != null) {
            do {
                ConversationManager conversationDataHelper = ConversationManager.getInstance();
                infos = conversationDataHelper.getConversationAndAccountList(null, relation, true, pageSize, offset);
                offset += pageSize + 1;
                pages++;
                exeReceiver = true;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("result_data", infos);
                resultReceiver.send(1, bundle);
            } while (!infos.isEmpty() && pages < pageNum);

            if (!exeReceiver) {
                resultReceiver.send(2, null);
            }
        }
    }

    /**
     * 存储消息
     */
    private static void saveMessages(Intent intent) {
        // Each PureMsg contributes one entry to both lists, so position i in the message list and
        // in the user list refers to the same incoming message. Messages are written first, then
        // conversations, then account data, and no reply is sent.
        if (intent == null) {
            return;
        }
        ArrayList<DataController.PureMsg> messages = intent.getParcelableArrayListExtra("request_param");
        if (messages != null && !messages.isEmpty()) {
            List<UserInfo> userInfos = new ArrayList<>(messages.size());
            List<BaseMessage> baseMessages = new ArrayList<>(messages.size());
            for (DataController.PureMsg pureMsg : messages) {
                baseMessages.add(pureMsg.baseMessage);
                userInfos.add(pureMsg.userInfo);
            }
            MsgContentManager.getInstance().addMsgBatch(baseMessages);
            ConversationManager.getInstance().addConversations(userInfos);
            AccountDataManager.getInstance().addAccountDataBatch(userInfos);
        }
    }

    /**
     * 查询消息分页
     */
    private static void queryMsgPages(Intent intent) {
        // Streams every page of 100 messages for one user, with no page cap, until an empty page
        // is reached. Each page, including that final empty one, is sent with code 1.
        String userId = intent.getStringExtra("request_param");
        ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
        if ((!TextUtils.isEmpty(userId)) && (resultReceiver != null)) {
            MessageRecord messageRecord = null;
            boolean receivedOnce = false;
            int offset = 0;
            do {
                messageRecord = MsgContentManager.getInstance().getMsgPage(userId, -1,
                        100, offset);
                offset += 100 + 1;
                receivedOnce |= (messageRecord.msgList != null) && (!messageRecord.msgList.isEmpty());
                Bundle data = new Bundle();
                data.putParcelable("result_data", messageRecord);
                resultReceiver.send(1, data);
            } while ((messageRecord.msgList != null) && (!messageRecord.msgList.isEmpty()));

            // receivedOnce is false only when the very first page was empty. The receiver then
            // gets an empty code 1 page followed by code 2.
            if (!receivedOnce) {
                resultReceiver.send(2, null);
            }
        }
    }

    /**
     * 按数据库类型分页查询消息记录
     */
    private static void queryPagedRecords(Intent intent) {
        // The paged read generalised to any store, capped at "request_page_num" pages (default 1).
        // Database 7 ignores the id and pages through all notices, but a non-empty id is still
        // required to run at all.
        int whichDatabase = intent.getIntExtra("request_database", 1);
        String gidOrUid = intent.getStringExtra("request_param");
        int pageSize = intent.getIntExtra("request_page", 100);
        int offset = intent.getIntExtra("request_offset", 0);
        int pageNum = intent.getIntExtra("request_page_num", 1);
        ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
        LogHelper.d("data_oper_service", "whichDatabase : " + whichDatabase + ", userId : " + gidOrUid + ", pageSize : "
                + pageSize + ", offset : " + offset + ", pageNum : " + pageNum + ", resultReceiver : " +
                resultReceiver);
        if ((!TextUtils.isEmpty(gidOrUid)) && (resultReceiver != null)) {
            MessageRecord messageRecord = null;
            boolean receivedOnce = false;
            int index = 0;
            do {
                // An unsupported database leaves messageRecord null. The loop then sends one code
                // 1 reply with a null record, stops, and follows it with code 2.
                if (whichDatabase == 1) {
                    messageRecord = MsgContentManager.getInstance().getMsgPage(gidOrUid, -1,
                            pageSize, offset);
                } else if (whichDatabase == 2) {
                    messageRecord = SysMsgManager.getInstance().getMsgPage(gidOrUid, -1, pageSize, offset);
                } else if (whichDatabase == 4) {
                    messageRecord = GroupMsgManager.getInstance().getGroupMsgPage(gidOrUid, -1, pageSize, offset);
                } else if (whichDatabase == 7) {
                    messageRecord = GroupNoticeManager.getInstance().getNoticePage(pageSize, offset);
                }
                offset += pageSize + 1;
                index++;
                receivedOnce |= (messageRecord != null) && (messageRecord.msgList != null) && (!messageRecord.msgList
                        .isEmpty());
                Bundle data = new Bundle();
                data.putParcelable("result_data", messageRecord);
                resultReceiver.send(1, data);
            } while ((messageRecord != null)
                    && (messageRecord.msgList != null)
                    && (!messageRecord.msgList.isEmpty())
                    && (index < pageNum));

            if (!receivedOnce) {
                resultReceiver.send(2, null);
            }
        }
    }


    /**
     * 拉取并删除未处理数据
     */
    private static void fetchAndDeleteSysMsgs(Intent intent) {
        // Reads the system messages selected by the type string, deletes each one by its online
        // time and text, and only then replies. The rows handed to the receiver are therefore
        // already gone from storage.
        if (intent == null) {
            return;
        }
        ResultReceiver callback = intent.getParcelableExtra("result_call_back");
        if (callback != null) {
            String type = intent.getStringExtra("request_param");
            Bundle data = new Bundle();

            ArrayList<BaseMessage> msgs = SysMsgManager.getInstance().queryUnpayMsgs(type);

            // The list is put in the bundle for both outcomes, so a code 2 reply still carries the
            // empty list.
            data.putParcelableArrayList("result_data", msgs);
            if (msgs.size() > 0) {
                for (BaseMessage message : msgs) {
                    SysMsgManager.getInstance().deleteMsg(message.msgOnlineTime, message.msgText);
                }
                callback.send(1, data);
            } else {
                callback.send(2, data);
            }
        }
    }

    /**
     * 拉取用户信息列表
     */
    private static void queryUserInfos(Intent intent) {
        // The database is queried even when no receiver was supplied.
        ArrayList<String> ids = intent.getStringArrayListExtra("request_param");
        ResultReceiver resultReceiver = intent.getParcelableExtra("result_call_back");
        HashMap<String, UserInfo> userInfoHashMap = AccountDataManager.getInstance().queryAccountInfoMap(ids);

        // The output follows the order of the requested ids, skips ids with no stored info, and
        // repeats entries for repeated ids. For example, ids a, b, a with only a known give a list
        // of a, a. The reply is code 1 even when the list is empty.
        ArrayList<UserInfo> userInfoArrayList = new ArrayList<>();
        if (userInfoHashMap != null) {
            for (String id : ids) {
                UserInfo userInfo = userInfoHashMap.get(id);
                if (userInfo != null) {
                    userInfoArrayList.add(userInfo);
                }
            }
        }
        if (resultReceiver != null) {
            Bundle data = new Bundle();
            data.putParcelableArrayList("result_data", userInfoArrayList);
            resultReceiver.send(1, data);
        }
    }
}
