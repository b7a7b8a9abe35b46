package com.cm.crash;

/**
 * Holds no behaviour; only a timestamp field.
 */
public class ProbeCrash {
    private static long probeTimestamp;
}
