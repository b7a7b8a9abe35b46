/*
 * Keeps a persisted list of chatter ids whose local message history may be trimmed, and
 * periodically prunes oversized data. Ids come from the db_redun_chater_ids config string at
 * construction and from addChatter. checkRedundant runs cleanRedundant, which first trims
 * unfollowed conversations when the check flag is set, then trims each listed chatter's messages
 * and rewrites the stored list with whoever remains. All access to chatterIds is synchronized on
 * the list itself.
 */
package com.cmcm.letter.data;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.letter.data.database.ConversationManager;
import com.cmcm.letter.data.database.MsgContentManager;
import com.cmcm.user.account.AccountInfo;

import java.util.ArrayList;

public class RedunDataCleaner {
    private static volatile RedunDataCleaner instance;
    private final ArrayList<String> chatterIds = new ArrayList<>();
    /**
     * Static and shared by all callers; kept in step with the db_redun_check_flag setting by
     * setCheckFlag and loadCheckFlag.
     */
    private static boolean checkFlag = false;

    private RedunDataCleaner() {
        final String dbRedunChaterIds =
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getDbRedunChaterIds();
        if (!TextUtils.isEmpty(dbRedunChaterIds)) {
            final String[] chaterIds = dbRedunChaterIds.split(",");
            for (String chaterId : chaterIds) {
                this.chatterIds.add(chaterId);
            }
        }
        checkFlag = loadCheckFlag();
    }

    public static RedunDataCleaner getInstance() {
        if (instance == null) {
            synchronized (RedunDataCleaner.class) {
                if (instance == null) {
                    instance = new RedunDataCleaner();
                }
            }
        }
        return instance;
    }

    /**
     * A recoverable followStatus leaves the chatter out. A new id is appended to the stored comma
     * string rather than rewriting it from the in-memory list; once 200 or more ids are held,
     * cleaning runs at once, skipping the 24-hour gate.
     */
    public final void addChatter(String chatterId, int followStatus) {
        if (AccountInfo.isRecoverableCode(followStatus)) {
            return;
        }
        synchronized (this.chatterIds) {
            if (!this.chatterIds.contains(chatterId)) {
                this.chatterIds.add(chatterId);
                final String dbRedunChaterIds =
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getDbRedunChaterIds();
                if (!TextUtils.isEmpty(dbRedunChaterIds)) {
                    chatterId = dbRedunChaterIds + "," + chatterId;
                }
                saveChatterIds(chatterId);
            }
            if (this.chatterIds.size() >= 200) {
                checkRedundant(false);
            }
        }
    }

    public final boolean containsChatter(String chatterId) {
        synchronized (this.chatterIds) {
            return this.chatterIds.contains(chatterId);
        }
    }

    private static void saveChatterIds(final String chatterId) {
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveString(
                "db_redun_chater_ids",
                chatterId
        );
    }

    /**
     * With flag true the call is skipped if the last check was under 86400000 ms (24 hours) ago;
     * with flag false it always cleans. The check time is saved after cleaning either way.
     */
    public final void checkRedundant(boolean flag) {
        final long currentTimeMillis = System.currentTimeMillis();
        final long dbRedunCheckTime =
                ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLong("db_redun_check_time", 0L);
        if (flag && (currentTimeMillis - dbRedunCheckTime < 86400000L)) {
            return;
        }
        cleanRedundant();
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("db_redun_check_time", currentTimeMillis);
    }

    public static void setCheckFlag(final boolean flag) {
        RedunDataCleaner.checkFlag = flag;
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("db_redun_check_flag", flag);
    }

    public static boolean loadCheckFlag() {
        RedunDataCleaner.checkFlag = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("db_redun_check_flag", false);
        return RedunDataCleaner.checkFlag;
    }

    private void cleanRedundant() {
        // Unfollowed conversations are trimmed only when the flag is set and at least 1000 exist,
        // e.g. 1200 leads to a trim and clears the flag, while 800 leaves the flag set for a later
        // run.
        if (checkFlag || ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getBoolean("db_redun_check_flag", false)) {
            int localCount = ConversationManager.getInstance().getCurrentUnFollowUserCount();
            // clean up if there are at least 1000 rows
            if (localCount >= 1000) {
                ConversationManager.trimUnfollowConversations(localCount);
                setCheckFlag(false);
            }
        }

        synchronized (this.chatterIds) {
            if (this.chatterIds.isEmpty()) {
                return;
            }
            final ArrayList<UserInfo> userInfos = ConversationManager.getInstance().getConversationAndAccountList(chatterIds, -1, false, -1, -1);
            // Each returned chatter is dropped from the list if it has a recoverable follow
            // status, fewer than 1000 messages, or a successful trim; a failed trim keeps it for
            // next time. Ids with no returned UserInfo stay listed.
            for (UserInfo userInfo : userInfos) {
                if (AccountInfo.isRecoverableCode(userInfo.followStatus)) {
                    this.chatterIds.remove(userInfo.userId);
                    continue;
                }
                final int localCount = MsgContentManager.getInstance().getMsgCount(userInfo.userId);
                if (localCount < 1000) {
                    this.chatterIds.remove(userInfo.userId);
                    continue;
                }
                if (MsgContentManager.trimRedundantMsg(localCount, userInfo.userId)) {
                    this.chatterIds.remove(userInfo.userId);
                }
            }
            // The stored string is rewritten from what remains, or emptied so a later constructor
            // loads no ids.
            if (!this.chatterIds.isEmpty()) {
                saveChatterIds(TextUtils.join(",", this.chatterIds));
            } else {
                saveChatterIds("");
            }
        }
    }
}
