/*
 * Plain holder around a ready-made View, used for footer rows.
 */
package com.cmcm.kotlin.listadatper

import android.support.v7.widget.RecyclerView
import android.view.View

internal class SimpleViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
