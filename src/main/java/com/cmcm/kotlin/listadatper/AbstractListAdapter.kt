/*
 * Base adapter backed by the items list: onBindViewHolder casts each holder to VH, binds
 * items[position] through bindData and attaches an item click listener that calls onItemClick.
 */
package com.cmcm.kotlin.listadatper

import android.support.v7.widget.RecyclerView

abstract class AbstractListAdapter<T : Any, VH : ViewHolder<T>> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items: MutableList<T> = mutableListOf()

    private var onItemClick: ((Int, T) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as VH)
        val data = items[position]
        viewHolder.bindData(data)
        // The listener is set only once per recycled view, and it reads the holder's position and
        // data when the click happens, so rebinding a view needs no new listener.
        if (!viewHolder.itemView.hasOnClickListeners()) {
            viewHolder.itemView.setOnClickListener { v -> onItemClick?.invoke(viewHolder.adapterPosition, viewHolder.data) }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun addItems(data: List<T>) {
        items.addAll(data)
    }
}
