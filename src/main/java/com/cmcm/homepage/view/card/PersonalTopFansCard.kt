/*
 * Renders a profile header card in a home-page list, showing following, fans and replay counts, an
 * avatar, up to three top-fan icons, a guard bar and an optional horizontal row of recommended
 * friends. Both the RecyclerView path (createViewHolder then bindViewHolder) and the adapter-style
 * path (createItemView) fetch the CardDataBO at the given position from HomePageDataMgr for the
 * key. Both paths then hand it to bindFansData, which reads the TopFansData payload. bindFansData
 * also stores the bound data, context and recommend container in card fields. onClick and
 * openGuardPage read those fields, so a bind must run before any click.
 */
package com.cmcm.homepage.view.card

import android.app.Activity
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cm.crash.ServiceConfigManager
import com.cm.util.PostALGDataUtil
import com.cmcm.BloodEyeApplication
import com.cmcm.contribution.TopContributionAct
import com.cmcm.homepage.presenter.HomePageDataMgr
import com.cmcm.homepage.presenter.bo.CardDataBO
import com.cmcm.live.utils.ServerAddressUtils
import com.cmcm.notification.ActivityAct
import com.cmcm.user.FavorActivity
import com.cmcm.user.account.AccountActionUtil
import com.cmcm.user.account.AccountInfo
import com.cmcm.user.account.AnchorFriend
import com.cmcm.user.guardin.GuardBarHelper
import com.cmcm.user.guardin.GuardinManager
import com.cmcm.user.guardin.message.GuardRequest
import com.cmcm.user.personal.activity.LiveRecordActivity
import com.cmcm.user.recommend.view.adapter.RecommendViewAdapterNew
import com.cmcm.user.view.RoundImageView
import com.cmcm.util.UserUtils
import com.torrovex.cmvideo.chat.request.result.IconListResult
import com.live.royal.R

/**
 * One card instance serves every holder it binds, so adapter, fansData, context and
 * recommendLayout are shared across holders and reflect the last bind.
 */
class PersonalTopFansCard internal constructor() : BaseCard(), View.OnClickListener {

    /**
     * Last payload bound; onClick reads it to pick the account that navigation targets.
     */
    private var fansData: TopFansData? = null
    /**
     * Created lazily on the first bind that shows recommendations, then reused for every holder's
     * recommend list.
     */
    private var adapter: RecommendViewAdapterNew? = null
    /**
     * Assigned on each bind; as a lateinit it throws UninitializedPropertyAccessException if
     * onClick or openGuardPage runs before any bind.
     */
    private lateinit var context: Context

    @JvmField
    var guardinManager: GuardinManager? = null
    /**
     * Passed to the adapter only when the adapter is first created; assigning it later does not
     * reach an existing adapter.
     */
    @JvmField
    var cardListener: RecommendViewAdapterNew.OnCardListener? = null
    @JvmField
    var displayMode = 1
    /**
     * While this is empty, the guard bar is never loaded or wired.
     */
    @JvmField
    var userId = ""
    @JvmField
    var userName = ""
    /**
     * Must be true for the recommend row to appear; when false the row is hidden on every bind.
     */
    @JvmField
    var showRecommend = false
    /**
     * Points at the recommend container of the most recently bound holder; the close icon hides
     * only that one.
     */
    @JvmField
    var recommendLayout: LinearLayout? = null

    /**
     * Tagging the root with this card under card_id lets other code find the owning card from the
     * view, while TopFansHolder's init sets the plain tag to the holder that bindFansData reads
     * back.
     */
    override fun createViewHolder(parent: ViewGroup, ctx: Context, key: String): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(ctx).inflate(R.layout.layout_anc_personal_header, parent, false)
        view.setTag(R.id.card_id, this)
        return TopFansHolder(view)
    }

    override fun bindViewHolder(baseHolder: RecyclerView.ViewHolder?, id: Int, ctx: Context?, key: String) {
        if (baseHolder == null || baseHolder.itemView == null || ctx == null) {
            return
        }
        // viewSize is the last valid index: with 5 cards it is 4, so an id of 5 or -1 returns
        // without binding.
        val viewSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, key).size - 1
        if (id < 0 || id > viewSize) {
            return
        }
        // The cast throws if the item at this position is not a CardDataBO.
        val cardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, key)[id] as CardDataBO
        bindFansData(baseHolder.itemView, cardDataBO, ctx)
    }

    override fun createItemView(i: Int, convertView: View?, key: String, context: Context): View {
        var view: View
        // A convertView is reused only if its tag is a TopFansHolder. Any other convertView is
        // replaced by a freshly inflated header.
        if (convertView != null && convertView.tag is TopFansHolder) {
            view = convertView
            view.tag
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.layout_anc_personal_header, null)
            view.setTag(TopFansHolder(view))
        }
        // Unlike bindViewHolder, i is not range-checked here, so it must be a valid index into the
        // key's card list.
        val cardDataBO = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, key)[i] as CardDataBO
        bindFansData(view, cardDataBO, context)
        // Remembers the bound item in cardData, which is inherited from BaseCard.
        cardData = cardDataBO
        return view
    }

    private fun bindFansData(view: View, cardDataBO: CardDataBO, context: Context) {
        // Returns quietly only when the tag or the payload is null; a non-null value of another
        // type fails the cast instead.
        val holder = view.tag as TopFansHolder? ?: return
        val topFansData = cardDataBO.data as TopFansData? ?: return
        // The guard bar is loaded and wired up only once per holder
        if (!TextUtils.isEmpty(userId) && !holder.listenerBound!!) {
            // Because listenerBound is set to true below, a reused holder keeps the guard bar and
            // click target of the user it was first bound with.
            val guardBarHelper = GuardBarHelper(userId, holder.guardLayout)
            guardBarHelper.loadGuardList()
            holder.guardLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    openGuardPage(userId, userName)
                    // Reports a function-active event; each clickable area reports its own code.
                    PostALGDataUtil.postFunctionActive(4006)
                }
            })
            holder.listenerBound = true
        }
        val recommendRecyclerView = holder.recommendLayout
        // Kept in a card field so the recommend_icon click can hide it later.
        recommendLayout = recommendRecyclerView
        this.context = context
        fansData = topFansData
        val recomendFriendsData = topFansData.friendsData
        val friends = recomendFriendsData?.friends

        val accountInfo = topFansData.accountInfo
        // The row shows only when recommendations are enabled, account and friend data exist,
        // there are at least four friends, and the profile has not been closed through the
        // recommend_icon click.
        if (showRecommend && recomendFriendsData != null && accountInfo != null
                && friends != null && friends.size > 3
                && !ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).isProfileClosed(accountInfo.userId)) {
            recommendLayout!!.visibility = View.VISIBLE
            // The adapter is created once per card and shared. Each holder's RecyclerView gets a
            // layout manager and the shared adapter when it is not yet attached to it.
            if (adapter == null) {
                adapter = RecommendViewAdapterNew(context)
                adapter!!.cardListener = cardListener
                adapter!!.favorListener = object : RecommendViewAdapterNew.DoFavorListener {}
            }
            // The reference check keeps a recycled holder from getting a new layout manager on
            // every bind.
            if (holder.recommendRecycler.adapter !== adapter) {
                // Turning off nested scrolling stops the horizontal list from taking part in
                // nested scrolling with its scrolling parent.
                holder.recommendRecycler.setNestedScrollingEnabled(false)
                val linearLayoutManager = LinearLayoutManager(context)
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
                holder.recommendRecycler.setLayoutManager(linearLayoutManager)
                holder.recommendRecycler.setAdapter(adapter)
            }
            // Keep only the first showNum friends and append a trailing placeholder entry
            if (friends.size > recomendFriendsData.showNum + 1 && recomendFriendsData.showNum > 0) {
                val sub = friends.subList(0, recomendFriendsData.showNum)
                val friend = AnchorFriend()
                friend.broadcastCount = 1
                sub.add(friend)
                recomendFriendsData.friends = sub
            }
            // Hands over the trimmed list when trimming happened, otherwise the original.
            adapter!!.setFriends(recomendFriendsData.friends)
        } else {
            recommendLayout!!.visibility = View.GONE
        }
        // With a null accountInfo the three count areas keep their earlier state: disabled on a
        // fresh holder, or the previous values on a reused one.
        if (accountInfo != null) {
            holder.followingLayout.setEnabled(true)
            holder.followingNumText.setText(UserUtils.formatCount(accountInfo.followingCount))
            holder.fansLayout.setEnabled(true)
            holder.fansNumText.setText(UserUtils.formatCount(accountInfo.followerCount))
            holder.replaysLayout.setEnabled(true)
            // The replay count is shown as a raw number, unlike the formatted following and
            // follower counts.
            holder.replaysNumText.setText("" + accountInfo.replayCount)
        }
        val avatarUrl = topFansData.avatarUrl
        if (!TextUtils.isEmpty(avatarUrl)) {
            holder.guardianImage.loadImage(avatarUrl, R.drawable.default_icon)
        } else {
            holder.guardianImage.setImageResource(R.drawable.default_icon)
        }
        bindTopFans(topFansData.fans, holder)
        // setOnClickListener replaces any earlier listener, so binding the same holder again does
        // not stack listeners.
        holder.toFansImage.setOnClickListener(this)
        holder.topIconLayout.setOnClickListener(this)
        holder.guardianLayout.setOnClickListener(this)
        holder.guardianImage.setOnClickListener(this)
        holder.followingLayout.setOnClickListener(this)
        holder.fansLayout.setOnClickListener(this)
        holder.replaysLayout.setOnClickListener(this)
        holder.recommendIcon.setOnClickListener(this)
        holder.topFansLayout.setOnClickListener(this)
    }

    /**
     * Dispatches on the clicked view's id. Guardian clicks only report an event. The followers
     * branch assumes fansData is set, while the other navigation branches skip navigation when it
     * is null but still report their event.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.guardian_iv, R.id.guardian_layout -> {
                PostALGDataUtil.postFunctionActive(4006)
            }
            R.id.img_to_fans, R.id.layout_top_fans, R.id.top_icon_layout -> {
                val accountInfo = fansData?.accountInfo
                if (accountInfo != null) {
                    TopContributionAct.startWithInfo(context, accountInfo.userId, accountInfo.nickname, accountInfo.face, false)
                }
                PostALGDataUtil.postFunctionActive(4007)
            }
            R.id.layout_fans -> {
                // The cast to Activity requires the bound context to be an Activity.
                FavorActivity.startFollowersForAccount(context as Activity, fansData!!.accountInfo)
                PostALGDataUtil.postFunctionActive(4008)
            }
            R.id.layout_following -> {
                val data = fansData
                if (data != null) {
                    FavorActivity.startFollowingForAccount(context as Activity, data.accountInfo)
                }
                PostALGDataUtil.postFunctionActive(4009)
            }
            R.id.layout_replays -> {
                val data = fansData
                if (data != null) {
                    LiveRecordActivity.start(context, 2, data.accountInfo)
                }
                PostALGDataUtil.postFunctionActive(4010)
            }
            // Besides hiding the row, this stores the closed flag, so later binds of this profile
            // fail the isProfileClosed check and keep the row hidden.
            R.id.recommend_icon -> {
                recommendLayout!!.visibility = View.GONE
                val accountInfo = fansData?.accountInfo
                if (accountInfo != null) {
                    ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).setProfileClosed(accountInfo.userId, true)
                }
            }
            else -> {
            }
        }
    }

    // Opens the guard page of the given user
    private fun openGuardPage(uid: String, name: String) {
        // Builds the guard page address from the server base with country_code and uid as query
        // parameters, and passes uid and name along with it.
        ActivityAct.launchPurchase(context, ServerAddressUtils.getGuardUrl() + "?country_code=" + GuardRequest.getCountryCode() + "&uid=" + uid, "", uid, name)
    }

    /**
     * Looks up every child once. Each lookup ends in !!, so a layout missing any of these ids
     * fails when the holder is built.
     */
    class TopFansHolder(view: View) : RecyclerView.ViewHolder(view) {
        lateinit var fansLayout: ViewGroup
        lateinit var followingLayout: ViewGroup
        lateinit var followingNumText: TextView
        lateinit var replaysLayout: ViewGroup
        lateinit var replaysNumText: TextView
        lateinit var recommendTitle: TextView
        lateinit var recommendIcon: ImageView
        lateinit var recommendRecycler: RecyclerView
        lateinit var guardianImage: RoundImageView
        lateinit var guardLayout: View
        lateinit var guardianLayout: View
        lateinit var recommendLayout: LinearLayout
        lateinit var toFansImage: ImageView
        lateinit var topFanImage1: RoundImageView
        lateinit var topFanImage2: RoundImageView
        lateinit var topFanImage3: RoundImageView
        lateinit var topFansLayout: ViewGroup
        lateinit var topIconLayout: LinearLayout
        lateinit var rootView: View
        lateinit var fansNumText: TextView
        @JvmField
        var listenerBound: Boolean? = false

        init {
            rootView = view
            guardLayout = view.findViewById<View>(R.id.layoutGuard)!!
            topFanImage1 = view.findViewById<RoundImageView>(R.id.img_top_fan_01)!!
            topFanImage2 = view.findViewById<RoundImageView>(R.id.img_top_fan_02)!!
            topFanImage3 = view.findViewById<RoundImageView>(R.id.img_top_fan_03)!!
            topFansLayout = view.findViewById<ViewGroup>(R.id.layout_top_fans)!!
            toFansImage = view.findViewById<ImageView>(R.id.img_to_fans)!!
            topIconLayout = view.findViewById<LinearLayout>(R.id.top_icon_layout)!!
            guardianLayout = view.findViewById<View>(R.id.guardian_layout)!!
            guardianImage = view.findViewById<RoundImageView>(R.id.guardian_iv)!!
            followingNumText = view.findViewById<TextView>(R.id.txt_following_num)!!
            followingLayout = view.findViewById<ViewGroup>(R.id.layout_following)!!
            // The count areas start disabled and are enabled only once accountInfo is bound.
            followingLayout.setEnabled(false)
            fansNumText = view.findViewById<TextView>(R.id.txt_fans_num)!!
            fansLayout = view.findViewById<ViewGroup>(R.id.layout_fans)!!
            fansLayout.setEnabled(false)
            replaysNumText = view.findViewById<TextView>(R.id.txt_replays_num)!!
            replaysLayout = view.findViewById<ViewGroup>(R.id.layout_replays)!!
            replaysLayout.setEnabled(false)
            recommendLayout = view.findViewById<LinearLayout>(R.id.ll_recommend)!!
            recommendTitle = view.findViewById<TextView>(R.id.recommend_title)!!
            recommendIcon = view.findViewById<ImageView>(R.id.recommend_icon)!!
            recommendRecycler = view.findViewById<RecyclerView>(R.id.recommend_recycler)!!
            // bindFansData relies on this tag to find the holder from its view, and createItemView
            // sets the same tag again after inflating.
            view.setTag(this)
        }
    }

    /**
     * Payload carried in CardDataBO.data; every field may be null, and bindFansData handles each
     * null case separately.
     */
    class TopFansData {
        @JvmField
        var accountInfo: AccountInfo? = null
        @JvmField
        var avatarUrl: String? = null
        /**
         * Only the first three entries are displayed.
         */
        @JvmField
        var fans: List<IconListResult.Data>? = null
        @JvmField
        var friendsData: AccountActionUtil.RecomendFriendsData? = null
    }

    companion object {

        /**
         * With 2 fans, the first two icon containers show and the third is hidden, with each uid
         * stored as the icon's tag. With 5 fans, only the first three are used. With null or empty
         * data, the icon row is gone while the caption and outer layout stay visible.
         */
        private fun bindTopFans(data: List<IconListResult.Data>?, holder: TopFansHolder) {
            // Both lookups search under topFansLayout again on every bind.
            val iconLayout = holder.topFansLayout.findViewById<View>(R.id.top_icon_layout)!!
            val personalTopFanTv = holder.topFansLayout.findViewById<View>(R.id.personal_top_fan_tv)!!
            if (data != null && data.isNotEmpty()) {
                holder.topFansLayout.setVisibility(View.VISIBLE)
                iconLayout.setVisibility(View.VISIBLE)
                personalTopFanTv.setVisibility(View.VISIBLE)
                val size = data.size
                if (size == 1) {
                    setViewVisible(holder.topFanImage1, true)
                    setViewVisible(holder.topFanImage2, false)
                    setViewVisible(holder.topFanImage3, false)
                    holder.topFanImage1.loadImage(data[0].face, R.drawable.default_icon)
                    holder.topFanImage1.setTag(data[0].uid)
                } else if (size == 2) {
                    setViewVisible(holder.topFanImage1, true)
                    setViewVisible(holder.topFanImage2, true)
                    setViewVisible(holder.topFanImage3, false)
                    holder.topFanImage1.setTag(data[0].uid)
                    holder.topFanImage1.loadImage(data[0].face, R.drawable.default_icon)
                    holder.topFanImage2.setTag(data[1].uid)
                    holder.topFanImage2.loadImage(data[1].face, R.drawable.default_icon)
                } else {
                    setViewVisible(holder.topFanImage1, true)
                    setViewVisible(holder.topFanImage2, true)
                    setViewVisible(holder.topFanImage3, true)
                    holder.topFanImage1.setTag(data[0].uid)
                    holder.topFanImage1.loadImage(data[0].face, R.drawable.default_icon)
                    holder.topFanImage2.setTag(data[1].uid)
                    holder.topFanImage2.loadImage(data[1].face, R.drawable.default_icon)
                    holder.topFanImage3.setTag(data[2].uid)
                    holder.topFanImage3.loadImage(data[2].face, R.drawable.default_icon)
                }
            } else {
                iconLayout.setVisibility(View.GONE)
                personalTopFanTv.setVisibility(View.VISIBLE)
                holder.topFansLayout.setVisibility(View.VISIBLE)
            }
        }

        // Shows or hides the parent container of the given view
        private fun setViewVisible(view: View?, visible: Boolean) {
            if (view != null) {
                // Visibility is set on the parent, so each icon must sit in its own container;
                // otherwise its siblings would be hidden along with it.
                val parent = view.parent
                if (parent != null) {
                    (parent as ViewGroup).setVisibility(if (visible) View.VISIBLE else View.GONE)
                }
            }
        }
    }
}
