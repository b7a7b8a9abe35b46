/*
 * Fills a guard bar inside containerView for user uid, made of a main avatar with a star view and
 * two smaller slots, each with an avatar and a mark. loadGuardList requests the guards with the
 * arguments 1 and 5. On success it puts the fans info in the main avatar, then hands the list to
 * showGuards, which binds at most two entries through bindGuardSlot. The loading flag keeps a
 * second request from starting before the current one answers. Both callback outcomes clear that
 * flag, so the next call is accepted.
 */
package com.cmcm.user.guardin

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.cmcm.kotlin.message.DataCallback
import com.cmcm.user.guardin.message.GuardFansInfo
import com.cmcm.user.guardin.message.GuardInfos
import com.cmcm.user.guardin.message.GuardRequest
import com.cmcm.user.view.RoundImageView
import com.live.royal.R
import kotlinx.android.extensions.LayoutContainer

class GuardBarHelper(private val uid: String, override val containerView: View) : LayoutContainer {
    /**
     * Each view is looked up once, at construction, as nullable. If a layout lacks one of these
     * ids, the safe calls below just skip that view.
     */
    private val guardAvatar = containerView.findViewById<RoundImageView?>(R.id.guardian)
    private val starView = containerView.findViewById<GuardStarView?>(R.id.starView)
    private val guardLayout1 = containerView.findViewById<FrameLayout?>(R.id.guardLayout1)
    private val guardAvatar1 = containerView.findViewById<RoundImageView?>(R.id.imgGuard1)
    private val guardMark1 = containerView.findViewById<ImageView?>(R.id.markGuard1)
    private val guardLayout2 = containerView.findViewById<FrameLayout?>(R.id.guardLayout2)
    private val guardAvatar2 = containerView.findViewById<RoundImageView?>(R.id.imgGuard2)
    private val guardMark2 = containerView.findViewById<ImageView?>(R.id.markGuard2)
    /**
     * True from the moment loadGuardList sends a request until either callback runs clearLoading.
     */
    private var loading = false

    fun loadGuardList() {
        // Repeated calls are dropped while a request is pending, so this helper never has two
        // requests running at once.
        if (loading) return

        loading = true

        GuardRequest.requestGuards(uid, 1, 5, object : DataCallback<GuardInfos> {
            override fun onSuccess(infos: GuardInfos) {
                // Cleared before any view is touched, so the next loadGuardList call is accepted
                // even if binding fails.
                clearLoading()

                if (infos.hasFansInfo()) {
                    val tInfo = infos.getFansInfo()!!
                    // A stealth guard shows a fixed icon in place of their picture.
                    if (tInfo.isStealth) {
                        guardAvatar?.setImageResource(R.drawable.ic_guard_stealth)
                    } else {
                        guardAvatar?.loadImage(infos.getFansInfo()!!.avatar, R.drawable.default_icon)
                    }

                    starView?.showStar()

                    // the top guard is shown in the main avatar, the rest go to the slots
                    showGuards(infos.guardList.filterIndexed { index, _ -> index != 0 })
                } else {
                    // Without fans info the star is shown empty and the whole list goes to the
                    // slots, index 0 included. For example, a list of three fills the slots with
                    // entries 0 and 1.
                    starView?.showEmptyStar()
                    showGuards(infos.guardList)
                }
            }

            override fun onFailure() = clearLoading()
        })
    }

    private fun clearLoading() {
        loading = false
    }

    private fun bindGuardSlot(avatar: RoundImageView?, mark: ImageView?, info: GuardFansInfo) {
        val icon = info.avatar

        // The mark is set before the stealth and empty checks, so it still follows isSuper when
        // the avatar falls back to a fixed icon.
        if (info.isSuper) {
            mark?.setImageResource(R.drawable.ic_guard_super)
        } else {
            mark?.setImageResource(R.drawable.guardian_msg_icon)
        }

        if (info.isStealth) {
            avatar?.setImageResource(R.drawable.ic_guard_stealth)
            return
        }

        // An empty avatar string shows the default icon directly, without starting an image load.
        if (icon.isEmpty()) {
            avatar?.setImageResource(R.drawable.default_icon)
            return
        }

        avatar?.loadImage(icon, R.drawable.default_icon)
    }

    /**
     * Only the first two entries are shown; slots without an entry are hidden.
     */
    private fun showGuards(list: List<GuardFansInfo>) {
        if (list.isNotEmpty()) {
            guardLayout1?.visibility = View.VISIBLE
            bindGuardSlot(guardAvatar1, guardMark1, list[0])

            // A slot is only made visible here, when it is bound. A hidden slot keeps its last
            // image until a later call binds it again.
            if (list.size > 1) {
                guardLayout2?.visibility = View.VISIBLE
                bindGuardSlot(guardAvatar2, guardMark2, list[1])
            } else {
                guardLayout2?.visibility = View.GONE
            }
        } else {
            guardLayout1?.visibility = View.GONE
            guardLayout2?.visibility = View.GONE
        }
    }
}
