/*
 * Shows a follow prompt for one user in a PK panel and keeps it hidden unless that user is known
 * to be unfollowed. The follow state comes from three places: the anchor-info query started in
 * init, PkFollowEvent broadcasts over EventBus sent through postEvent, and the result of the
 * follow request a click starts. All three go through refreshFollowState on the main thread, which
 * sets the icon and visibility. release must be called when the panel goes away, so the instance
 * leaves EventBus and pending handler posts are dropped.
 */
package com.cmcm.game.pkgame

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cm.common.common.AsyncActionCallback
import com.cmcm.livesdk.R
import com.cmcm.user.account.AccountActionSdkUtil
import com.cmcm.user.account.AccountInfo
import com.cmcm.user.dialog.FollowCommonManager
import com.torrovex.cmvideo.chat.util.LiveCommonReport
import de.greenrobot.event.EventBus

class PkFollowController(val view: View, private val uid: String, name: String) {
    private val image = view.findViewById<View>(R.id.image) as ImageView
    private val followLayout = view.findViewById<LinearLayout>(R.id.layoutFollow)!!
    /**
     * Last known follow state. The click listener checks it, so taps do nothing once the user is
     * followed.
     */
    private var following = false
    /**
     * Async callbacks are posted through this main-looper handler so that view changes run on the
     * UI thread. release clears its queue.
     */
    private val handler = Handler(Looper.getMainLooper())

    class PkFollowEvent(val following: Boolean)

    companion object {
        @JvmStatic
        fun postEvent(following: Boolean) {
            EventBus.getDefault().post(PkFollowEvent(following))
        }
    }

    init {
        EventBus.getDefault().register(this)
        AccountActionSdkUtil.queryAnchorInfoById(uid, object : AsyncActionCallback {
            override fun onResult(result: Int, data: Any?) {
                handler.post {
                    // Only a result of 1 is treated as success. Any other result leaves the prompt
                    // hidden.
                    if (result == 1) {
                        val user = data as AccountInfo
                        refreshFollowState(AccountInfo.isFollowing(user.relation))
                    }
                }
            }

        }, null)

        // Starts hidden. Only refreshFollowState(false) makes it visible.
        view.visibility = View.GONE
        followLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (following) return
                LiveCommonReport.reportSingleClick(19, 1, "", 1)
                updateFollowState(!following)
            }
        })
        view.findViewById<TextView>(R.id.name)!!.text = name
    }

    fun release() {
        EventBus.getDefault().unregister(this)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * With the greenrobot EventBus naming convention, this method receives PkFollowEvent on the
     * main thread for every instance registered in init.
     */
    fun onEventMainThread(event: PkFollowEvent) {
        refreshFollowState(event.following)
    }

    private fun refreshFollowState(follow: Boolean) {
        following = follow
        // When following and the prompt is on screen, it shows the followed icon for 1000 ms and
        // then hides. When following and the prompt is already hidden, it stays hidden.
        if (following) {
            if (view.visibility == View.VISIBLE) {
                image.setImageResource(R.drawable.ic_pk_followed)
                handler.postDelayed({
                    view.visibility = View.GONE
                }, 1000)
            }
        } else {
            image.setImageResource(R.drawable.follow_recommend_unfollow)
            view.visibility = View.VISIBLE
            LiveCommonReport.reportSingleClick(19, 0, "", 0)
        }
    }

    private fun updateFollowState(follow: Boolean) {
        FollowCommonManager.followUser(uid, follow, object : FollowCommonManager.FollowCommonCallBack {
            override fun onSuccess(data: Any?, succ: Boolean) {
                handler.post {
                    // The success flag is used directly as the new follow state, so a false result
                    // shows the prompt again.
                    refreshFollowState(succ)
                }
            }

            override fun onError() {

            }

        })
    }
}
