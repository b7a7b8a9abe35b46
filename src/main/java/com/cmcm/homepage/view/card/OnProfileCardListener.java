/*
 * Declares an empty listener interface; implementing it requires no methods.
 */
package com.cmcm.homepage.view.card;

public interface OnProfileCardListener {
}
