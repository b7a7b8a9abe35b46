/*
 * Backs a list that mixes header rows and fans group cards. String items are shown as header text
 * and FansGroupInfo items as cards. Rows are recycled through a ViewHolder kept in each root
 * view's tag. The adapter is itself the click listener for cards and renewal buttons: it reads the
 * group from the clicked view's tag, opens a group screen for a card, and passes renewal clicks to
 * listener. Cards look different depending on whether the current user created the group and on
 * how much time is left.
 */
package com.cmcm.user.fansgroup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.cmcm.market.view.TimeCountDownView
import com.cmcm.user.account.AccountManager
import com.cmcm.user.fansgroup.model.FansGroupInfo
import com.cmcm.user.view.RoundImageView
import com.torrovex.cmvideo.chat.view.PraiseView
import com.live.royal.R

class FansGroupAdapter(private var context: Context?) : BaseAdapter(), View.OnClickListener {

    /**
     * Holds items of any type. bindHolder handles only String and FansGroupInfo, so a recycled row
     * bound to any other item keeps its previous content.
     */
    val data = ArrayList<Any>()
    /**
     * 604800 seconds. Compared against leftTime, which is also in seconds.
     */
    private val weekInSeconds = 60 * 60 * 24 * 7

    var listener: OnClickListener? = null

    /**
     * Copies the given items into this adapter's own list, so later changes to the caller's list
     * don't reach the adapter until setData is called again.
     */
    fun setData(data: List<Any>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    /**
     * Every row reports id 0, so ids can't be used to tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun onClick(v: View?) {
        val tag = v?.tag

        // Header rows have their container listener removed and carry no group tag, so only card
        // clicks and renewal clicks get past this check.
        if (tag !is FansGroupInfo) return

        val item = tag

        when (v?.id ?: 0) {
            R.id.fansgroup_category_container -> {
                if (item.userID == AccountManager.getInstance().getUserId()) {
                    //我的应援团
                    FansGroupManageActivity.start(context)
                } else {
                    //其他人的
                    FansGroupInfoActivity.start(context, item.userID)
                }
            }

            R.id.fansgroup_item_btn_renewals -> listener?.onRenewalClick(v!!, item)
        }
    }

    /**
     * On the first inflation the holder is stored in the view's tag; a recycled convertView is
     * assumed to carry that holder.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        if (convertView == null) {
            val rootView = LayoutInflater.from(context).inflate(R.layout.fansgroup_list_item_group, null)
            val holder = ViewHolder(rootView)
            rootView.tag = holder
            bindHolder(holder, position)
            return rootView
        } else {
            bindHolder(convertView.tag as ViewHolder, position)
            return convertView
        }
    }

    /**
     * Each branch sets the visibility of both the header text and the card container, so a
     * recycled row switches cleanly between the two types.
     */
    private fun bindHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        if (item is String) {
            holder.categoryText?.visibility = View.VISIBLE
            holder.categoryContainer?.visibility = View.GONE
            holder.categoryContainer?.setOnClickListener(null)
            holder.categoryText?.text = item
        } else if (item is FansGroupInfo) {
            holder.categoryText?.visibility = View.GONE
            holder.categoryContainer?.visibility = View.VISIBLE
            holder.categoryContainer?.setOnClickListener(this@FansGroupAdapter)
            holder.categoryContainer?.tag = item
            holder.avatar?.loadImage(item.groupAvatar, R.drawable.default_icon)
            holder.nameText?.text = item.groupName
            holder.countText?.text = PraiseView.formatCount(item.fansCount.toLong())
            // Groups the current user created show their rank and top fan avatars and never show a
            // renewal button.
            if (item.userID == AccountManager.getInstance().getUserId()) { //我创建的
                holder.infoText?.text = String.format(context?.resources!!.getString(R.string.fansgroup_item_ranking),
                        FansGroupUtils.formatFansCount(item.groupRank))
                holder.topFans?.visibility = View.VISIBLE
                holder.renewalsButton?.visibility = View.GONE
                bindFansAvatars(holder, item)
            } else {  //我加入的
                // Example: a leftTime of 700000 is more than 604800, so the due date is shown,
                // formatted from expirationDate in seconds multiplied by 1000 to get milliseconds.
                // A leftTime of 600000 shows the countdown text and the renewal button instead.
                if (item.leftTime > weekInSeconds) {  //剥夺时间大于一周
                    holder.infoText?.text = context?.resources?.getString(R.string.fansgroup_item_due_date)?.let {
                        String.format(it, MyFansGroupActivity.dateFormat.format(item.expirationDate * 1000L))
                    }
                    holder.topFans?.visibility = View.VISIBLE
                    holder.renewalsButton?.visibility = View.GONE
                    bindFansAvatars(holder, item)
                } else {  //剩余日期小于一周的显示倒计时
                    holder.infoText?.text = TimeCountDownView.formatTime(item.leftTime * 1000L)
                    holder.topFans?.visibility = View.GONE
                    holder.renewalsButton?.visibility = View.VISIBLE
                    holder.renewalsButton?.setOnClickListener(this@FansGroupAdapter)
                    holder.renewalsButton?.tag = item
                }
            }

            //设置背景
            holder.categoryContainer?.setBackgroundResource(FansGroupUtils.getItemBackground(item.groupID))
        }
    }

    /**
     * Hides all three avatar slots first so a recycled row doesn't keep avatars from an earlier
     * group. It then shows one slot for each non-null fan entry, up to three: with two fans, slots
     * 0 and 1 are shown and slot 2 stays hidden.
     */
    private fun bindFansAvatars(holder: ViewHolder, item: FansGroupInfo) {
        for (i in holder.fansAvatars.indices) {
            holder.fansAvatars[i]?.visibility = View.GONE
        }
        val fansInfo = item.fansInfo
        if (fansInfo != null) {
            for (i in 0 until holder.fansAvatars.size) {
                if (fansInfo.size <= i || holder.fansAvatars[i] == null) continue
                if (fansInfo[i] != null) {
                    holder.fansAvatars[i]!!.visibility = View.VISIBLE
                    holder.fansAvatars[i]!!.displayImage(fansInfo[i].avatar, R.drawable.default_icon)
                }
            }
        }
    }

    /**
     * Looks up each row view once per inflated row. fansAvatars has exactly three slots, filled
     * from the three fan avatar views.
     */
    class ViewHolder(rootView: View) {
        var categoryText: TextView? = rootView.findViewById<View>(R.id.fansgroup_category_tv) as TextView
        var categoryContainer: View? = rootView.findViewById(R.id.fansgroup_category_container)
        var avatar: RoundImageView? = rootView.findViewById<View>(R.id.fansgroup_item_avatar) as RoundImageView
        var nameText: TextView? = rootView.findViewById<View>(R.id.fansgroup_item_name) as TextView
        var countText: TextView? = rootView.findViewById<View>(R.id.fansgroup_item_count_tv) as TextView
        var infoText: TextView? = rootView.findViewById<View>(R.id.fansgroup_item_info_tv) as TextView
        var topFans: View? = rootView.findViewById(R.id.fansgroup_item_top_fans)
        val fansAvatars = arrayOfNulls<RoundImageView>(3)
        var renewalsButton: View? = rootView.findViewById(R.id.fansgroup_item_btn_renewals)

        init {
            fansAvatars[0] = rootView.findViewById<View>(R.id.fansgroup_item_fans_1) as RoundImageView
            fansAvatars[1] = rootView.findViewById<View>(R.id.fansgroup_item_fans_2) as RoundImageView
            fansAvatars[2] = rootView.findViewById<View>(R.id.fansgroup_item_fans_3) as RoundImageView
        }
    }

    /**
     * Receives renewal button clicks together with their group; if listener is null, those clicks
     * do nothing.
     */
    interface OnClickListener {
        fun onRenewalClick(v: View, item: FansGroupInfo)
    }
}
