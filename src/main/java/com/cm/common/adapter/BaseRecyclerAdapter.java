/*
 * Single-view-type RecyclerView adapter over an ArrayList: onBindViewHolder tags each row with its
 * position, picks a click route, then calls prepareViewHolder and bind. Clicks reach
 * OnItemClickListener either through the adapter's own onClick, which reads that tag, or through
 * the holder when useViewClick is false; onViewRecycled clears the holder route. setItem, setData
 * and clear send the matching range notifications.
 */
package com.cm.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部不包含 getViewType的处理逻辑，通过viewType走最简单的逻辑
 *
 * @param <T> 数据item的实体类
 */
public abstract class BaseRecyclerAdapter<T, VH extends BaseRecyclerViewHolder> extends RecyclerView.Adapter implements View.OnClickListener, IData<T> {

    protected Context context;
    protected ArrayList<T> items;
    protected final LayoutInflater inflater;
    /**
     * Shared by both click routes; clear() sets it to null and nothing in this class sets it
     * again, so after that onClick does nothing.
     */
    protected OnItemClickListener itemClickListener;
    // 是否使用的 onclick
    public boolean useViewClick = true;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public BaseRecyclerAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public final T getItem(int position) {
        // Returns null for any position outside 0..size-1, including on an empty list, instead of
        // throwing.
        if (position >= 0 && position < getItemCount() && getItemCount() > 0)
            return items.get(position);
        return null;
    }

    /**
     * Replaces and notifies a change when position is below the size; any larger position appends
     * at the end, e.g. size 3 and position 7 adds at index 3 and notifies an insertion at 3.
     * Position must not be negative.
     */
    public final void setItem(int position, T item) {
        if (position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        } else {
            items.add(item);
            notifyItemInserted(items.size() - 1 >= 0 ? items.size() - 1 : 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VH vh = createViewHolder(parent);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseRecyclerViewHolder viewHolder = (BaseRecyclerViewHolder) holder;
        T item = items.get(position);
        if (useViewClick) {
            viewHolder.itemView.setOnClickListener(this);
        } else {
            viewHolder.setItemClickListener(itemClickListener);
        }
        // The position is stored as it was at bind time, so onClick reports that value until the
        // row is bound again.
        viewHolder.itemView.setTag(R.id.base_adapter_position, position);
        prepareViewHolder((VH) viewHolder);
        viewHolder.bind(item, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        BaseRecyclerViewHolder viewHolder = (BaseRecyclerViewHolder) holder;
        super.onViewRecycled(viewHolder);
        if (!useViewClick) {
            viewHolder.setItemClickListener(null);
        }
        viewHolder.onRecycle();
    }

    public abstract VH createViewHolder(ViewGroup parent);

    public void prepareViewHolder(VH holder) {

    }

    public void setData(List<T> list) {
        int size = items.size();
        if (size > 0) {
            items.clear();
            // Old rows are removed and reported before the new list is added, so the two
            // notifications describe consistent ranges; list must not be null, since addAll is
            // called on it.
            notifyItemRangeRemoved(0, size);
        }
        items.addAll(list);
        notifyItemRangeInserted(0, items.size());
    }

    public void clear() {
        itemClickListener = null;
        int size = items.size();
        items.clear();
        notifyItemRangeRemoved(0, size);
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            Object o = v.getTag(R.id.base_adapter_position);
            if (o instanceof Integer) {
                int position = (int) o;
                itemClickListener.onItemClick(position);
            }
        }
    }
}
