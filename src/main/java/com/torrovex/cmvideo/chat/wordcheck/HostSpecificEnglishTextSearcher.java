/*
 * Regex English searcher with live_follow words, limited to uids listed under userid.
 */
package com.torrovex.cmvideo.chat.wordcheck;

public class HostSpecificEnglishTextSearcher extends CommonEnglishTextSearcher {
    public HostSpecificEnglishTextSearcher() {
        this.wordBase = new WordBase("live_follow", "userid", "sensitive_words1");
    }
}
