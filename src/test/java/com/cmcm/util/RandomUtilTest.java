package com.cmcm.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomUtilTest {

    @Test
    public void perMilleChanceCountsOnlyNumbersBelowIt() {
        assertFalse(RandomUtil.isWithinPerMille(0));
        assertTrue(RandomUtil.isWithinPerMille(1000));
        int hits = 0;
        for (int i = 0; i < 200000; i++) {
            if (RandomUtil.isWithinPerMille(1)) {
                hits++;
            }
        }
        // One in a thousand: about 200 hits; counting the bound itself would give about 400.
        assertTrue("hits " + hits, hits > 120 && hits < 300);
    }
}
