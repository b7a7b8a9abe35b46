/*
 * Detects configured words by generating candidate words from the text and testing each one for an
 * exact entry in the word set. The text is leet-translated and lowercased, then split into single
 * characters. Those characters are merged into runs of short pieces and expanded with
 * repeat-collapsed variants, all pulled lazily through chained generators. The outer lock keeps
 * searches out while reload refreshes the word base.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;

import com.ralviria.recordlib.service.util.LogHelper;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CommonEnglishTextFastSearcher implements ITextSearcher {
    protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    protected WordBase wordBase = new WordBase("sensitive_words", null, "sensitive_words_content");

    @Override
    public final void reload() {
        this.lock.writeLock().lock();
        this.wordBase.reload();
        this.lock.writeLock().unlock();
    }

    @Override
    public final boolean containsSensitiveWord(String text, String uid) {
        boolean found;
        if (TextUtils.isEmpty(text)) {
            // Empty text returns before any lock is taken.
            return false;
        }
        this.lock.readLock().lock();
        if (this.wordBase.isUidAllowed(uid)) {
            new LeetTranslator();
            // Each generator pulls from the one it wraps: RepeatCharsRemover from
            // ShortWordsMerger, which pulls from SimpleWordSplitter. For example "b4d" becomes
            // "bad", and the merger can yield that whole string as a candidate.
            IWordGenerator repeatCharsRemover = new RepeatCharsRemover(new ShortWordsMerger(new SimpleWordSplitter(LeetTranslator.translate(text).toLowerCase())));
            found = false;
            // At most 4096 candidate words are checked
            for (int i = 0; i < 4096 && !found; i++) {
                String next = repeatCharsRemover.next();
                if (next == null) {
                    break;
                }
                WordBase wordBase = this.wordBase;
                if (TextUtils.isEmpty(next)) {
                    found = false;
                } else {
                    String word = next.toLowerCase();
                    wordBase.lock.readLock().lock();
                    // Only an exact whole-candidate entry counts; a candidate that merely contains
                    // a word does not.
                    found = !TextUtils.isEmpty(word) && wordBase.words.contains(word);
                    wordBase.lock.readLock().unlock();
                }
                if (found) {
                    LogHelper.d("WordChecker", "word : " + next + ", searcher : " + getClass().getSimpleName());
                }
            }
        } else {
            found = false;
        }
        this.lock.readLock().unlock();
        StringBuilder stringBuilder = new StringBuilder("[");
        stringBuilder.append(getClass().getSimpleName());
        stringBuilder.append("] ");
        stringBuilder.append(found);
        return found;
    }
}
