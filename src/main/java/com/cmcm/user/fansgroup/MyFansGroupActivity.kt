/*
 * The screen lists the user's own fan group followed by the fan groups they joined, fetched by two
 * requests that are merged once both answer, then extended page by page on pull-up. onFirstLoad
 * fires both requests, and each callback calls onClose under a shared lock; the second call posts
 * a message to mHandler. mHandler ends the load, clears the loading flag and, on success, filters
 * expired entries into the adapter. On each tick, a TimeTicker counts down other users' groups and
 * drops expired ones, and a confirmed renewal reloads the list.
 */
package com.cmcm.user.fansgroup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ListView
import android.widget.Toast
import com.cm.common.util.ToastUtils
import com.cmcm.BloodEyeApplication
import com.cmcm.cmlive.activity.BaseActivity
import com.cmcm.market.CommonRequestListener
import com.cmcm.market.model.TimeTicker
import com.cmcm.user.account.AccountManager
import com.cmcm.user.dialog.BaseChangeableDialog
import com.cmcm.user.dialog.NormalChangeableDialog
import com.cmcm.user.fansgroup.model.FansGroupInfo
import com.cmcm.user.fansgroup.model.JoinFansGroupMessage
import com.cmcm.util.LogUtils
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.live.royal.R
import java.text.SimpleDateFormat

/**
 * These properties call findViewById on every access, and the !! throws if the id is absent, so
 * they are usable only after setContentView.
 */
private val MyFansGroupActivity.activity_top_back get() = findViewById<View>(R.id.activity_top_back)!!
private val MyFansGroupActivity.recycler_view get() = findViewById<com.handmark.pulltorefresh.library.PullToRefreshListView>(R.id.recycler_view)!!

/**
 * 类说明 :已加入的粉丝团界面
 */
class MyFansGroupActivity : BaseActivity(), View.OnClickListener, FansGroupAdapter.OnClickListener {
	private var adapter: FansGroupAdapter? = null
	private var ticker: TimeTicker? = null

	//请求页数
	private var page = 1
	//请求每页显示个数
	private val pageSize = 15

	/**
	 * Set from whether the last page was full: 15 items with pageSize 15 keeps it true, and 14
	 * makes it false, which stops pull-up requests.
	 */
	private var hasMore = true

	/**
	 * Rows given to the adapter: header strings mixed with FansGroupInfo items, rebuilt by onClose
	 * and extended by pull-up pages.
	 */
	private val mergedList = arrayListOf<Any>()

	/**
	 * The two first-load answers are kept apart so they can be joined own-group-first, whichever
	 * callback arrives first.
	 */
	private val myGroupList = arrayListOf<Any>()
	private val joinedList = arrayListOf<Any>()
	/**
	 * Set before a request starts and cleared only in mHandler, so overlapping loads are refused.
	 */
	private var loading = false

	// 用户粉丝团信息+关注的粉丝团两个请求
	// 需要模拟连锁请求后才能请求下一页数据
	private var responseCount = 0

	override fun onClick(view: View?) {
		when (view?.id ?: return) {
			com.cmcm.livesdk.R.id.activity_top_back -> finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.my_fansgroup_activity)
		activity_top_back.setOnClickListener(this)

		adapter = FansGroupAdapter(this)
		adapter?.listener = this
		recycler_view.setAdapter(adapter)
		// BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		recycler_view.setMode(PullToRefreshBase.Mode.BOTH)
		recycler_view.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
			override fun a(refreshView: PullToRefreshBase<ListView>) {
				onFirstLoad()
			}

			override fun b(refreshView: PullToRefreshBase<ListView>) {
				// The page number is raised before the request and lowered in onError, so a failed
				// page 3 leaves page at 2 and the next pull retries it.
				if (!loading && hasMore) {
					loading = true
					page++
					StringBuilder("continue query more fans, page=").append(page).append(", count per page=").append(pageSize)
					LogUtils.log()
					FansGroupUtils.requestJoinedFansGroups(page, pageSize, object : CommonRequestListener<List<FansGroupInfo>> {
						override fun onSuccess(list: List<FansGroupInfo>?) {
							list as List<Any>?
							if (list != null) {
								// The new page goes straight into mergedList; it reaches the
								// adapter when mHandler handles the success message.
								mergedList.addAll(list as List<Any>)
								StringBuilder("continue query success, data=").append(list.size)
								LogUtils.log()
							}
							hasMore = list != null && list.size >= pageSize
							with(mHandler.obtainMessage()) {
								what = messageWhat
								arg1 = 1
								mHandler.sendMessage(this)
							}
						}

						override fun onError(errorCode: Int, msg: String) {
							LogUtils.log()
							page -= 1
							with(mHandler.obtainMessage()) {
								what = messageWhat
								arg1 = 2
								mHandler.sendMessage(this)
							}
						}
					})
					return
				}
				// This branch is reached while a load runs or after paging ends; only the second
				// case closes the refresh view here, and a running load closes it through its own
				// message.
				if (!hasMore) {
					//设置比较小的延时是因为，如果不加延时，刷新动画不会马上消失，而是显示一段时间
					LogUtils.log()
					mHandler.postDelayed({ recycler_view?.i() }, 200)
				}
			}
		})
		//请求数据
		onFirstLoad()
		// Each tick works on the adapter's current list rather than on mergedList.
		ticker = object : TimeTicker() {
			override fun onTick(secondsOfAllDay: Long) {
				val list: MutableList<Any>? = adapter?.data
				if (list.isNullOrEmpty()) {
					return
				}
				val filtered: MutableList<Any> = mutableListOf()
				list.forEach {
					val addBean = when (it) {
						is String -> true
						is FansGroupInfo -> {
							if (it.userID == AccountManager.getInstance().userId) {
								// 若为用户自己的粉丝团则直接保留
								true
							} else {
								// 减1s
								it.leftTime -= 1
								// 去掉过期的粉丝团
								it.leftTime > 0
							}
						}
						else -> false
					}
					if (addBean) {
						filtered.add(it)
					}
				}
				adapter?.setData(filtered)
				adapter?.notifyDataSetChanged()
			}
		}
		ticker?.start()
	}

	private fun onFirstLoad() {
		// A pull-down during a load only hides the loading indicator and leaves the running load
		// to deliver its result.
		if (loading) {
			mHandler.post { hideLoading() }
			return
		}
		hasMore = true
		loading = true
		// Both lists and the counter are reset before the requests start, so onClose counts
		// exactly two fresh answers.
		myGroupList.clear()
		joinedList.clear()
		responseCount = 0
		page = 1
		//请求用户的粉丝团信息
		FansGroupUtils.requestFansGroupInfo(AccountManager.getInstance().userId, 1, 3, object : CommonRequestListener<FansGroupInfo> {
			override fun onSuccess(userFansGroup: FansGroupInfo?) {
				// Both callbacks hold the companion lock, so list writes and the counter update in
				// onClose cannot interleave.
				synchronized(lock) {
					userFansGroup as FansGroupInfo?
					myGroupList.add(resources.getString(R.string.fansgroup_category_my_fansgroup))
					// 要么有值要么为空
					userFansGroup?.let {
						myGroupList.add(it)
					}
					// The header is added even when the group is null, so any successful answer
					// makes myGroupList non-empty.
					onClose()
				}
			}

			override fun onError(errorCode: Int, msg: String) {
				synchronized(lock) {
					onClose()
				}
			}
		})

		// 请求用户关注的粉丝团
		// 由于分页加载, 所以重新请求时需要重第一页开始
		StringBuilder("first query more fans, page=").append(page).append(", count per page=").append(pageSize)
		LogUtils.log()
		FansGroupUtils.requestJoinedFansGroups(page, pageSize, object : CommonRequestListener<List<FansGroupInfo>> {
			override fun onSuccess(list: List<FansGroupInfo>?) {

				synchronized(lock) {
					list as List<Any>?
					if (!list.isNullOrEmpty()) {
						joinedList.add(resources.getString(R.string.fansgroup_category_joined_fansgroup))
						joinedList.addAll(list as List<Any>)
						StringBuilder("first query fans success, data=").append(list.size)
						LogUtils.log()
					}
					// An empty or null first page sets hasMore to false.
					hasMore = list != null && list.size >= pageSize
					onClose()
				}
			}

			override fun onError(errorCode: Int, msg: String) {
				LogUtils.log()
				synchronized(lock) {
					// Setting page to 0 makes the next pull-up increment it to 1, so the first
					// page is requested again.
					page = 0
					onClose()
				}
			}
		})
	}

	/**
	 * Each response calls this once. On the second call, two empty lists send failure (arg1 2);
	 * otherwise mergedList is rebuilt own group first. Any further calls do nothing.
	 */
	fun onClose() {
		responseCount++
		if (responseCount == 2) {
			if (myGroupList.isEmpty() && joinedList.isEmpty()) {
				with(mHandler.obtainMessage()) {
					what = messageWhat
					arg1 = 2
					mHandler.sendMessage(this)
				}
			} else {
				mergedList.clear()
				mergedList.addAll(myGroupList)
				mergedList.addAll(joinedList)
				with(mHandler.obtainMessage()) {
					what = messageWhat
					arg1 = 1
					mHandler.sendMessage(this)
				}
			}
		}
	}

	/**
	 * Built during construction with the creating thread's looper, so callback results are handled
	 * on that thread.
	 */
	private val mHandler = object : Handler() {
		override fun handleMessage(msg: Message) {
			super.handleMessage(msg)
			if (msg.what == messageWhat) {
				recycler_view.i()
				hideLoading()
				loading = false
				//请求成功时用合并后的列表替换adapter数据
				if (msg.arg1 == 1) {
					// Other users' groups with leftTime 0 or less are dropped, while the user's
					// own group stays whatever its leftTime.
					mergedList.removeAll { it is FansGroupInfo && it.userID != AccountManager.getInstance().userId && it.leftTime <= 0 }
					adapter?.setData(mergedList)
				}
			}
		}
	}

	companion object {
		private val lock = Any()
		/**
		 * mHandler handles only this what value; arg1 1 means success and 2 means failure.
		 */
		private var messageWhat = 1
		val dateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd-yyyy")

		/**
		 * 跳转到我的已加入的粉丝团界面
		 */
		fun launch(context: Context) {
			val intent = Intent(context, MyFansGroupActivity::class.java)
			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			if (context !is Activity) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			}
			context.startActivity(intent)
		}

	}

	/**
	 * The confirm button calls joinFansGroup for the item's userID, and a successful call reloads
	 * the whole list.
	 */
	override fun onRenewalClick(v: View, itemData: FansGroupInfo) {
		// 跳转到续费弹窗
		val dialogBean = BaseChangeableDialog.DialogViewBean()
		dialogBean.setSubtitleRes(R.string.fansgroup_deposit_dialog_title)
		dialogBean.setContentRes(R.string.fansgroup_deposit_dialog_content)
		dialogBean.setOkButton(R.string.button_confirm, object : View.OnClickListener {
			override fun onClick(v: View?) {
				val activity = this@MyFansGroupActivity
				LogUtils.log()
				with(activity) {
					showLoading()
					// 续费
					FansGroupUtils.joinFansGroup(itemData.userID, null, object : CommonRequestListener<JoinFansGroupMessage.Result> {
						override fun onError(errorCode: Int, msg: String) {
							mainHandler.post {
								// The answer may arrive after the screen has closed, and this
								// check skips the UI work in that case.
								if (wasDestroyed()) {
									return@post
								}
								ToastUtils.show(BloodEyeApplication.getInstance(), msg, Toast.LENGTH_SHORT)
								LogUtils.log()
								hideLoading()
							}
						}

						override fun onSuccess(p1: JoinFansGroupMessage.Result?) {
							mainHandler.post {
								if (wasDestroyed()) {
									return@post
								}
								LogUtils.log()
								// The indicator stays up until the reload's message reaches
								// mHandler, or until onFirstLoad hides it when a load is already
								// running.
								showLoading()
								onFirstLoad()
							}
						}
					})
				}

			}
		})
		NormalChangeableDialog.create(this, dialogBean, BaseChangeableDialog.ViewType.WHITE).show()
	}

	override fun onDestroy() {
		super.onDestroy()
		// Stopping the ticker ends the per-tick adapter updates once the screen is gone.
		ticker?.stop()
		ticker = null
	}
}
