/*
 * Declares an empty interface with no methods, so implementing it requires no code.
 */
package com.cmcm.cmlive.activity;

public interface IAsyncInitListener {
}
