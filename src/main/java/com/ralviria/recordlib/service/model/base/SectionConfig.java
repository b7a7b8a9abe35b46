/*
 * Holds per-section recording options, currently a rate chosen from fixed speed multipliers.
 */
package com.ralviria.recordlib.service.model.base;

public class SectionConfig {
    private RecRate recRate = RecRate.NORMAL_SPEED;

    public RecRate getRecRate() {
        // Falls back to NORMAL_SPEED after setRecRate(null), so callers never see null.
        if (recRate == null) {
            recRate = RecRate.NORMAL_SPEED;
        }
        return recRate;
    }

    public void setRecRate(RecRate recRate) {
        this.recRate = recRate;
    }

    @Override
    public SectionConfig clone() {
        SectionConfig sec = new SectionConfig();
        sec.setRecRate(recRate);
        return sec;
    }

    public enum RecRate {
        LOW_SPEED(0.3f), HALF_SPEED(0.5f), NORMAL_SPEED(1.0f), DOUBLE_SPEED(2.0f), THREE_SPEED(3.0f);
        public float speed;//倍速

        RecRate(float speed) {
            this.speed = speed;
        }
    }

}
