/*
 * Produces extra candidates by joining runs of short words, so a word typed in pieces can still be
 * matched whole. next first passes every source word through while recording it. Once the source
 * returns null, it groups consecutive words of at most two characters, with the word before as
 * prefix and the long word after as suffix. It then yields concatenations chosen by bit masks, one
 * group at a time. After the input runs out the source is never called again, and null is returned
 * once every group is spent.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.Queue;

public class ShortWordsMerger implements IWordGenerator {
    private boolean finished;
    /**
     * Groups of short words, built once, right after the input ends.
     */
    private ArrayList<WordGroup> groups;
    private boolean grouped;
    /**
     * Index of the next group to expand into results.
     */
    private int groupIndex;
    /**
     * Set when the source first returns null; later calls never ask the source again.
     */
    private boolean inputExhausted;
    private int maxGroupSize;
    /**
     * Merged candidates of the current group, waiting to be returned.
     */
    private Queue<String> results;
    private int shortLength;
    private IWordGenerator source;
    /**
     * Every source word in order, kept for grouping.
     */
    private ArrayList<String> words;

    // A run of short words together with the words just before and after it.
    static final class WordGroup {
        public String prefix;
        public String suffix;
        public ArrayList<String> words;

        private WordGroup() {
            this.prefix = "";
            this.suffix = "";
            this.words = new ArrayList<>();
        }
    }

    private ShortWordsMerger(IWordGenerator source, byte b) {
        this.inputExhausted = false;
        this.grouped = false;
        this.finished = false;
        this.words = new ArrayList<>();
        this.groups = new ArrayList<>();
        this.results = new LinkedList<>();
        this.source = source;
        // Words of this length or less count as short; a group closes after 10 of them.
        this.shortLength = 2;
        this.maxGroupSize = 10;
    }

    public ShortWordsMerger(IWordGenerator source) {
        this(source, (byte) 0);
    }

    // Passes the source words through first, then yields merged combinations of short words.
    @Override
    public final String next() {
        // Source words come back unchanged and are recorded for grouping.
        String next = (this.inputExhausted || this.source == null) ? null : this.source.next();
        if (next != null) {
            this.words.add(next);
            return next;
        }
        this.inputExhausted = true;
        if (!this.grouped) {
            this.grouped = true;
            WordGroup wordGroup = null;
            boolean inGroup = false;
            int count = 0;
            int size = this.words.size();
            // Runs one past the end with an empty word, which counts as short, so an open group is
            // closed and added. A group that only this empty word would start is never added.
            for (int i = 0; i <= size; i++) {
                boolean atEnd = i >= size;
                String word = atEnd ? "" : this.words.get(i);
                boolean isShort = word.length() <= this.shortLength;
                if (isShort) {
                    if (!inGroup) {
                        wordGroup = new WordGroup();
                        if (i > 0) {
                            // The prefix is the word just before the run, or stays empty when the
                            // run starts the text.
                            wordGroup.prefix = this.words.get(i - 1);
                        }
                        if (!TextUtils.isEmpty(word)) {
                            wordGroup.words.add(word);
                        }
                        inGroup = true;
                        count = 1;
                        continue;
                    }
                    if (!TextUtils.isEmpty(word)) {
                        wordGroup.words.add(word);
                    }
                    count++;
                    // count includes the end marker, so a group holds at most 10 words. The next
                    // short word then starts a new group whose prefix is the last word of the
                    // closed one.
                    if (count >= this.maxGroupSize || atEnd) {
                        addGroup(wordGroup);
                        wordGroup = null;
                        inGroup = false;
                        count = 0;
                    }
                } else if (inGroup) {
                    // A long word ends the group and becomes its suffix. For "hello", "a", "b",
                    // "world" the group has prefix "hello", words a and b, and suffix "world".
                    wordGroup.suffix = word;
                    addGroup(wordGroup);
                    wordGroup = null;
                    count = 0;
                    inGroup = false;
                }
            }
            this.groupIndex = 0;
        }
        // Expands groups one at a time until some results exist or all groups are spent, so
        // candidates are produced lazily.
        while (this.results.isEmpty() && !this.finished) {
            if (!this.finished) {
                int size = this.groups.size();
                if (this.groupIndex >= size) {
                    this.finished = true;
                } else {
                    WordGroup group = null;
                    // Groups with no words are skipped.
                    while ((group == null || group.words.size() == 0) && this.groupIndex < size) {
                        group = this.groups.get(this.groupIndex);
                        this.groupIndex++;
                    }
                    if (group == null || group.words.size() == 0) {
                        this.finished = true;
                    } else {
                        // Every non-empty subset of the group's words plus its suffix, at most 11 positions
                        long maxMask = (1L << Math.min(group.words.size() + 1, 11)) - 1L;
                        // Positions are the group's words followed by the suffix; with 2 words
                        // there are 3 positions and masks 1 to 7.
                        for (long mask = 1L; mask <= maxMask; mask++) {
                            BitSet bitSet = new BitSet();
                            int bit = 0;
                            // Bit k of the mask selects position k, lowest bit first.
                            for (long bits = mask; bits != 0L; bits >>>= 1) {
                                if (bits % 2L != 0L) {
                                    bitSet.set(bit);
                                }
                                bit++;
                            }
                            emitCombinations(group, bitSet);
                        }
                    }
                }
            }
        }
        // Null once every group is spent and the queue is empty.
        return this.results.size() > 0 ? this.results.poll() : null;
    }

    private void addGroup(WordGroup wordGroup) {
        if (wordGroup != null) {
            this.groups.add(wordGroup);
        }
    }

    /**
     * The running string starts as the prefix, and each set position appends its part: a group
     * word, or the suffix past the last word. Each cleared position emits the string so far
     * (except at position 0) and restarts it from that position's part. With prefix "hello", words
     * a and b and suffix "world", mask 0b101 yields "helloa" and "bworld", and 0b110 yields
     * "abworld".
     */
    private void emitCombinations(WordGroup wordGroup, BitSet bitSet) {
        int length = bitSet.length();
        String merged = wordGroup.prefix;
        boolean previousSelected = true;
        int i = 0;
        while (i < length) {
            String part = i < wordGroup.words.size() ? wordGroup.words.get(i) : wordGroup.suffix;
            if (bitSet.get(i)) {
                merged = merged + part;
                // bitSet.length() ends the loop at the highest set bit, so every mask emits at
                // least once.
                if (i >= wordGroup.words.size() || i >= length - 1) {
                    this.results.add(merged);
                }
                previousSelected = true;
            } else {
                if (previousSelected && i > 0) {
                    this.results.add(merged);
                }
                previousSelected = false;
                merged = part;
            }
            i++;
        }
    }
}
