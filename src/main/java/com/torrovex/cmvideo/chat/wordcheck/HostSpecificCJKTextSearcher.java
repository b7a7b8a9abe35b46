/*
 * CJK searcher whose words and allowed uids come from the live_follow config group.
 */
package com.torrovex.cmvideo.chat.wordcheck;

public class HostSpecificCJKTextSearcher extends CommonCJKTextSearcher {
    public HostSpecificCJKTextSearcher() {
        this.wordBase = new WordBase("live_follow", "userid", "sensitive_words2");
    }
}
