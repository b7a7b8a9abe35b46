/*
 * Base holder that stores the bound item and an optional click listener; bind saves the item
 * before calling bindPosition, so subclasses can read it through data or getData there.
 */
package com.cm.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {
    public BaseRecyclerViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    protected Context context;

    protected T data;
    /**
     * Set by BaseRecyclerAdapter when useViewClick is false and cleared on recycle; this class
     * only stores it.
     */
    protected OnItemClickListener itemClickListener;

    /**
     * 设置数据，在adapter中调用
     *
     * @param data
     */
    public final void bind(T data, int position) {
        this.data = data;

        bindPosition(position);

    }

    /**
     * 设置数据，在{bind}方法中调用，一般不需要处理数据，在bindPosition中处理
     *
     * @param position
     */
    public abstract void bindPosition(int position);

    /**
     * Called from BaseRecyclerAdapter.onViewRecycled after the holder listener is cleared.
     */
    public abstract void onRecycle();

    public final T getData() {
        return data;
    }

    public final void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int hashCode() {
        // Identity hash, stable however the holder is rebound.
        return super.hashCode();
    }
}
