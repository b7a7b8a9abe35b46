/*
 * Fast English searcher with live_follow words, used only for uids listed under userid.
 */
package com.torrovex.cmvideo.chat.wordcheck;

public class HostSpecificEnglishTextFastSearcher extends CommonEnglishTextFastSearcher {
    public HostSpecificEnglishTextFastSearcher() {
        this.wordBase = new WordBase("live_follow", "userid", "sensitive_words1");
    }
}
