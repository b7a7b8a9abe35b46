/*
 * Drives an event banner inflated from a ViewStub. initViews inflates the stub and caches its
 * child views. refreshStage1View or refreshStage2View then fills the banner in one of two layouts
 * and re-binds the click handlers that forward to operationListener. Stage 1 shows ranking, value
 * and either a recommended-anchor row or fallback text at 96dp height; stage 2 shows only the
 * background image at 60dp. initViews must run first, otherwise every cached view is null and the
 * refresh calls change nothing.
 */
package com.cmcm.game.constellation

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import com.cm.common.runtime.ApplicationDelegate
import com.cmcm.live.utils.DimenUtils
import com.cmcm.livesdk.R
import com.cmcm.user.account.AccountManager
import com.cmcm.view.FrescoImageWarpper
import com.torrovex.cmvideo.chat.msgcontent.ConstelCardMsgContent

/**
 * The hostUid constructor property is shadowed inside refreshStage1View by its parameter of the
 * same name, which is what the anchor checks there use.
 */
class ConstelEventManager(var hostUid: String?, private val anchorUid: String?, private val isAnchor: Boolean, private var stubView: ViewStub?) {

    /**
     * Stays null until initViews inflates the stub; every view access below is null-safe, so
     * earlier calls are no-ops.
     */
    var rootView: View? = null
    var fragmentListener: FragmentListener? = null
    var operationListener: OnOperationListener? = null

    private var bgImage: FrescoImageWarpper? = null
    private var layoutBg: View? = null
    private var rankingText: TextView? = null
    private var diamondText: TextView? = null
    private var anchorLayout: View? = null
    private var anchorImg: FrescoImageWarpper? = null
    private var anchorName: TextView? = null
    private var anchorArrow: View? = null
    private var noAnchorTips: TextView? = null

    private val handler = Handler(Looper.getMainLooper())

    interface FragmentListener {
        fun isActive(): Boolean
    }

    interface OnOperationListener {
        fun onResultReceived(result: ConstelEventInfoMessage.Result)
        fun onEventClick(activityId: String?, h5Url: String?)
        fun onAnchorClick(activityId: String?, h5Url: String?, anchorUid: String?)
    }



    fun initViews() {
        val stateView = stubView
        // An inflated ViewStub removes itself from its parent, so a second initViews skips
        // inflation and looks the children up again in the existing rootView.
        if (stateView != null && stateView.parent != null) {
            rootView = stateView.inflate()
        }
        bgImage = rootView?.findViewById(R.id.constel_event_bg)
        layoutBg = rootView?.findViewById(R.id.constel_event_layout_bg)
        rankingText = rootView?.findViewById(R.id.conste_ranking_tv)
        diamondText = rootView?.findViewById(R.id.conste_diamond_tv)
        anchorLayout = rootView?.findViewById(R.id.conste_anchor_layout)
        // These three views are looked up inside anchorLayout rather than rootView.
        anchorImg = anchorLayout?.findViewById(R.id.conste_anchor_img)
        anchorName = anchorLayout?.findViewById(R.id.conste_anchor_name)
        anchorArrow = anchorLayout?.findViewById(R.id.conste_anchor_arrow)
        noAnchorTips = rootView?.findViewById(R.id.conste_no_anchor_tips)
    }

    fun refreshStage1View(stage: String?, ranking: String?, value: Int?, anchor: Int?, anchorImgUrl: String?, anchorNameText: String?, defaultText: String?, hostUid: String?, activityId: String?, h5Url: String?) {
        val resources = ApplicationDelegate.getApplication().resources

        rootView?.visibility = View.VISIBLE

        bgImage?.displayImage(stage, R.drawable.constel_common_stage_icon)
        layoutBg?.visibility = View.VISIBLE

        rankingText?.let {
            val rankingFormat = resources.getString(R.string.constel_event_ranking, ranking)
            // The string is already formatted by getString, so it is shown as is.
            it.text = rankingFormat
        }

        diamondText?.let {
            it.text = value?.toString()
        }
        // Only anchor == 1 shows the anchor row; 0, any other value or null hides it and shows
        // defaultText in noAnchorTips instead.
        if (anchor != 1) {
            anchorLayout?.visibility = View.GONE
            noAnchorTips?.let {
                it.visibility = View.VISIBLE
                it.text = defaultText
            }
        } else {
            anchorLayout?.visibility = View.VISIBLE
            noAnchorTips?.visibility = View.GONE

            anchorImg?.displayImage(anchorImgUrl, 0)

            anchorName?.text = anchorNameText


            // The arrow appears exactly when a tap on the row would call onAnchorClick, since it
            // uses the same isOtherHost test as the listener below.
            if (isOtherHost(hostUid)) {
                anchorArrow?.visibility = View.VISIBLE
            } else {
                anchorArrow?.visibility = View.GONE
            }
        }


        // Listeners are replaced on every refresh, so taps always report the activityId and h5Url
        // from the latest call.
        rootView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                operationListener?.onEventClick(activityId, h5Url)
            }
        })

        anchorLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (isOtherHost(hostUid)) {
                    operationListener?.onAnchorClick(activityId, h5Url, hostUid)
                }
            }
        })

        // Giving the tip text a listener makes it clickable, so taps on it are consumed there and
        // do not reach rootView's event click.
        noAnchorTips?.setOnClickListener(NoOpClickListener)


        // dpToPx converts the fixed 96dp stage-1 height to pixels; if the root has no layoutParams
        // yet, its height is left alone.
        rootView?.layoutParams?.let {
            it.height = DimenUtils.dpToPx(96f)
        }


    }

    /**
     * Stage 2 hides layoutBg and shrinks the banner to 60dp, but does not touch the anchor row or
     * tip views, and it leaves the anchor row's listener as stage 1 set it.
     */
    fun refreshStage2View(stage: String?, activityId: String?, h5Url: String?) {
        rootView?.visibility = View.VISIBLE
        bgImage?.let {
            it.visibility = View.VISIBLE
            it.displayImage(stage, R.drawable.constel_extra_stage_icon)
        }
        layoutBg?.visibility = View.GONE
        rootView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                operationListener?.onEventClick(activityId, h5Url)
            }
        })
        rootView?.layoutParams?.let {
            it.height = DimenUtils.dpToPx(60f)
        }


    }

    // True when the viewer is not the anchor and the uid is neither the viewer's nor this room's anchor.
    private fun isOtherHost(s: String?): Boolean {
        // Example: viewer is not the anchor, viewer uid "10", room anchor "20". Then s = "30"
        // gives true, while "10" or "20" give false. If isAnchor is true the result is always
        // false. TextUtils.equals treats two nulls as equal, so a null s with a null anchorUid
        // gives false.
        return !isAnchor && !TextUtils.equals(s, AccountManager.getInstance().getUserId()) && !TextUtils.equals(s, anchorUid)

    }

    fun release() {
        // After release, the listeners already attached to views still run but reach nothing,
        // because they call through the now-null operationListener.
        handler?.removeCallbacksAndMessages(null)
        fragmentListener = null
        operationListener = null
    }

    companion object {
        @JvmStatic
        fun showRewardDialog(msg: ConstelCardMsgContent, context: Context) {
            ConstelRewardDialog(context, msg).show()
        }
    }
}
