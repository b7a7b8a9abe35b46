/*
 * Strips separators and repeated characters from chat text so that the CJK searcher can match a
 * stored word across spaces, punctuation or doubled characters. The single static method does all
 * the work, and the class keeps no state.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;

public class CJKTextFilter implements ITextProcessor {
    // Drops control characters, punctuation and symbols, and any character equal to the last one kept.
    public static String removePunctuation(String text) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder stringBuilder = new StringBuilder(text.length());
        // Starts at 0, which the control-character range drops anyway, so the first character is
        // never treated as a repeat.
        int lastKept = 0;
        int length = text.length();
        int index = 0;
        while (index < length) {
            int codePointAt = text.codePointAt(index);
            // In ASCII only digits and letters pass, because 0–47, 58–64, 91–96 and 123–127 are
            // all dropped. A repeat is checked against the last kept character, even across
            // dropped ones: "a.a" gives "a" and "Hi, you!" gives "Hiyou".
            boolean skip = codePointAt == lastKept
                    || (codePointAt >= 0 && codePointAt <= 31) || codePointAt == 127
                    || (codePointAt >= 128 && codePointAt <= 159) || (codePointAt >= 8192 && codePointAt <= 8303)
                    || (codePointAt >= 32 && codePointAt <= 47) || (codePointAt >= 58 && codePointAt <= 64)
                    || (codePointAt >= 91 && codePointAt <= 96) || (codePointAt >= 123 && codePointAt <= 126)
                    || (codePointAt >= 160 && codePointAt <= 191) || (codePointAt >= 8192 && codePointAt <= 8303)
                    || (codePointAt >= 11776 && codePointAt <= 11903) || (codePointAt >= 12288 && codePointAt <= 12351)
                    || (codePointAt >= 65281 && codePointAt <= 65295) || (codePointAt >= 65306 && codePointAt <= 65312)
                    || (codePointAt >= 65339 && codePointAt <= 65344) || (codePointAt >= 65371 && codePointAt <= 65374)
                    || (codePointAt >= 65040 && codePointAt <= 65055) || (codePointAt >= 13056 && codePointAt <= 13311);
            if (!skip) {
                stringBuilder.append(text.charAt(index));
                lastKept = codePointAt;
            }
            index++;
        }
        return stringBuilder.toString();
    }
}
