/*
 * Receives a clicked row's position, as tagged by BaseRecyclerAdapter at bind.
 */
package com.cm.common.adapter;

public interface OnItemClickListener {

    void onItemClick(int position);

}
