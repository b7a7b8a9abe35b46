/*
 * Holds one configured word list and the uids it applies to, read from cloud config by group and
 * key. reload fetches comma-separated uid and word strings. loadWords replaces every set at once
 * under the write lock, so readers holding the read lock never see a half-filled list. Searchers
 * read words and wordsByFirstChar directly under that lock and call isUidAllowed before searching.
 * All sets start empty, so no uid is allowed until reload runs.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;

import com.cmcm.cms_cloud_config.CloudConfigExtra;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WordBase {
    private HashSet<String> allowedUids = new HashSet<>();
    /**
     * When true, the list applies to every uid, including null or empty ones.
     */
    private boolean anyUid = false;
    private int configVersion = 2;
    private String configGroup;
    ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private String uidKey;
    HashSet<String> words = new HashSet<>();
    /**
     * The same words indexed by first character, for the position-by-position CJK search.
     */
    HashMap<Character, HashSet<String>> wordsByFirstChar = new HashMap<>();
    private String wordKey;

    public WordBase(String configGroup, String uidKey, String wordKey) {
        this.configGroup = configGroup;
        this.uidKey = uidKey;
        this.wordKey = wordKey;
    }

    public final void reload() {
        String uids;
        // Without a uid key, the marker string stands for every uid.
        if (TextUtils.isEmpty(this.uidKey)) {
            uids = "***ANY-UID***";
        } else {
            Integer.valueOf(this.configVersion);
            uids = CloudConfigExtra.getString(this.configGroup, this.uidKey, "");
        }
        Integer.valueOf(this.configVersion);
        // A missing config value comes back as an empty string, which splits to one empty entry
        // that is then skipped.
        loadWords(uids.split(","), CloudConfigExtra.getString(this.configGroup, this.wordKey, "").split(","));
    }

    private void loadWords(String[] uidEntries, String[] wordEntries) {
        this.lock.writeLock().lock();
        this.words.clear();
        this.wordsByFirstChar.clear();
        this.allowedUids.clear();
        this.anyUid = false;
        if (uidEntries != null) {
            // Only a list that is exactly the marker sets anyUid. Otherwise uids are trimmed and
            // empty entries skipped, so an empty uid setting allows no uid at all.
            if (uidEntries.length != 1 || !"***ANY-UID***".equals(uidEntries[0])) {
                for (String uid : uidEntries) {
                    if (uid != null) {
                        uid = uid.trim();
                        if (uid.length() != 0) {
                            this.allowedUids.add(uid);
                        }
                    }
                }
            } else {
                this.anyUid = true;
            }
        }
        if (wordEntries != null) {
            for (String word : wordEntries) {
                if (!TextUtils.isEmpty(word)) {
                    // Words are lowercased but, unlike uids, not trimmed.
                    word = word.toLowerCase();
                    this.words.add(word);
                    // Empty words were skipped above, so charAt(0) always exists.
                    char charAt = word.charAt(0);
                    HashSet<String> hashSet = this.wordsByFirstChar.get(Character.valueOf(charAt));
                    if (hashSet == null) {
                        hashSet = new HashSet<>();
                        this.wordsByFirstChar.put(Character.valueOf(charAt), hashSet);
                    }
                    hashSet.add(word);
                }
            }
        }
        this.lock.writeLock().unlock();
    }

    public final boolean isUidAllowed(String uid) {
        this.lock.readLock().lock();
        // With anyUid every uid passes. Otherwise a null or empty uid fails, and any other uid
        // must be listed exactly.
        boolean allowed = this.anyUid ? true : !TextUtils.isEmpty(uid) ? this.allowedUids.contains(uid) : false;
        this.lock.readLock().unlock();
        return allowed;
    }
}
