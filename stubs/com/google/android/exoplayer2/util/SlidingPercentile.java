// Stand-in for ExoPlayer (com.google.android.exoplayer2): the percentile of the latest weighted samples, the oldest dropped once their weights pass the maximum.
package com.google.android.exoplayer2.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class SlidingPercentile {

    private static final class Sample {
        final int weight;
        final float value;

        Sample(int weight, float value) {
            this.weight = weight;
            this.value = value;
        }
    }

    private final int maxWeight;
    private final LinkedList<Sample> samples = new LinkedList<>();
    private int totalWeight;

    public SlidingPercentile(int maxWeight) {
        this.maxWeight = maxWeight;
    }

    public void addSample(int weight, float value) {
        samples.addLast(new Sample(weight, value));
        totalWeight += weight;
        while (totalWeight > maxWeight && samples.size() > 1) {
            Sample oldest = samples.removeFirst();
            totalWeight -= oldest.weight;
        }
    }

    /** The value below which the given fraction of the weight lies; NaN with no samples. */
    public float getPercentile(float percentile) {
        if (samples.isEmpty()) {
            return Float.NaN;
        }
        List<Sample> sorted = new ArrayList<>(samples);
        Collections.sort(sorted, new Comparator<Sample>() {
            @Override
            public int compare(Sample a, Sample b) {
                return Float.compare(a.value, b.value);
            }
        });
        float desired = percentile * totalWeight;
        int accumulated = 0;
        for (Sample sample : sorted) {
            accumulated += sample.weight;
            if (accumulated >= desired) {
                return sample.value;
            }
        }
        return sorted.get(sorted.size() - 1).value;
    }
}
