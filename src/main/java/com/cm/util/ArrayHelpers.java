package com.cm.util;

/**
 * Shared empty arrays and the hash search of the array-backed collections (ArraySet).
 */
final class ArrayHelpers {
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayHelpers() {
    }

    /**
     * Binary search over the first size entries of the sorted hashes: the index of value, or the
     * bitwise complement of the index where it would be inserted.
     */
    static int binarySearch(int[] hashes, int size, int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int midVal = hashes[mid];
            if (midVal < value) {
                lo = mid + 1;
            } else if (midVal > value) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lo;
    }
}
