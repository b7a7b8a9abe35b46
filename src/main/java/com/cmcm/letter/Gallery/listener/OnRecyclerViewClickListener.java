/*
 * Receives a clicked position; ImageRecycleAdapter also passes -1 after a selection toggle.
 */
package com.cmcm.letter.Gallery.listener;

public interface OnRecyclerViewClickListener {
    void onItemClick(int position);
}
