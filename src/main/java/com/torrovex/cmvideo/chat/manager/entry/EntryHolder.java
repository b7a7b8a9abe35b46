/*
 * Binds a ConfigEntry's prebuilt view into a recycler row's FrameLayout container, moving it out
 * of any row that held it before.
 */
package com.torrovex.cmvideo.chat.manager.entry;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cm.common.adapter.BaseRecyclerViewHolder;
import com.cmcm.livesdk.R;

public class EntryHolder extends BaseRecyclerViewHolder<ConfigEntry> {

    private FrameLayout container;

    public EntryHolder(View itemView, Context context) {
        super(itemView, context);
        container = (FrameLayout) itemView.findViewById(R.id.entry_root);
    }

    @Override
    public final void onRecycle() {

    }

    @Override
    public final void bindPosition(int position) {
        container.removeAllViews();
        ConfigEntry entry = getData();
        if (entry == null || entry.view == null) return;
        View view = entry.view;
        // A view can have only one parent and addView throws if it already has one, so the view is
        // first detached from its previous container.
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            p.removeView(view);
        }
        container.addView(view);
    }
}
