package com.cmcm.view;

/**
 * Callback interface for clicks on tags.
 */
public interface OnTagClickListener {
}
