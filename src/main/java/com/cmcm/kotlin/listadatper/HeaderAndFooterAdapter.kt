package com.cmcm.kotlin.listadatper

import android.support.v7.widget.RecyclerView
import android.view.View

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
    // Wraps the given adapter and installs the wrapper on this RecyclerView.
    val listAdapter = HeaderAndFooterAdapter(adapter)
    this.adapter = listAdapter
}

fun RecyclerView.addFooterView(header: View) {
    // Throws ClassCastException unless setHeaderAndFooterAdapter was called first.
    val adapter = this.adapter as HeaderAndFooterAdapter<*>
    adapter.footerViews.add(header)
    // Triggers a full refresh because the footer shifts the positions of the rows.
    adapter.notifyDataSetChanged()
}
