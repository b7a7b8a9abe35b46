/*
 * Binds one guard fan row: level icon, coin count, name, a rate button and an optional follow
 * toggle. Taps are reported through Listener. A follow tap calls onProgressShow and sends a follow
 * or unfollow request for info.uid. Both outcomes are posted to the main thread, where
 * onProgressHide is called. The local following flag and the follow icon are always changed
 * together by applyFollowState.
 */
package com.cmcm.user.guardin

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cmcm.livesdk.R
import com.cmcm.user.dialog.FollowCommonManager
import com.cmcm.user.guardin.message.GuardFansInfo

import kotlinx.android.extensions.LayoutContainer

class GuardStarBarController(
    override val containerView: View,
    private val info: GuardFansInfo,
    val listener: Listener,
    showFollow: Boolean
) : LayoutContainer {
    /**
     * Current follow state. It starts from info.following and is only changed through
     * applyFollowState, so it matches the icon shown.
     */
    private var following = info.following
    /**
     * Each lookup may return null, and every use goes through ?., so a layout without that view is
     * skipped.
     */
    private val levelImage: ImageView? = containerView.findViewById(R.id.levelImage)
    private val coinText: TextView? = containerView.findViewById(R.id.textCoin)
    private val nameText: TextView? = containerView.findViewById(R.id.nameText)
    private val rateButton: LinearLayout? = containerView.findViewById(R.id.btnRate)
    private val followButton: ImageView? = containerView.findViewById(R.id.btnFollow)

    /**
     * Bound to the main looper so the follow callbacks touch views only on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        LevelImageUtils.setLevelImage(levelImage, info.level)
        coinText?.text = info.coin.toString()
        nameText?.text = info.nickname
        rateButton?.setOnClickListener { listener.onRateClick() }

        followButton?.setOnClickListener {
            listener.onProgressShow()
            // Requests the opposite of the current state: a row that is followed sends false, an
            // unfollow.
            requestFollow(!isFollowing)
        }
        applyFollowState(info.following)
        // showFollow only sets visibility; the click listener is attached either way.
        followButton?.visibility = if (showFollow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun applyFollowState(value: Boolean) {
        following = value
        if (value) {
            followButton?.setImageResource(R.drawable.icon_list_following)
        } else {
            followButton?.setImageResource(R.drawable.follow)
        }
    }

    private val isFollowing: Boolean
        get() = following

    private fun requestFollow(follow: Boolean) {
        FollowCommonManager.followUser(
            info.uid,
            follow,
            object : FollowCommonManager.FollowCommonCallBack {
                // success becomes the new follow state; the progress is hidden after the icon is
                // updated.
                override fun onSuccess(result: Any?, success: Boolean) {
                    handler.post(object : Runnable {
                        override fun run() {
                            // The flag is the requested value (FollowCallback passes common.follow),
                            // so the row shows the state the user asked for.
                            setFollowing(success)
                            listener.onProgressHide()
                        }
                    })
                }

                // On error the progress shown by the click is hidden and the follow state
                // stays unchanged.
                override fun onError() {
                    handler.post(object : Runnable {
                        override fun run() {
                            listener.onProgressHide()
                        }
                    })
                }
            })
    }

    private fun setFollowing(value: Boolean) {
        applyFollowState(value)
    }

    interface Listener {
        fun onProgressShow()
        fun onProgressHide()
        fun onRateClick()
    }
}
