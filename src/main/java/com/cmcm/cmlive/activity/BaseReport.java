/*
 * Declares an empty interface with no methods or constants.
 */
package com.cmcm.cmlive.activity;

public interface BaseReport {
}
