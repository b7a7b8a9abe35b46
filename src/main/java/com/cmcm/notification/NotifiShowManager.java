/*
 * Works out which Android notification id a push message of a given type should use, and keeps
 * track of the ids currently in use for each type. Entries sit in a static map from type to list,
 * and list order matters: index 0 is the entry whose id is reused once the list reaches the type's
 * maxCount from NotiShowConfig. getNotiInfo only computes an entry and never stores it (apart from
 * updating the merged chat entry in place); addNotiInfo is what records it. removeNotiId,
 * cancelByUid and cancelByTag drop entries, and the last two also cancel the shown notification.
 * The type-specific branches in getNotiInfo and addNotiInfo mirror each other, so a change to one
 * usually needs the same change in the other.
 */
package com.cmcm.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.torrovex.push.common.utils.PushLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotifiShowManager {

    /**
     * Bookkeeping entry for one shown notification. Equality and hashCode use only notificationId,
     * so list contains, indexOf and remove match entries by id alone, whatever their uid or
     * channel.
     */
    public static class NotiCommInfo {
        public int notificationId;
        public String uid;
        public String channel;
        public String sourceUid;
        /**
         * Counts how often the same channel was shown under one id; addNotiInfo starts it at 1 and
         * type 4 raises it.
         */
        public int repeatCount = 0;
        /**
         * Filled only for the merged chat mode of type 2, newest message first.
         */
        public List<String> messages = new ArrayList<String>();
        public String tagValue;

        public NotiCommInfo() {
        }

        public NotiCommInfo(int nid) {
            notificationId = nid;
        }

        @Override
        public boolean equals(Object o) {

            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            NotiCommInfo that = (NotiCommInfo) o;

            if (notificationId != that.notificationId) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return notificationId;
        }
    }

    /**
     * notiMap is assigned only here, so the static methods below need getInstance to have run
     * first.
     */
    private NotifiShowManager() {
        notiMap = NotiShowConfig.ensureConfigMap(notiMap);
    }

    // map:: type->infoList
    private static Map<Integer, ArrayList<NotiCommInfo>> notiMap;

    private static NotifiShowManager instance;

    public static synchronized NotifiShowManager getInstance() {
        if (null == instance) {
            instance = new NotifiShowManager();
        }
        return instance;
    }

    /**
     * Returns a new entry carrying the chosen id, except in merged chat mode, where the stored
     * entry itself is returned. An empty uid becomes the placeholder "gcm_uid_none", which
     * findNotiIndex never matches, so such messages never reuse another entry's id by uid.
     */
    public final NotiCommInfo getNotiInfo(int type, String uid, String ch) {
        if (TextUtils.isEmpty(uid)) {
            uid = "gcm_uid_none";
        }
        ArrayList<NotiCommInfo> notiInfoList = notiMap.get(type);
        if (null == notiInfoList) {
            notiInfoList = new ArrayList<>();
            notiMap.put(type, notiInfoList);
        }
        if (type == 2) {
            int chatBarType = NotiShowConfig.getInboxBarConfig();
            // Setting 0 shows one notification per sender, using the general uid-based lookup.
            if (chatBarType == 0) {
                return createNotiInfo(type, uid, notiInfoList);
            }

            // Setting 1 merges every sender into a single entry: the first call gives id 3002, and
            // later calls overwrite the stored entry's uid.
            if (chatBarType == 1) {
                NotiCommInfo noti;
                if (notiInfoList.size() > 0) {
                    noti = notiInfoList.get(0);
                    noti.uid = uid;
                    noti.sourceUid = uid;
                } else {
                    noti = new NotiCommInfo();
                    noti.notificationId = 3002;
                    noti.uid = noti.sourceUid = uid;
                }
                return noti;
            }

            // Any other setting gets a fresh entry whose id keeps its default of 0.
            NotiCommInfo noti = new NotiCommInfo();
            return noti;
        } else if (type == 1) {
            int notificationid;
            if (isListFull(type)) {
                notificationid = notiInfoList.get(0).notificationId;
            } else {
                notificationid = allocNotiId(type);
            }
            NotiCommInfo noti = new NotiCommInfo();

            noti.notificationId = notificationid;
            noti.uid = noti.sourceUid = uid;
            return noti;
        } else if (type == 4) {
            boolean isEnough = isListFull(type);
            // The lookup uses the channel, because addNotiInfo stores the channel as uid for this
            // type.
            int existIndex = findNotiIndex(type, ch);
            int notificationid;
            int count = 0;
            NotiCommInfo noti = new NotiCommInfo();
            if (existIndex != -1) {
                NotiCommInfo existObj = notiInfoList.get(existIndex);
                notificationid = existObj.notificationId;
                // Carrying repeatCount over lets addNotiInfo see how often this channel was
                // already shown.
                count = existObj.repeatCount;
            } else {
                notificationid = isEnough ? notiInfoList.get(0).notificationId : allocNotiId(type);
            }

            noti.notificationId = notificationid;
            noti.repeatCount = count;
            noti.sourceUid = uid;
            noti.channel = ch;
            // entries of this type are looked up by channel, so the channel is stored as uid
            noti.uid = ch;
            return noti;
        } else if (type == 5) {
            int notificationId;
            if (isListFull(type)) {
                notificationId = notiInfoList.get(0).notificationId;
            } else {
                notificationId = allocNotiId(type);
            }
            NotiCommInfo noti = new NotiCommInfo();

            noti.notificationId = notificationId;
            noti.uid = noti.sourceUid = uid;
            noti.channel = ch;
            return noti;
        }
        return createNotiInfo(type, uid, notiInfoList);
    }

    /**
     * Order of preference: the id already used for this uid, so the notification is updated in
     * place; then, when the list is full, the id at index 0; otherwise a freshly allocated id. For
     * example, with maxCount 2 and entries with ids 10 and 11 for other uids, a new uid gets id
     * 10.
     */
    private static NotiCommInfo createNotiInfo(int type, String uid, ArrayList<NotiCommInfo> lst) {
        boolean isEnough = isListFull(type);
        int existIndex = findNotiIndex(type, uid);
        PushLog.init();
        PushLog.log("getNotiId isEnough = " + isEnough + " existIndex = " + existIndex);
        int notificationId;
        if (existIndex != -1) {
            notificationId = lst.get(existIndex).notificationId;
        } else if (isEnough) {
            notificationId = lst.get(0).notificationId;
        } else {
            notificationId = allocNotiId(type);
        }

        NotiCommInfo noti = new NotiCommInfo();
        noti.notificationId = notificationId;
        noti.uid = noti.sourceUid = uid;

        PushLog.init();
        PushLog.log("getNotiId isEnough = " + isEnough + " existIndex = " + existIndex
                + " notificationId = " + notificationId + " uid = " + uid);
        return noti;
    }

    /**
     * Records an entry after its id was chosen by getNotiInfo. For types 1 and 5 the entry is
     * appended only while the list is below maxCount, so a reused id from a full list leaves the
     * older entry in place.
     */
    public static void addNotiInfo(int type, String uid, int notiId, String sourceUid, String ch,
            String msg, String tag) {
        ArrayList<NotiCommInfo> notiInfoList = notiMap.get(type);
        if (null == notiInfoList) {
            notiInfoList = new ArrayList<>();
            notiMap.put(type, notiInfoList);
        }

        NotiCommInfo notiInfo = new NotiCommInfo();
        notiInfo.notificationId = notiId;
        notiInfo.uid = uid;
        notiInfo.channel = ch;
        notiInfo.sourceUid = sourceUid;
        notiInfo.tagValue = tag;
        notiInfo.repeatCount = 1;
        if (type == 2) {
            int chatBarType = NotiShowConfig.getInboxBarConfig();
            if (chatBarType == 0) {
                insertNotiInfo(type, notiInfoList, notiInfo);
                return;
            }

            // In merged mode only the first call stores notiInfo; later messages are added to that
            // stored entry and the new object is dropped.
            if (chatBarType == 1) {
                if (notiInfoList.size() > 0) {
                    NotiCommInfo lastNotiInfo = notiInfoList.get(0);
                    if (!lastNotiInfo.messages.contains(msg)) {// 消息不能重复
                        lastNotiInfo.messages.add(0, msg);
                    }
                } else {
                    notiInfo.messages.add(msg);
                    notiInfoList.add(notiInfo);
                }
            }

            return;
        }

        if (type == 1) {
            int maxCount = NotiShowConfig.getTypeConfig(type).maxCount;
            if (notiInfoList.size() < maxCount)
                notiInfoList.add(notiInfo);
            return;
        } else if (type == 4) {
            // A match means an entry with the same id. Its count carries over only when the
            // channel also matches: for example, stored id 200, channel "a", repeatCount 2 gives
            // the new entry repeatCount 3. Removing the old entry first moves the new one to the
            // end, away from the eviction slot at index 0.
            if (notiInfoList.contains(notiInfo)) {
                int index = notiInfoList.indexOf(notiInfo);
                if (index >= 0) {
                    NotiCommInfo info = notiInfoList.get(index);
                    if (TextUtils.equals(info.channel, notiInfo.channel)) {
                        notiInfo.repeatCount = info.repeatCount + 1;
                    }
                }
                notiInfoList.remove(notiInfo);
            }
            int maxCount = NotiShowConfig.getTypeConfig(type).maxCount;
            if (notiInfoList.size() < maxCount)
                notiInfoList.add(notiInfo);
            return;
        } else if (type == 5) {
            int maxCount = NotiShowConfig.getTypeConfig(type).maxCount;
            if (notiInfoList.size() < maxCount)
                notiInfoList.add(notiInfo);
            return;
        }
        insertNotiInfo(type, notiInfoList, notiInfo);
    }

    /**
     * Replacing an entry with the same id moves it to the end of the list. When the list is full
     * the id from index 0 is reused, so removal frees a slot and the list rotates. A brand-new id
     * on a full list is not stored.
     */
    private static void insertNotiInfo(int type, ArrayList<NotiCommInfo> list, NotiCommInfo info) {
        if (list.contains(info)) {
            list.remove(info);
        }

        int maxCount = NotiShowConfig.getTypeConfig(type).maxCount;
        if (list.size() < maxCount)
            list.add(info);
    }

    /**
     * Returns the lowest id from rangeStart to rangeStart + maxCount - 1 that no stored entry
     * uses. For example, rangeStart 100, maxCount 3 and stored ids 100 and 101 give 102. If all of
     * them are taken, the result is -1.
     */
    private static int allocNotiId(int type) {
        boolean canAlloc = false;
        for (int nid = 0; nid < NotiShowConfig.getTypeConfig(type).maxCount; nid++) {
            int testId = NotiShowConfig.getTypeConfig(type).rangeStart + nid;
            ArrayList<NotiCommInfo> notiInfoList = notiMap.get(type);
            if (null == notiInfoList) {
                notiInfoList = new ArrayList<>();
                notiMap.put(type, notiInfoList);
            }
            canAlloc = true;
            for (int i = 0, size = notiInfoList.size(); i < size; i++) {
                NotiCommInfo commInfo = notiInfoList.get(i);
                if (testId == commInfo.notificationId) {
                    canAlloc = false;
                    break;
                }
            }
            if (canAlloc) {
                return testId;
            }
        }
        return -1;
    }

    /**
     * Removes the entry with this id through the id-only equals; the shown notification is left as
     * it is.
     */
    public static void removeNotiId(int type, int id) {
        PushLog.init();
        PushLog.log("remove notiId = " + id);
        ArrayList<NotiCommInfo> notiInfoList = notiMap.get(type);
        if (null == notiInfoList) {
            notiInfoList = new ArrayList<>();
            notiMap.put(type, notiInfoList);
        }
        notiInfoList.remove(new NotiCommInfo(id));
    }

    /**
     * Returns the index of the first entry whose uid matches and whose id lies within the type's
     * configured range; entries with other ids are ignored. An empty or placeholder uid always
     * gives -1.
     */
    private static int findNotiIndex(int type, String uid) {
        if (!TextUtils.isEmpty(uid) && !TextUtils.equals(uid, "gcm_uid_none")) {
            ArrayList<NotiCommInfo> notiIds = notiMap.get(type);
            if (null == notiIds) {
                notiIds = new ArrayList<>();
                notiMap.put(type, notiIds);
            }
            for (int i = 0, size = notiIds.size(); i < size; i++) {
                NotiCommInfo commInfo = notiIds.get(i);
                if (commInfo != null && TextUtils.equals(uid, commInfo.uid)
                        && isIdInRange(type, commInfo.notificationId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Both bounds count as inside the range.
     */
    private static boolean isIdInRange(int type, int id) {
        return id >= NotiShowConfig.getTypeConfig(type).rangeStart
                && id <= NotiShowConfig.getTypeConfig(type).rangeEnd;
    }

    /**
     * Also creates the list for a type that has not been seen yet, so callers can index it
     * afterwards.
     */
    private static boolean isListFull(int type) {
        ArrayList<NotiCommInfo> notiInfoList = notiMap.get(type);
        if (null == notiInfoList) {
            notiInfoList = new ArrayList<>();
            notiMap.put(type, notiInfoList);
        }
        return notiInfoList.size() >= NotiShowConfig.getTypeConfig(type).maxCount;
    }

    /**
     * @description 根据uid取消通知栏消息
     */
    public static void cancelByUid(int type, String uid) {
        ArrayList<NotiCommInfo> notiInfoList = notiMap.get(type);
        if (null == notiInfoList) {
            return;
        }
        android.app.NotificationManager notificationManager = (NotificationManager) ApplicationDelegate
                .getContext()
                .getSystemService(
                        Context.NOTIFICATION_SERVICE);
        // Walking from the end keeps the indices still to be visited valid when an entry is
        // removed.
        for (int i = notiInfoList.size() - 1; i >= 0; i--) {
            NotiCommInfo commInfo = notiInfoList.get(i);
            if (commInfo == null) {
                continue;
            }
            // In merged mode the chat type keeps one shared entry for every sender, so it is
            // cancelled whatever uid was passed.
            boolean isChatMerged = type == 2 && NotiShowConfig.getInboxBarConfig() == 1;
            if (isChatMerged) {
                notificationManager.cancel(commInfo.notificationId);
                notiInfoList.remove(i);
            } else {
                // Type 1 does not merge by uid, so one uid can own several entries, and every one
                // of them is cancelled.
                if (type == 1) {
                    if (TextUtils.equals(uid, commInfo.uid)) {
                        notificationManager.cancel(commInfo.notificationId);
                        notiInfoList.remove(i);
                    }
                } else {
                    if (TextUtils.equals(uid, commInfo.uid)) {
                        notificationManager.cancel(commInfo.notificationId);
                        notiInfoList.remove(i);
                        // Other types keep at most one entry per uid through the uid-based reuse,
                        // so the loop stops at the first match found from the end.
                        break;
                    }
                }
            }
        }
    }

    /**
     * @description 根据tag取消通知栏消息
     */
    public static void cancelByTag(int type, String tag) {
        // An empty tag would otherwise match entries whose tag is empty.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        ArrayList<NotiCommInfo> notiInfoList = notiMap.get(type);
        if (null == notiInfoList) {
            return;
        }
        android.app.NotificationManager notificationManager = (NotificationManager) ApplicationDelegate
                .getContext()
                .getSystemService(
                        Context.NOTIFICATION_SERVICE);
        for (int i = notiInfoList.size() - 1; i >= 0; i--) {
            NotiCommInfo commInfo = notiInfoList.get(i);
            if (commInfo == null) {
                continue;
            }
            // Only the most recently added entry with this tag is cancelled, because the loop
            // starts at the end and stops at the first match.
            if (tag.equals(commInfo.tagValue)) {
                notificationManager.cancel(commInfo.notificationId);
                notiInfoList.remove(i);
                break;
            }
        }
    }
}
