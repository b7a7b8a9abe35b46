package com.cmcm.util;

/**
 * Five-step callback contract. The order of calls is set by the caller.
 */
public interface OFDelegate {
    void step1();
    void step2();
    void step3();
    void step4();
    void step5();
}
