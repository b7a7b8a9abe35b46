/*
 * Supplies live-room news and announcement texts from cloud config. getNewsContents reads five
 * fixed keys, each defaulting to "no news". getAnnounces reads ten indexed announcement slots and
 * keeps those whose content differs from "no news". If none remain, it builds announcements from
 * string resources: four for every account and three more for VIP accounts. Each built
 * announcement opens with a mention of the current nickname.
 */
package com.torrovex.cmvideo.chat.util;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;

import java.util.ArrayList;

public class LiveNewsUtil {
    /**
     * delayMinutes and announceTextIds are read in step by index; each has seven entries, matching
     * the four plus three built-in announcements.
     */
    public static int[] delayMinutes = new int[]{5, 15, 25, 35, 45, 55, 65};
    public static int[] announceTextIds = new int[]{R.string.annouce_0, R.string.annouce_1, R.string.annouce_2, R.string.annouce_3, R.string.annouce_4, R.string.annouce_5, R.string.annouce_6};
    private static final String[] newsConfigKeys = new String[]{"live_news_content_1", "live_news_content_2", "live_news_content_3", "live_news_content_4", "live_news_content_5"};

    public static class CloudAnnounce {
        public String content;
        /**
         * These defaults hold for built objects before config is applied: master-only and
         * third-only true, delay zero.
         */
        public boolean masterOnly = true;
        public int delayTime = 0;
        public boolean thirdOnly = true;
    }

    public static String[] getNewsContents() {
        // Size 5 matches the number of newsConfigKeys, and each slot falls back to "no news".
        String[] newsContents = new String[5];
        for (int i = 0; i < 5; i++) {
            Integer.valueOf(2);
            newsContents[i] = CloudConfigExtra.getString("live_news", newsConfigKeys[i], "no news");
        }
        return newsContents;
    }

    public static ArrayList<CloudAnnounce> getAnnounces() {
        ArrayList<CloudAnnounce> arrayList = new ArrayList();
        arrayList.clear();
        // Slots 0 to 9 map to keys such as delay_time_0 and announce_content_9 in the announce_msg
        // section.
        for (int i = 0; i < 10; i++) {
            CloudAnnounce cloudAnnounce = new CloudAnnounce();
            StringBuilder stringBuilder = new StringBuilder("delay_time_");
            stringBuilder.append(String.valueOf(i));
            Integer.valueOf(2);
            cloudAnnounce.delayTime = CloudConfigExtra.getInt("announce_msg", stringBuilder.toString(), 0);
            StringBuilder stringBuilder2 = new StringBuilder("announce_content_");
            stringBuilder2.append(String.valueOf(i));
            Integer.valueOf(2);
            cloudAnnounce.content = CloudConfigExtra.getString("announce_msg", stringBuilder2.toString(), "no news");
            StringBuilder stringBuilder3 = new StringBuilder("is_master_only_");
            stringBuilder3.append(String.valueOf(i));
            Integer.valueOf(2);
            cloudAnnounce.masterOnly = CloudConfigExtra.getBoolean("announce_msg", stringBuilder3.toString(), true);
            StringBuilder stringBuilder4 = new StringBuilder("is_third_only_");
            stringBuilder4.append(String.valueOf(i));
            Integer.valueOf(2);
            cloudAnnounce.thirdOnly = CloudConfigExtra.getBoolean("announce_msg", stringBuilder4.toString(), true);
            // A third-only announcement is always made master-only too, whatever its own setting.
            if (cloudAnnounce.thirdOnly) {
                cloudAnnounce.masterOnly = true;
            }
            // "no news" is also the content default, so a slot with no configured content is
            // dropped.
            if (!cloudAnnounce.content.equals("no news")) {
                arrayList.add(cloudAnnounce);
            }
        }
        // Nicknames starting with "LM-" get no mention prefix; otherwise the prefix is "@", the
        // nickname and a space, so "abc" gives "@abc ".
        String str = AccountManager.getInstance().getCurrentAccount().nickname.startsWith("LM-") ? "" : "@" + AccountManager.getInstance().getCurrentAccount().nickname + " ";
        if (arrayList.isEmpty()) {
            for (int i2 = 0; i2 < 4; i2++) {
                CloudAnnounce cloudAnnounce2 = new CloudAnnounce();
                // delayTime takes the table value directly: index 0 gives 5 and index 3 gives 35.
                cloudAnnounce2.delayTime = delayMinutes[i2];
                StringBuilder stringBuilder5 = new StringBuilder();
                // The scout string is formatted with the mention prefix, then the indexed
                // announcement text is appended.
                stringBuilder5.append(ApplicationDelegate.getContext().getString(R.string.calvatra_scout, str));
                stringBuilder5.append(ApplicationDelegate.getContext().getString(announceTextIds[i2]));
                cloudAnnounce2.content = stringBuilder5.toString();
                cloudAnnounce2.masterOnly = true;
                cloudAnnounce2.thirdOnly = true;
                arrayList.add(cloudAnnounce2);
            }
            // VIP accounts also get indices 4 to 6, with delays 45, 55 and 65, appended after the
            // first four.
            if (AccountManager.getInstance().getCurrentAccount().isVip()) {
                for (int i2 = 4; i2 < 7; i2++) {
                    CloudAnnounce cloudAnnounce3 = new CloudAnnounce();
                    cloudAnnounce3.delayTime = delayMinutes[i2];
                    StringBuilder stringBuilder6 = new StringBuilder();
                    stringBuilder6.append(ApplicationDelegate.getContext().getString(R.string.calvatra_scout, str));
                    stringBuilder6.append(ApplicationDelegate.getContext().getString(announceTextIds[i2]));
                    cloudAnnounce3.content = stringBuilder6.toString();
                    cloudAnnounce3.masterOnly = true;
                    cloudAnnounce3.thirdOnly = true;
                    arrayList.add(cloudAnnounce3);
                }
            }
            return arrayList;
        }
        return arrayList;
    }
}
