/*
 * Word check for a text and uid; reload refreshes the word list.
 */
package com.torrovex.cmvideo.chat.wordcheck;

public interface ITextSearcher {
    boolean containsSensitiveWord(String text, String uid);

    void reload();
}
