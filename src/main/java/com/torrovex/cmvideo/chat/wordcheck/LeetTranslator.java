/*
 * Rewrites look-alike characters to plain letters before word matching, so "h3ll0" becomes
 * "hello". A static table maps digits and '$' to letters, and maps three alternate 26-character
 * alphabets to a–z or A–Z. translate replaces each mapped character and copies the rest.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class LeetTranslator implements ITextProcessor {
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static Map<Character, Character> charMap = new HashMap<>();

    static {
        charMap.put(Character.valueOf('4'), Character.valueOf('a'));
        charMap.put(Character.valueOf('3'), Character.valueOf('e'));
        charMap.put(Character.valueOf('6'), Character.valueOf('g'));
        charMap.put(Character.valueOf('1'), Character.valueOf('i'));
        charMap.put(Character.valueOf('0'), Character.valueOf('o'));
        charMap.put(Character.valueOf('5'), Character.valueOf('s'));
        charMap.put(Character.valueOf('$'), Character.valueOf('s'));
        charMap.put(Character.valueOf('7'), Character.valueOf('t'));
        int i = 0;
        for (int j = 0; j < 26; j++) {
            // Each character of the first alternate alphabet maps to the lowercase letter at the
            // same index.
            charMap.put(Character.valueOf("\uff41\uff42\uff43\uff44\uff45\uff46\uff47\uff48\uff49\uff4a\uff4b\uff4c\uff4d\uff4e\uff4f\uff50\uff51\uff52\uff53\uff54\uff55\uff56\uff57\uff58\uff59\uff5a".charAt(j)), Character.valueOf("abcdefghijklmnopqrstuvwxyz".charAt(j)));
        }
        while (i < 26) {
            charMap.put(Character.valueOf("\u24d0\u24d1\u24d2\u24d3\u24d4\u24d5\u24d6\u24d7\u24d8\u24d9\u24da\u24db\u24dc\u24dd\u24de\u24df\u24e0\u24e1\u24e2\u24e3\u24e4\u24e5\u24e6\u24e7\u24e8\u24e9".charAt(i)), Character.valueOf("abcdefghijklmnopqrstuvwxyz".charAt(i)));
            // This alphabet maps to uppercase letters; the fast searcher lowercases the translated
            // text afterwards.
            charMap.put(Character.valueOf("\u24b6\u24b7\u24b8\u24b9\u24ba\u24bb\u24bc\u24bd\u24be\u24bf\u24c0\u24c1\u24c2\u24c3\u24c4\u24c5\u24c6\u24c7\u24c8\u24c9\u24ca\u24cb\u24cc\u24cd\u24ce\u24cf".charAt(i)), Character.valueOf("ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i)));
            i++;
        }
    }

    public static String translate(String text) {
        // Null or empty input returns the empty string, never null.
        if (TextUtils.isEmpty(text)) {
            text = null;
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char charAt = text.charAt(i);
                // Works one UTF-16 char at a time. Unmapped chars, including plain letters and
                // punctuation, are copied unchanged.
                Character ch = charMap.get(Character.valueOf(charAt));
                if (ch == null) {
                    ch = Character.valueOf(charAt);
                }
                stringBuilder.append(ch);
            }
            text = stringBuilder.toString();
        }
        return text == null ? "" : text;
    }
}
