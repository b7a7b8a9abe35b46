/*
 * Feeds an AdapterView with fan rows from mData, inflating each row once and reusing it through a
 * ViewHolder stored in the view's tag. Each bind draws the avatar, the name, the closeness value
 * and a follow or following icon. It also stores the row's FansInfo on the button, so a tap can be
 * routed through onClick to the external OnClickListener.
 */
package com.cmcm.user.fansgroup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cmcm.user.fansgroup.model.FansInfo
import com.cmcm.user.view.RoundImageView
import com.live.royal.R

internal class FansListAdapter(private val context: Context?) : BaseAdapter(), View.OnClickListener {

    /**
     * Callers fill this list directly; getCount, getItem and getView read it on every call.
     */
    internal val mData = ArrayList<FansInfo>()
    internal var listener: OnClickListener? = null

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return mData.size
    }

    /**
     * The row's FansInfo comes from the button's tag set in bindViewHolder. The listener receives
     * the opposite of the current isFollow flag, while the adapter itself neither changes the flag
     * nor redraws the row.
     */
    override fun onClick(v: View?) {
        v?.id?.let { id ->
            v?.let {
                when (id) {
                    R.id.fans_item_btn -> {
                        if (it.tag is FansInfo) {
                            val info = it.tag as FansInfo
                            listener?.onFollowToggled(v, !info.isFollow, info)
                        }
                    }
                }
            }
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is expected to carry the ViewHolder set when it was created; rebinding
        // overwrites every field, so no data from the previous row remains.
        return convertView?.let {
            bindViewHolder(it.tag as ViewHolder, position)
            it
        } ?: run {
            val view = LayoutInflater.from(context).inflate(R.layout.fans_list_item_layout, null)
            val holder = ViewHolder(view)
            view.tag = holder
            bindViewHolder(holder, position)
            view
        }
    }

    private fun bindViewHolder(holder: ViewHolder, position: Int) {
        val info = mData[position]
        holder.avatar?.loadImage(info.avatar, R.drawable.default_icon)
        holder.name?.text = info.name
        holder.intimate?.text = "${info.closeValue}"
        if (info.isFollow) {
            holder.button?.setBackgroundResource(R.drawable.icon_list_following)
        } else {
            holder.button?.setBackgroundResource(R.drawable.follow)
        }
        // One adapter instance serves as the click listener for all rows; the tag set below tells
        // the rows apart.
        holder.button?.setOnClickListener(this)
        holder.button?.tag = info
    }


    /**
     * Looks up the row's child views once, so rebinding a recycled row avoids repeated
     * findViewById calls.
     */
    class ViewHolder(itemView: View) {
        var avatar: RoundImageView? = itemView.findViewById<View>(R.id.fans_item_avatar) as RoundImageView
        var name: TextView? = itemView.findViewById<View>(R.id.fans_item_name) as TextView
        var intimate: TextView? = itemView.findViewById<View>(R.id.fans_item_intimate) as TextView
        var button: View? = itemView.findViewById(R.id.fans_item_btn)
    }

    internal interface OnClickListener {
        fun onFollowToggled(button: View, isFollow: Boolean, info: FansInfo)
    }
}
