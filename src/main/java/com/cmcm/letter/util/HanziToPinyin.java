package com.cmcm.letter.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into tokens: runs of Latin letters, single Chinese characters with their
 * upper-case pinyin, and runs of anything else.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    private final Transliterator transliterator;

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        /** The original text of the token. */
        public String source;
        /** Upper-case pinyin for PINYIN tokens, the source itself otherwise. */
        public String pinyin;

        public Token(int type, String source, String pinyin) {
            this.type = type;
            this.source = source;
            this.pinyin = pinyin;
        }
    }

    private HanziToPinyin() {
        transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    private static int typeOf(char c) {
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return Token.LATIN;
        }
        if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
            return Token.PINYIN;
        }
        return Token.UNKNOWN;
    }

    public ArrayList<Token> toTokens(String input) {
        ArrayList<Token> tokens = new ArrayList<>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder run = new StringBuilder();
        int runType = 0;
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c == ' ') {
                addRun(tokens, run, runType);
                runType = 0;
                continue;
            }
            int type = typeOf(c);
            if (type == Token.PINYIN) {
                addRun(tokens, run, runType);
                runType = 0;
                String source = String.valueOf(c);
                tokens.add(new Token(Token.PINYIN, source, transliterator.transliterate(source)));
                continue;
            }
            if (type != runType) {
                addRun(tokens, run, runType);
                runType = type;
            }
            run.append(c);
        }
        addRun(tokens, run, runType);
        return tokens;
    }

    private static void addRun(ArrayList<Token> tokens, StringBuilder run, int type) {
        if (run.length() > 0) {
            String source = run.toString();
            tokens.add(new Token(type, source, source));
            run.setLength(0);
        }
    }
}
