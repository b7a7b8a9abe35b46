/*
 * Shows the signed-in user's fans group header and a paged list of fans, with pull-down refresh,
 * pull-up load-more and per-row follow toggling. Pull gestures go through pullDownRefresh or
 * pullUpLoadMore to onReplay2 and onReplay, which call FansGroupUtils.requestFansGroupInfo. The
 * request callbacks post a message to handler, and handler rebinds the header, rebuilds fansList
 * and copies it into the adapter. The fields loading, isRefresh, page and hasMore are shared
 * across these steps, and loading keeps only one request in flight. Follow toggles go through
 * FollowCommonManager, and their results are applied on the main thread through handler.
 */
package com.cmcm.user.fansgroup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.cmcm.BloodEyeApplication
import com.cmcm.cmlive.activity.BaseActivity
import com.cmcm.market.CommonRequestListener
import com.cmcm.notification.ActivityAct
import com.cmcm.user.account.AccountManager
import com.cmcm.user.dialog.FollowCommonManager
import com.cmcm.user.fansgroup.model.FansGroupInfo
import com.cmcm.user.fansgroup.model.FansInfo
import com.cmcm.user.login.view.activity.LoginMainAct
import com.cmcm.user.view.RoundImageView
import com.cmcm.view.AutoRtlImageView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.torrovex.cmvideo.chat.view.PraiseView
import com.live.royal.R

class FansGroupManageActivity  : BaseActivity(), View.OnClickListener, FansListAdapter.OnClickListener {

    /**
     * Rows asked for per page. A response with fewer fans than this ends paging through hasMore.
     */
    private val pageSize = 15
    private val fansList = ArrayList<FansInfo>()
    private var adapter: FansListAdapter? = null
    /**
     * Set while a request is in flight and cleared in both request callbacks. onReplay, onReplay2
     * and pullUpLoadMore return early while it is set.
     */
    private var loading = false
    /**
     * When true, the next load requests page 1, rebinds the header and replaces the list. When
     * false, the next load appends to the list.
     */
    private var isRefresh = true
    /**
     * The last page number requested, starting at 1.
     */
    private var page = 1
    private var hasMore = true

    companion object {
        /**
         * The message code used for request results. arg1 is 1 on success and 2 on error.
         */
        private val loadMessageId = 0x01

        /*
        * start fansgroup manage activity
        */
        fun start(context: Context?) {
            // A null context launches nothing. A context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK for startActivity to work on Android.
            if (context == null) {
                return
            }
            val intent = Intent(context, FansGroupManageActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)

        }
        private fun setPage(activity: FansGroupManageActivity, value: Int) {
            activity.page = value
        }
        private fun setHasMore(activity: FansGroupManageActivity, value: Boolean) {
            activity.hasMore = value
        }
        private fun clearLoading(activity: FansGroupManageActivity) {
            activity.loading = false
        }
        private fun getPageSize(activity: FansGroupManageActivity): Int {
            return activity.pageSize
        }
        private fun getHandler(activity: FansGroupManageActivity): Handler {
            return activity.handler
        }
        private fun getPage(activity: FansGroupManageActivity): Int {
            return activity.page
        }
        private fun isRefresh(activity: FansGroupManageActivity): Boolean {
            return activity.isRefresh
        }
        private fun getFansList(activity: FansGroupManageActivity): ArrayList<FansInfo> {
            return activity.fansList
        }
        private fun pullDownRefresh(activity: FansGroupManageActivity) {
            activity.onReplay2()
        }
        /**
         * This is ignored while a load runs, and it switches to append mode even when no page
         * remains. With hasMore false, no request is made and StopRefreshTask runs 200 ms later
         * instead.
         */
        private fun pullUpLoadMore(activity: FansGroupManageActivity) {
            if (activity.loading) {
                return
            }
            activity.isRefresh = false
            if (!activity.hasMore) {
                activity.handler.postDelayed(StopRefreshTask(activity), 200L);
                return
            }
            activity.onReplay()
        }
        private fun bindGroupInfo(activity: FansGroupManageActivity, content: FansGroupInfo) {
            val groupIcon = activity.findViewById<RoundImageView>(R.id.fansgroup_icon_imageview)
            groupIcon!!.loadImage(content.groupAvatar, 0)

            val groupName = activity.findViewById<TextView>(R.id.fansgroup_name_tv)
            // The resource string is used as a format pattern with the group name substituted. If
            // it is null, the name view gets null text.
            val res = BloodEyeApplication.getInstance().getResources().getString(R.string.fansgroup_name)
            var text : String? = null
            if (res != null) {
                text = String.format(res, content.groupName)
            }
            groupName!!.text = text

            val charmValue = activity.findViewById<TextView>(R.id.fansgroup_menber_detailed_charm_tv)
            charmValue!!.text = content.charmValue.toString()

            val fansCount = activity.findViewById<TextView>(R.id.fansgroup_menber_detailed_count_tv)
            // The fan count goes through PraiseView.formatCount, while the rank goes through
            // FansGroupUtils.formatFansCount.
            fansCount!!.text = PraiseView.formatCount(content.fansCount.toLong())

            val groupRank = activity.findViewById<TextView>(R.id.fansgroup_menber_detailed_rank_tv)
            groupRank!!.text = FansGroupUtils.formatFansCount(content.groupRank)
        }
    }

    // Ends the pull-to-refresh state when there are no more pages to load.
    private class StopRefreshTask internal constructor(private val activity: FansGroupManageActivity) : Runnable {
        override fun run() {
            // The list is looked up by id when the task runs, so nothing is called if the view is
            // not found.
            val pullToRefresh = activity.findViewById<PullToRefreshListView>(R.id.recycler_view)

            pullToRefresh?.i()

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.fansgroup_manage_activity)

        // This shows the member detail block and the back button, and hides the top info area.
        val detailed = findViewById<LinearLayout>(R.id.fansgroup_menber_detailed)
        detailed!!.visibility = View.VISIBLE
        val topInfo = findViewById<View>(R.id.fansgroup_top_info)
        topInfo!!.visibility = View.GONE
        val topBack = findViewById<AutoRtlImageView>(R.id.fansgroup_top_back)
        topBack!!.visibility = View.VISIBLE

        topBack!!.setOnClickListener(this)
        val ranking = findViewById<LinearLayout>(R.id.fansgroup_member_detailed_rank)
        ranking!!.setOnClickListener(this)

        adapter = FansListAdapter(this)
        if (adapter != null) {
            adapter!!.listener = this
        }
        val pullToRefresh = findViewById<PullToRefreshListView>(R.id.recycler_view)
        pullToRefresh!!.setAdapter(adapter)
        // BOTH enables both pull directions. Callback a routes to pullDownRefresh and callback b
        // routes to pullUpLoadMore.
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH)
        pullToRefresh.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun a(refreshView: PullToRefreshBase<ListView>) {
                pullDownRefresh(this@FansGroupManageActivity);
            }

            override fun b(refreshView: PullToRefreshBase<ListView>) {
                pullUpLoadMore(this@FansGroupManageActivity);
            }
        })

        // The first load runs in refresh mode.
        onReplay2()
    }

    /**
     * As a property initializer, this runs during construction, before onCreate. The no-argument
     * Handler binds to the constructing thread's looper, so messages are handled on the main
     * thread.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                loadMessageId -> {
                    val pullToRefresh = findViewById<PullToRefreshListView>(R.id.recycler_view)
                    // Every result message calls i() on the list, but only a success message (arg1
                    // == 1) goes on to touch data.
                    pullToRefresh!!.i()
                    if (msg.arg1 == 1) {
                        val content = msg.obj as FansGroupInfo?
                        if (content == null) {
                            return
                        }
                        // A load-more that returns no fans leaves the header and the current rows
                        // unchanged.
                        if (!isRefresh(this@FansGroupManageActivity) && (content.fansInfo == null || content.fansInfo!!.isEmpty())) {
                            return
                        }
                        // A refresh rebinds the header and drops all earlier rows before the new
                        // page is appended.
                        if (isRefresh(this@FansGroupManageActivity)) {
                            bindGroupInfo(this@FansGroupManageActivity, content)
                            getFansList(this@FansGroupManageActivity).clear()
                        }

                        if (content.fansInfo != null && !content.fansInfo!!.isEmpty()) {
                            getFansList(this@FansGroupManageActivity).addAll(content.fansInfo!!)
                        }
                        if (adapter != null) {
                            // The adapter's data is replaced with a full copy of fansList each
                            // time, not appended to.
                            adapter!!.mData.clear()
                            val dataList = getFansList(this@FansGroupManageActivity)
                            adapter!!.mData.addAll(dataList)
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                }
            }

        }
    }

    /**
     * This resets to refresh mode and assumes more pages exist. It does nothing while a load is
     * running.
     */
    private fun onReplay2() {
        if (loading) {
            return
        }
        isRefresh = true
        hasMore = true
        onReplay()
    }

    private fun onReplay() {
        if (loading) {
            return
        }
        val previousPage = page
        // For example, with page 3, a load-more requests page 4 and a refresh requests page 1.
        if (isRefresh) {
            page = 1
        } else {
            page++
        }

        loading = true

        val uid = AccountManager.getInstance().getUserId()
        // Tracing the cases: a load-more from page 3 requests 4 with retryPage 3. A refresh while
        // page-3 rows are shown requests 1 with retryPage 3. A refresh with an empty list requests
        // 1 with retryPage 0, so the next load-more asks for page 1 again.
        val retryPage = if (isRefresh && fansList.isNotEmpty()) previousPage else page - 1
        // On error the page is stepped back by one so the next load-more retries the same page;
        // after a failed refresh with rows still shown, page returns to the last loaded page.
        FansGroupUtils.requestFansGroupInfo(uid, page, pageSize, object: CommonRequestListener<FansGroupInfo> {
            override fun onError(code: Int, msg: String) {
                setPage(this@FansGroupManageActivity, retryPage)
                clearLoading(this@FansGroupManageActivity)

                val message = getHandler(this@FansGroupManageActivity).obtainMessage()
                message.what = FansGroupManageActivity.loadMessageId
                message.arg1 = 2
                getHandler(this@FansGroupManageActivity).sendMessage(message)
            }

            override fun onSuccess(content: FansGroupInfo?) {
                val info = content as FansGroupInfo?
                clearLoading(this@FansGroupManageActivity)

                // With pageSize 15, 15 returned fans keep hasMore true and 14 set it false. A
                // final page of exactly 15 leads to one more request, whose empty result the
                // handler ignores in append mode.
                setHasMore(this@FansGroupManageActivity, info != null && info.fansInfo != null && info.fansInfo!!.size >= getPageSize(this@FansGroupManageActivity))

                val message = getHandler(this@FansGroupManageActivity).obtainMessage()
                message.what = FansGroupManageActivity.loadMessageId
                message.arg1 = 1
                message.obj = content
                getHandler(this@FansGroupManageActivity).sendMessage(message)
            }

        });
    }

    /**
     * A null view is ignored. The rank row opens the current user's fans index page, and the back
     * button closes this screen.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id == null) {
            return
        }
        when (id) {
            R.id.fansgroup_member_detailed_rank -> {
                val uid = AccountManager.getInstance().getUserId()
                val fansIndexUrl = FansGroupUtils.getFansIndexUrl(uid)
                ActivityAct.launchHideClose(this, fansIndexUrl, "")
            }
            R.id.fansgroup_top_back -> {
                finish()
            }
        }
    }

    /**
     * A signed-out user is sent to the login screen, and the row is left unchanged. Otherwise, the
     * loading indicator shows until the follow request returns.
     */
    override fun onFollowToggled(v: View, isFollow: Boolean, itemData: FansInfo) {
        if(!AccountManager.getInstance().isLoggedIn()){
            LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 4)
            return
        }
        showLoading()
        FollowCommonManager.followUser(itemData.uid, isFollow, object : FollowCommonManager.FollowCommonCallBack {
            override fun onSuccess(obj: Any, isNotFollow: Boolean) {
                // Results are posted to the main handler and skipped once the activity is
                // finishing or destroyed. On success, the row's isFollow takes the requested value
                // and the list is redrawn.
                handler.post( Runnable {
                    if (isFinishing() || isDestroyed()) {
                        return@Runnable
                    }
                    hideLoading()
                    itemData.isFollow = isFollow
                    if (adapter != null) {
                        adapter!!.notifyDataSetChanged()
                    }
                })
            }
            override fun onError() {
                // On error, only the loading indicator is hidden, so the row keeps its previous
                // follow state.
                handler.post( Runnable {
                    if (isFinishing() || isDestroyed()) {
                        return@Runnable
                    }
                    hideLoading()
                })
            }
        })
    }
}
