/*
 * Base for the gallery's RecyclerView adapters, holding the item list, context, inflater and the
 * image-load and item-click listeners that subclasses use in their binding. A null item list
 * counts as empty. Its own holder creation returns null and its binding does nothing, so
 * subclasses supply both.
 */
package com.cmcm.letter.Gallery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cmcm.letter.Gallery.core.AnimateFirstDisplayListener;
import com.cmcm.letter.Gallery.listener.OnRecyclerViewClickListener;

import java.util.List;

public class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected AnimateFirstDisplayListener imageLoadListener;
    protected OnRecyclerViewClickListener itemClickListener;
    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    protected BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
    }

    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }

    /**
     * The listener is read at bind time in the subclasses, so it should be set before rows are
     * bound.
     */
    public final void setItemClickListener(OnRecyclerViewClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
