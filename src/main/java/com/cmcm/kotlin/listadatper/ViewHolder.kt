/*
 * Base holder that exposes its root view as containerView for LayoutContainer and keeps the most
 * recently bound item in data.
 */
package com.cmcm.kotlin.listadatper

import android.support.v7.widget.RecyclerView
import android.view.View

import kotlinx.android.extensions.LayoutContainer

abstract class ViewHolder<T: Any> (override val containerView: View): RecyclerView.ViewHolder(containerView), LayoutContainer {
     lateinit var data: T
     open fun bindData(data: T) {
          this.data = data
     }
}
