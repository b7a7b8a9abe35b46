/*
 * Describes notification categories: getTypeConfig maps an integer type to an NotiTypeConfig
 * entry, and each entry carries a type code, a maximum count and an inclusive ID range.
 * ensureConfigMap lazily creates a thread-safe map from type code to an empty NotiCommInfo list.
 * Two further helpers read an inbox bar setting from cloud config and map a type to a delivery
 * mode string.
 */
package com.cmcm.notification;

import com.cmcm.cms_cloud_config.CloudConfigExtra;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotiShowConfig {
    public static NotiTypeConfig getTypeConfig(int type) {

        // Types 6 and any code outside 0 to 5 and 7 fall through to GCM_MSG; for example, type 6
        // returns GCM_MSG.
        if (type == 0) {//gcm

            return NotiTypeConfig.GCM_MSG;
        } else if (type == 1) {//letter system
            return NotiTypeConfig.LETTER_SYSTEM_MSG;
        } else if (type == 2) {//letter chat
            return NotiTypeConfig.LETTER_CHAT_MSG;
        } else if (type == 3) {// local
            return NotiTypeConfig.LOCAL_MSG;
        } else if (type == 4) {// group
            return NotiTypeConfig.LETTER_GROUP_MSG;
        } else if (type == 5) {//group manager
            return NotiTypeConfig.LETTER_GROUP_MANAGER_MSG;
        } else if (type == 7) {//short video
            return NotiTypeConfig.GCM_SHORT_VIDEO_MSG;
        } else {
            return NotiTypeConfig.GCM_MSG;
        }
    }

    public static Map<Integer, ArrayList<NotifiShowManager.NotiCommInfo>> ensureConfigMap(Map<Integer, ArrayList<NotifiShowManager.NotiCommInfo>> configMap) {

        // A non-null map is returned as it is, with no entries added; only a null map is replaced.
        if (configMap == null) {
            // ConcurrentHashMap lets the returned map be read and written from several threads
            // without outside locking.
            configMap = new ConcurrentHashMap<>();
            //Type, NotiTypeConfig.GCM_MSG
            configMap.put(NotiTypeConfig.GCM_MSG.typeCode, new ArrayList<NotifiShowManager.NotiCommInfo>());
            //Type, NotiTypeConfig.LETTER_SYSTEM_MSG
            configMap.put(NotiTypeConfig.LETTER_SYSTEM_MSG.typeCode, new ArrayList<NotifiShowManager.NotiCommInfo>());
            //Type, NotiTypeConfig.LETTER_CHAT_MSG
            configMap.put(NotiTypeConfig.LETTER_CHAT_MSG.typeCode, new ArrayList<NotifiShowManager.NotiCommInfo>());
            //Type, NotiTypeConfig.LOCAL_MSG
            configMap.put(NotiTypeConfig.LOCAL_MSG.typeCode, new ArrayList<NotifiShowManager.NotiCommInfo>());
            //Type, NotiTypeConfig.LETTER_GROUP_MSG
            configMap.put(NotiTypeConfig.LETTER_GROUP_MSG.typeCode, new ArrayList<NotifiShowManager.NotiCommInfo>());
            // The new map holds one empty list for each of type codes 0, 1, 2, 3, 4 and 7.
            configMap.put(NotiTypeConfig.GCM_SHORT_VIDEO_MSG.typeCode, new ArrayList<NotifiShowManager.NotiCommInfo>());
        }

        return configMap;
    }

    public enum NotiTypeConfig {

        GCM_MSG(0, 5, 1000, 1004),
        GCM_SHORT_VIDEO_MSG(7, 3, 1100, 1102),
        LETTER_SYSTEM_MSG(1, 100, 2000, 2099),
        LETTER_CHAT_MSG(2, 100, 3003, 3102),
        /**
         * LOCAL_MSG ends at 4102, giving it the same 100-slot width as LETTER_CHAT_MSG.
         */
        LOCAL_MSG(3, 100, 4003, 4102),
        LETTER_GROUP_MSG(4, 100, 5000, 5099),
        LETTER_GROUP_MANAGER_MSG(5, 100, 6000, 6099);

        /**
         * Private, yet ensureConfigMap reads it directly, because an enum nested in this class
         * shares its private access.
         */
        private int typeCode;
        /**
         * For every entry, maxCount equals rangeEnd - rangeStart + 1; for example, GCM_MSG gives
         * 1004 - 1000 + 1 = 5.
         */
        int maxCount;
        /**
         * rangeStart and rangeEnd are both inclusive, and no two entries' ranges overlap.
         */
        int rangeStart;
        int rangeEnd;

        NotiTypeConfig(int typeCode, int maxCount, int rangeStart, int rangeEnd) {
            this.typeCode = typeCode;
            this.maxCount = maxCount;
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }
    }

    public static int getInboxBarConfig() {
        Integer.valueOf(2);
        // Falls back to 1 when the inbox section has no bar value.
        return CloudConfigExtra.getInt("inbox", "bar", 1);
    }


    /**
     * Returns the delivery mode for the given notification type.
     *
     * @param type
     * @return
     */
    public static String getDeliveryMode(int type) {
        // Type 3 (local) is not in any case and falls to "event", as does every code not listed.
        switch (type) {
            case 0://gcm
            case 7://short video
            case 9:
                return "broadcast";
            case 1://letter system
            case 2://letter chat
            case 4://group
            case 5://group manager
                return "direct";
            default:
                return "event";
        }
    }
}
