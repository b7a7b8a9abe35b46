/*
 * Empty interface implemented by CJKTextFilter and LeetTranslator.
 */
package com.torrovex.cmvideo.chat.wordcheck;

public interface ITextProcessor {
}
