/*
 * Wraps an existing adapter and adds footer views after its rows. Wrapper positions 0 to
 * inner.itemCount-1 go unchanged to the inner adapter, and each later position maps to one footer
 * whose view type is FOOTER_TYPE_BASE plus its footer index. An observer registered at
 * construction passes on the inner adapter's change events, so the inner adapter's own notify
 * calls also refresh the wrapper.
 */
package com.cmcm.kotlin.listadatper

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * # Header And Footer
 *
 * 《 实现 RecycleView 的 头部和尾部布局 》
 *
 * ## 使用方法
 * val listAdapter = HeaderAndFooterAdapter(yourAdapter)
 * recycleView.adapter = listAdapter
 * recycleView.addFooterView(footerView)
 *
 */

fun <VH : RecyclerView.ViewHolder> RecyclerView.setHeaderAndFooterAdapter(adapter: RecyclerView.Adapter<VH>) {
    val listAdapter = HeaderAndFooterAdapter(adapter)
    this.adapter = listAdapter
}

fun RecyclerView.addFooterView(header: View) {
    // The RecyclerView's adapter must already be a HeaderAndFooterAdapter, as set by
    // setHeaderAndFooterAdapter, or the cast fails.
    val adapter = this.adapter as HeaderAndFooterAdapter<*>
    adapter.footerViews.add(header)
    adapter.notifyDataSetChanged()
}

fun <VH : RecyclerView.ViewHolder> RecyclerView.setHeaderFooterAdapter(adapter: RecyclerView.Adapter<VH>) {
    setHeaderAndFooterAdapter(adapter)
}

/**
 * Wraps an adapter and shows the footer views after its items; each footer has its own view type,
 * and changes of the wrapped adapter are passed on.
 */
class HeaderAndFooterAdapter<VH : RecyclerView.ViewHolder>(private val inner: RecyclerView.Adapter<VH>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val footerViews: MutableList<View> = ArrayList()

    init {
        // Positions are forwarded unchanged because footers only come after the inner rows, while
        // a move is reported as a full refresh.
        inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                notifyItemRangeChanged(positionStart, itemCount)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                notifyItemRangeInserted(positionStart, itemCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                notifyItemRangeRemoved(positionStart, itemCount)
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                notifyDataSetChanged()
            }
        })
    }

    override fun getItemCount(): Int = inner.itemCount + footerViews.size

    override fun getItemViewType(position: Int): Int {
        val innerCount = inner.itemCount
        // E.g. with 5 inner rows, position 5 gets type 100000 and position 6 gets type 100001.
        return if (position < innerCount) inner.getItemViewType(position) else FOOTER_TYPE_BASE + (position - innerCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // A footer type maps back to its index in footerViews and wraps that existing View in a
        // SimpleViewHolder, and every other type is created by the inner adapter.
        if (viewType >= FOOTER_TYPE_BASE && viewType - FOOTER_TYPE_BASE < footerViews.size) {
            return SimpleViewHolder(footerViews[viewType - FOOTER_TYPE_BASE])
        }
        return inner.onCreateViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders need no binding, so only positions inside the inner range are bound.
        if (position < inner.itemCount) {
            inner.onBindViewHolder(holder as VH, position)
        }
    }

    companion object {
        private const val FOOTER_TYPE_BASE = 100000
    }
}
