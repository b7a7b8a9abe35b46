package com.cmcm.kotlin.listadatper

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 *
 * # 【简易版】RecycleView 的适配器
 *
 * 主要用于不需要根据分项ViewType, 来区分多种 Adapter 的情况。
 *
 * ## 使用方法
 * ```kotlin
 * private val listAdapter by listAdapter<Music>(R.layout.item_music_list) { holder, item ->
 *   with(holder.containerView) {
 *       musicTitle.text = item.name
 *   }
 * }
 * ```
 *
 **/
class InflateListAdapter<T : Any> (private val context: Context, @LayoutRes private val layoutId: Int, private val bind: (holder: InflateViewHolder<T>, item: T) -> Unit) : AbstractListAdapter<T, InflateViewHolder<T>>() {

    /**
     * viewType is ignored, so every row inflates the same layoutId and uses the same bind lambda.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = InflateViewHolder(context, layoutId, parent, bind)
}
