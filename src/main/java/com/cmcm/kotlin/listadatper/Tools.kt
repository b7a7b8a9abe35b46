/*
 * Fragment helpers returning a lazy InflateListAdapter; the fragment's activity is read on first
 * access and must be non-null at that moment.
 */
package com.cmcm.kotlin.listadatper

import android.support.v4.app.Fragment

fun <T : Any> Fragment.listAdapter(layoutId: Int, bind: (holder: InflateViewHolder<T>, item: T) -> Unit)
    = lazy {
    InflateListAdapter<T>(activity!!, layoutId, bind)
}

fun <T : Any> Fragment.lazyAdapter(layoutId: Int, bind: (holder: InflateViewHolder<T>, item: T) -> Unit) =
        listAdapter(layoutId, bind)
