/*
 * Single-method callback that is handed a new integer visibility value.
 */
package com.cmcm.view.utils;

public interface OnVisibleChangeListener {
	void onVisibleChanged(int visibility);
}
