/*
 * Splits text with split("") into single-character pieces and hands them out one per next call,
 * then null. Spaces and punctuation become pieces too.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SimpleWordSplitter implements IWordGenerator {
    private ArrayList<String> chars = new ArrayList<>();
    /**
     * Index of the last piece returned; it starts at -1 so the first call returns piece 0.
     */
    private int position;

    public SimpleWordSplitter(String text) {
        // Null or empty text gives no pieces, so next returns null at once.
        if (!TextUtils.isEmpty(text)) {
            String[] split = text.split("");
            String[] split2 = text.split("");
            Set<String> hashSet = new HashSet<>();
            for (int i = 0; i < split.length; i++) {
                this.chars.add(split[i]);
                hashSet.add(split[i]);
            }
            for (String part : split2) {
                if (!hashSet.contains(part)) {
                    this.chars.add(part);
                }
            }
        }
        this.position = -1;
    }

    @Override
    public final String next() {
        this.position++;
        if (this.chars == null || this.chars.size() <= this.position) {
            return null;
        }
        return this.chars.get(this.position);
    }
}
