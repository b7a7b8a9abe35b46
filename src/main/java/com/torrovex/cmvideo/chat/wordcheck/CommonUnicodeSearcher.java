/*
 * Reports whether non-empty text contains the keyword field. The uid is ignored and reload does
 * nothing, so the result depends only on that field.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;

public class CommonUnicodeSearcher implements ITextSearcher {
    String keyword = "";

    @Override
    public final void reload() {
    }

    @Override
    public final boolean containsSensitiveWord(String text, String uid) {
        boolean contains = TextUtils.isEmpty(text) ? false : text.contains(this.keyword);
        StringBuilder stringBuilder = new StringBuilder("[");
        stringBuilder.append(getClass().getSimpleName());
        stringBuilder.append("] ");
        stringBuilder.append(contains);
        return contains;
    }
}
