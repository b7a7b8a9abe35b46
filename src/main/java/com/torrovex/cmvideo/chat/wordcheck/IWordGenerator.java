/*
 * Pull-based word source; implementations return null once no words remain.
 */
package com.torrovex.cmvideo.chat.wordcheck;

public interface IWordGenerator {
    String next();
}
