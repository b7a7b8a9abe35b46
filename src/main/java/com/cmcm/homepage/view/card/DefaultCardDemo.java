/*
 * Minimal card: createItemView reuses convertView or makes a blank View, createViewHolder returns
 * null, and bindViewHolder does nothing.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class DefaultCardDemo extends BaseCard {

    @Override
    public final View createItemView(int position, View convertView, String extra, Context context){
        // Creates a View only when nothing is recycled, so a reused view is returned unchanged.
        if(convertView == null){
            convertView = new View(context);
        }
        return convertView;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String extra) {
        return null;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context context, String extra) {

    }
}
