/*
 * Detects configured words with one regular expression compiled from the whole word list. reload
 * copies the words, turns each into a pattern that tolerates repeated characters, joins them with
 * '|' and compiles the result. Searches run find on the lowercased text under the outer read lock.
 * With no usable word or a failed compile, the pattern stays null and every search returns false.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;

import com.cmcm.util.BugReportUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Pattern;

public class CommonEnglishTextSearcher implements ITextSearcher {
    protected ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    protected Pattern pattern;
    /**
     * Null until reload compiles it, so no text matches before the first reload.
     */
    protected WordBase wordBase = new WordBase("sensitive_words", null, "sensitive_words_content");

    @Override
    public final void reload() {
        this.lock.writeLock().lock();
        this.wordBase.reload();
        // Cleared before compiling, so a failed compile leaves no pattern from the previous
        // reload.
        this.pattern = null;
        Pattern pattern = null;
        HashSet<String> hashSet = new HashSet<>();
        WordBase wordBase = this.wordBase;
        hashSet.clear();
        wordBase.lock.readLock().lock();
        // The words are copied out so the word base lock is held only for the copy, not for
        // building the regex.
        hashSet.addAll(wordBase.words);
        wordBase.lock.readLock().unlock();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        boolean first = true;
        Iterator<String> it = hashSet.iterator();
        while (it.hasNext()) {
            String word = it.next();
            if (!TextUtils.isEmpty(word)) {
                String escapeWord = escapeWord(word);
                if (!TextUtils.isEmpty(escapeWord)) {
                    if (!first) {
                        stringBuilder.append('|');
                    }
                    stringBuilder.append(escapeWord);
                    first = false;
                }
            }
        }
        stringBuilder.append("");
        try {
            // If first is still true, no word was added; compiling is skipped and the pattern
            // stays null.
            if (!first) {
                pattern = Pattern.compile(stringBuilder.toString());
            }
            this.pattern = pattern;
        } catch (Exception e) {
            e.printStackTrace();
            // The error is handed to BugReportUtil with code 2009, and the searcher then matches
            // nothing.
            BugReportUtil.reportBug(2009, 0, "" + e.getMessage());
        }
        this.lock.writeLock().unlock();
    }

    @Override
    public final boolean containsSensitiveWord(String text, String uid) {
        boolean found = false;
        this.lock.readLock().lock();
        if (!(TextUtils.isEmpty(text) || !this.wordBase.isUidAllowed(uid) || this.pattern == null)) {
            // find matches anywhere, including inside longer words: the pattern "a+b+" is found in
            // "xaabby".
            found = this.pattern.matcher(text.toLowerCase()).find();
        }
        this.lock.readLock().unlock();
        StringBuilder stringBuilder = new StringBuilder("[");
        stringBuilder.append(getClass().getSimpleName());
        stringBuilder.append("] ");
        stringBuilder.append(found);
        return found;
    }

    // Builds a regex matching the word with each character repeated one or more times.
    private static String escapeWord(String word) {
        if (TextUtils.isEmpty(word)) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            char charAt = word.charAt(i);
            if (i != 0) {
                stringBuilder.append("");
            }
            // Letters and digits are used literally; any other character gets a backslash so that
            // it matches itself. For example "a.b" becomes "a+\.+b+".
            if (!Character.isLetterOrDigit(charAt)) {
                stringBuilder.append('\\');
            }
            stringBuilder.append(charAt);
            stringBuilder.append('+');
        }
        return stringBuilder.toString();
    }
}
