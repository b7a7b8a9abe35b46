/*
 * Wraps another word generator and, after each word it passes on, queues variants with repeated
 * characters collapsed, so "goood" also yields "god" and "good". next drains the queue before
 * pulling a new source word. Only source words are expanded, never the variants themselves.
 */
package com.torrovex.cmvideo.chat.wordcheck;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class RepeatCharsRemover implements IWordGenerator {
    /**
     * Variants waiting to be returned, in insertion order.
     */
    private Queue<String> pending;
    private IWordGenerator source;

    public RepeatCharsRemover(IWordGenerator source) {
        this.pending = new LinkedList<>();
        this.source = source;
    }

    @Override
    public final String next() {
        // Queued variants are served first; the source is asked only when the queue is empty. Null
        // comes back once both are exhausted.
        String word = this.pending.size() > 0 ? this.pending.poll() : null;
        if (word == null && this.source != null) {
            word = this.source.next();
            if (!TextUtils.isEmpty(word)) {
                // The source word itself is returned unchanged; its variants follow on later
                // calls.
                enqueueRepeatVariants(word);
            }
        }
        return word;
    }

    // Queues the word with every run of a repeated character collapsed to one,
    // then one variant per run where that character appears twice.
    private void enqueueRepeatVariants(String word) {
        ArrayList<Pair<Integer, Integer>> runs = new ArrayList<>();
        int length = word.length();
        int i = 0;
        int runStart = -1;
        char previous = 0;
        int runLength = 0;
        // Runs one past the end with a 0 sentinel so that a run ending the word is still recorded.
        while (i <= length) {
            char charAt = i == length ? 0 : word.charAt(i);
            if (charAt == previous) {
                runLength++;
            } else {
                // Only runs of two or more are recorded, as (start, length); "goood" gives the
                // single run (1, 3).
                if (runLength > 1) {
                    runs.add(new Pair<>(Integer.valueOf(runStart), Integer.valueOf(runLength)));
                }
                runLength = 1;
                runStart = i;
            }
            i++;
            previous = charAt;
        }
        if (runs.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            int collapsedLength = 0;
            int copyFrom = 0;
            ArrayList<Integer> runPositions = new ArrayList<>();
            Iterator<Pair<Integer, Integer>> it = runs.iterator();
            while (it.hasNext()) {
                Pair<Integer, Integer> run = it.next();
                // Copies up to and including the run's first character, then skips the rest of the
                // run. collapsedLength tracks where that character lands in the collapsed string.
                stringBuilder.append(word.substring(copyFrom, run.first.intValue() + 1));
                collapsedLength += (run.first.intValue() + 1) - copyFrom;
                runPositions.add(Integer.valueOf(collapsedLength - 1));
                copyFrom = run.first.intValue() + run.second.intValue();
            }
            // For "goood" the run copies "go" and the tail adds "d", giving "god" with the run at
            // position 1.
            if (copyFrom < length) {
                stringBuilder.append(word.substring(copyFrom));
            }
            String collapsed = stringBuilder.toString();
            this.pending.add(collapsed);
            Iterator<Integer> it2 = runPositions.iterator();
            while (it2.hasNext()) {
                int position = it2.next().intValue();
                if (position >= 0) {
                    Queue<String> queue = this.pending;
                    StringBuilder variant = new StringBuilder();
                    // Doubles only the character at this run's position, so position 1 of "god"
                    // gives "good".
                    variant.append(collapsed.substring(0, position));
                    variant.append(collapsed.charAt(position));
                    variant.append(collapsed.substring(position));
                    queue.add(variant.toString());
                }
            }
        }
    }
}
