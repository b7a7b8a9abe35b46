/*
 * Checks whether text contains any configured word by trying every position of a cleaned,
 * lowercased copy of the text. The outer read-write lock keeps searches from running while reload
 * refreshes the word base. The word base's own lock is taken around each per-position lookup. The
 * search stops at the first word found.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;

import com.ralviria.recordlib.service.util.LogHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CommonCJKTextSearcher implements ITextSearcher {
    protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    protected CJKTextFilter filter = new CJKTextFilter();
    /**
     * Common list: with no uid key, reload makes it apply to every uid.
     */
    protected WordBase wordBase = new WordBase("sensitive_words", null, "sensitive_words_content_wss");

    @Override
    public final void reload() {
        this.lock.writeLock().lock();
        this.wordBase.reload();
        this.lock.writeLock().unlock();
    }

    @Override
    public final boolean containsSensitiveWord(String text, String uid) {
        boolean found;
        this.lock.readLock().lock();
        // Empty text, or a uid outside the word base's allow-list, never matches.
        if (TextUtils.isEmpty(text) || !this.wordBase.isUidAllowed(uid)) {
            found = false;
        } else {
            // Matching runs on the filtered text, so "a a-b" becomes "ab" and matches the stored
            // word "ab".
            text = CJKTextFilter.removePunctuation(text);
            // Text made only of dropped characters ends up empty and matches nothing.
            if (TextUtils.isEmpty(text)) {
                found = false;
            } else {
                text = text.toLowerCase();
                int length = text.length();
                found = false;
                for (int i = 0; i < length; i++) {
                    WordBase wordBase = this.wordBase;
                    String match = null;
                    if (!(TextUtils.isEmpty(text) || i < 0 || i >= text.length())) {
                        char charAt = text.charAt(i);
                        wordBase.lock.readLock().lock();
                        // Only words that start with the character at i are tried. A word matches
                        // when it occurs in full starting at i.
                        HashSet<String> candidates = wordBase.wordsByFirstChar.get(Character.valueOf(charAt));
                        if (candidates != null) {
                            Iterator<String> it = candidates.iterator();
                            while (it.hasNext()) {
                                String candidate = it.next();
                                if (text.startsWith(candidate, i)) {
                                    match = candidate;
                                    break;
                                }
                            }
                        }
                        wordBase.lock.readLock().unlock();
                    }
                    if (match != null) {
                        LogHelper.d("WordChecker", "word : " + match + ", searcher : " + getClass().getSimpleName());
                        found = true;
                        break;
                    }
                }
            }
        }
        this.lock.readLock().unlock();
        StringBuilder stringBuilder = new StringBuilder("[");
        stringBuilder.append(getClass().getSimpleName());
        stringBuilder.append("] ");
        stringBuilder.append(found);
        return found;
    }
}
