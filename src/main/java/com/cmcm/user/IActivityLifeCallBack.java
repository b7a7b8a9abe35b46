/*
 * Declares a single check that reports whether an activity is still active.
 */
package com.cmcm.user;

public interface IActivityLifeCallBack {
    boolean isActive();
}
