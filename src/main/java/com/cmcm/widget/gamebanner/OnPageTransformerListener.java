/*
 * Empty callback type held by CardPageTransformer's settings; declares no methods.
 */
package com.cmcm.widget.gamebanner;

public interface OnPageTransformerListener {
}
