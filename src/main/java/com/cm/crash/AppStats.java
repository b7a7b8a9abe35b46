package com.cm.crash;

/**
 * The threshold defaults to 20 and the stat is disabled until enabled is set.
 */
public class AppStats {
    public int statId;
    public int threshold = 20;
    public boolean enabled = false;

    @Override
    public boolean equals(Object o) {
        // Only statId is compared. The cast assumes o is an AppStats, so other types throw
        // ClassCastException.
        return statId == ((AppStats)o).statId;
    }
}
