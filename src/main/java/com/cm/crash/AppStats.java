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
        // Only statId is compared. Null and objects of other types are never equal.
        return o instanceof AppStats && statId == ((AppStats)o).statId;
    }

    @Override
    public int hashCode() {
        return statId;
    }
}
