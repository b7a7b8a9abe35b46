/*
 * Holder that inflates layoutId into parent without attaching it, stores each bound item through
 * ViewHolder.bindData, then runs the caller's bind lambda to fill the views.
 */
package com.cmcm.kotlin.listadatper

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.ViewGroup

class InflateViewHolder<V: Any> (context: Context, @LayoutRes layoutId: Int, parent: ViewGroup, private val bind: (holder: InflateViewHolder<V>, item: V) -> Unit): ViewHolder<V>(LayoutInflater.from(context).inflate(layoutId, parent, false)) {
    override fun bindData(data: V) {
        super.bindData(data)
        bind(this, data)
    }
}
