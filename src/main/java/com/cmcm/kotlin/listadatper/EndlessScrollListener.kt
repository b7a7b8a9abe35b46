/*
 * Calls block when a RecyclerView comes to rest with its last item visible. onScrolled stores the
 * highest visible adapter position reported by the layout manager. When scrolling stops,
 * onScrollStateChanged compares that stored position with the item count, so the check uses
 * whatever onScrolled last recorded.
 */
package com.cmcm.kotlin.listadatper

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

/**
 * 滚动到底部的简单处理
 */
internal class EndlessScrollListener (private val block: () -> Unit) :
        RecyclerView.OnScrollListener() {
    private var scrollState = 0
    private var lastVisiblePosition = 0
    /**
     * Sized by the current spanCount, and reused on every scroll until that count changes.
     */
    private var staggeredLastPositions: IntArray? = null

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager

        if (layoutManager is GridLayoutManager) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is StaggeredGridLayoutManager) {
            // The cached array is reused while its size matches spanCount, and a changed span
            // count allocates and caches a new one.
            val into = staggeredLastPositions?.takeIf { it.size == layoutManager.spanCount }
                    ?: IntArray(layoutManager.spanCount)
                        .also { staggeredLastPositions = it }
            layoutManager.findLastVisibleItemPositions(into)
            // Each span reports its own last visible position, and the largest is kept; e.g. spans
            // reporting 7 and 9 give 9.
            lastVisiblePosition = into.max()!!
        } else
            throw RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager")
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        scrollState = newState

        val layoutManager = recyclerView.layoutManager!!
        val childCount = layoutManager.childCount
        var itemCount = layoutManager.itemCount
        // The pre-decrement turns this into a test that the last visible position is at least the
        // final index: with 10 items, position 9 or more fires block, and an empty layout with no
        // children never fires.
        if (childCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisiblePosition >= --itemCount) {
            block()
        }
    }
}
