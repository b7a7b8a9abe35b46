/*
 * Holds one shared set of text searchers and answers whether chat text contains a sensitive word
 * for a given host uid. The constructor builds six searchers and puts all of them in the public
 * searchers set. It then splits them into a common list and a fast list of four each, with both
 * CJK searchers in both lists. checkText walks only the fast list and stops at the first hit. The
 * single instance is created lazily by getInstance under a static lock.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;

public class WordChecker {

    /**
     * Guards lazy creation of the singleton; every getInstance call takes it, even after the
     * instance exists.
     */
    private static final Object lock = new Object();

    private static WordChecker instance;
    private ArrayList<ITextSearcher> commonSearchers = new ArrayList<ITextSearcher>();
    /**
     * checkText queries these in the order added in the constructor, so an earlier searcher that
     * matches is the one whose class name gets logged.
     */
    private ArrayList<ITextSearcher> fastSearchers = new ArrayList<ITextSearcher>();
    /**
     * Holds all six searchers; as a HashSet it has no defined iteration order, unlike the two
     * lists.
     */
    public HashSet<ITextSearcher> searchers = new HashSet<ITextSearcher>();
    public final Object searchLock = new Object();

    public static WordChecker getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new WordChecker();
            }
            return instance;
        }
    }

    private WordChecker() {
        CommonEnglishTextSearcher normalSearcher = new CommonEnglishTextSearcher();
        CommonEnglishTextFastSearcher faskSearcher =
                new CommonEnglishTextFastSearcher();
        CommonCJKTextSearcher commonCJKSearcher = new CommonCJKTextSearcher();
        HostSpecificEnglishTextSearcher hostEngSearcher =
                new HostSpecificEnglishTextSearcher();
        HostSpecificEnglishTextFastSearcher hostEngFastSearcher =
                new HostSpecificEnglishTextFastSearcher();
        HostSpecificCJKTextSearcher hostCJKSearcher = new HostSpecificCJKTextSearcher();
        searchers.add(normalSearcher);
        searchers.add(faskSearcher);
        searchers.add(commonCJKSearcher);
        searchers.add(hostEngSearcher);
        searchers.add(hostEngFastSearcher);
        searchers.add(hostCJKSearcher);
        commonSearchers.add(normalSearcher);
        commonSearchers.add(commonCJKSearcher);
        commonSearchers.add(hostEngSearcher);
        commonSearchers.add(hostCJKSearcher);
        fastSearchers.add(faskSearcher);
        fastSearchers.add(commonCJKSearcher);
        fastSearchers.add(hostEngFastSearcher);
        fastSearchers.add(hostCJKSearcher);
    }

    public static enum MatchAlgorithm {
        MATCH_BY_SPLITTING_WORDS, MATCH_BY_REGEX
    }

    // True as soon as one of the fast searchers finds a sensitive word in the text.
    public final boolean checkText(String text, String hostUid) {
        for (ITextSearcher searcher : fastSearchers) {
            boolean contains = searcher.containsSensitiveWord(text, hostUid);
            if (contains) {
                // Logs the full text and the simple class name of the first matching searcher
                // before returning.
                LogHelper.d("WordChecker", "text : " + text + ", searcher : " + searcher.getClass().getSimpleName());
                return true;
            }
        }
        return false;
    }
}
