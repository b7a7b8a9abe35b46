/*
 * Click handler for one group row: at click time it fetches the item at its stored position from
 * the adapter and hands it to the adapter's clickListener.
 */
package com.cmcm.cmlive.activity.adapter;

import android.view.View;

class GroupShareItemClickListener implements View.OnClickListener {

    final GroupShareSelectAdapter adapter;
    final int position;

    GroupShareItemClickListener(final GroupShareSelectAdapter adapter, final int position) {
        super();
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        adapter.clickListener.onItemClick(adapter.items.get(position));
    }
}
