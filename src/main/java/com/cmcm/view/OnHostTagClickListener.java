/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package com.cmcm.view;

public interface OnHostTagClickListener {
}
