package com.cmcm.kotlin.listadatper

import android.support.v7.widget.RecyclerView

/**
 * # Listen To Bottom Scrolling
 * 《 RecycleView 滚动到底部监听 》
 *
 * ## 使用方法
 *
 * ```kotlin
 *     recycle.addScollBottomListener {
 *         fetch()
 *     }
 * ```
 */

fun RecyclerView.addScollBottomListener(block: () -> Unit) {
    // Each call adds a new listener with its own scroll state, so calling this twice runs block
    // twice.
    val listener = EndlessScrollListener(block)
    this.addOnScrollListener(listener)
}

fun RecyclerView.onLoadMore(block: () -> Unit) {
    addScollBottomListener(block)
}
