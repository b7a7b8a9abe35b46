/*
 * Holds the views of a notice board and fills them from rank and progress numbers, reports a usage
 * event by live mode, and animates floating "+n" labels. The constructors store only the root
 * view, SDK and listener, and the second one also stores the container and top and bottom views.
 * The text, badge and progress views start null and must be assigned from outside before updates
 * show anything, since every update goes through a null-safe call. showIncrement is static and
 * needs no instance.
 */
package com.cmcm.game.notice

import com.torrovex.cmvideo.chat.activity.ChatFraBase
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.support.annotation.ColorInt
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.cm.util.PostALGDataUtil
import com.cmcm.cmlive.activity.VideoDataInfo
import com.cmcm.game.voice.message.AcitveAnnounceMessage
import com.cmcm.live.utils.DimenUtils
import com.cmcm.livesdk.ChatFraSdk
import com.cmcm.livesdk.R
import com.cmcm.view.FrescoImageWarpper
import com.torrovex.cmvideo.chat.bonus.LimitedTimeCountdownView
import java.util.Random

class NoticeBoardManager {

    private val mainHandler = Handler(Looper.getMainLooper())
    var contentView: TextView? = null
    var badgeView: TextView? = null
    var progressTextView: TextView? = null
    var progressBar: ProgressBar? = null
    var progressContainer: FrameLayout? = null
    var topView: View? = null
    var bottomView: View? = null
    var container: FrameLayout? = null
    var videoInfo: VideoDataInfo? = null
    var announceResult: AcitveAnnounceMessage.Result? = null
    internal var operationListener: OnOperationListener? = null
    private var animator: ValueAnimator? = null

    internal var voiceAdImage: FrescoImageWarpper? = null

    internal var rootView: View? = null
    private var chatSdk: ChatFraSdk? = null
    private var active: Boolean = true
    internal var countdownImage: FrescoImageWarpper? = null
    private var countdownView: LimitedTimeCountdownView? = null


    fun setActive(active: Boolean) {
        this.active = active
    }

    fun getLimitedTimeCountdownView(): LimitedTimeCountdownView? {
        return countdownView
    }

    /**
     * Leaves container, topView and bottomView null; only the second constructor sets them.
     */
    constructor(rootView: View?, sdk: ChatFraSdk?, operationListener: OnOperationListener?) {
        this.rootView = rootView
        chatSdk = sdk
        this.operationListener = operationListener
    }

    constructor(container: FrameLayout?,
                rootView: View?, top: View?, bottom: View?, sdk: ChatFraSdk?, operationListener: OnOperationListener?) {
        this.rootView = rootView
        chatSdk = sdk
        this.operationListener = operationListener
        topView = top
        bottomView = bottom
        this@NoticeBoardManager.container = container
    }

    /**
     * The rankLimit text is applied before the null checks, so it still updates when any of
     * rankNo, progressNum or ruleLimit is missing, while the badge and progress views keep their
     * old state.
     */
    fun updateNoticeViews(rankNo: Int?, progressNum: Int?, ruleLimit: Int?, rankLimit: String?, needNum: Int?) {
        if (!TextUtils.isEmpty(rankLimit)) {
            contentView?.text = rankLimit
            contentView?.visibility = View.VISIBLE
        } else {
            contentView?.visibility = View.GONE
        }

        if (rankNo == null || progressNum == null || ruleLimit == null) {
            return
        }
        // A negative rank hides the badge. Otherwise the label is chosen like this: ruleLimit 0 or
        // rankNo 1200 gives "999+", rankNo 12 with ruleLimit 10 gives "10+", and rankNo 5 with
        // ruleLimit 10 gives "5".
        if (rankNo < 0) {
            badgeView?.visibility = View.GONE
        } else {
            badgeView?.visibility = View.VISIBLE
            if (ruleLimit <= 0 || rankNo > 999) {
                badgeView?.text = "999+"
            } else {
                if (rankNo > ruleLimit) {
                    badgeView?.text = "${ruleLimit}+"
                } else {
                    badgeView?.text = "${rankNo}"
                }
            }
        }

        // A negative progress hides both the bar and its label and ends the method.
        if (progressNum < 0) {
            progressContainer?.visibility = View.GONE
            progressTextView?.visibility = View.GONE
            return
        } else {
            progressContainer?.visibility = View.VISIBLE
            progressTextView?.visibility = View.VISIBLE
            var progressText: String
            // With needNum 50 and progressNum 20, the bar max becomes 50, its progress 20, and the
            // label "20/50". Without a positive needNum, the bar is reset to 0, keeps its previous
            // max, and the label shows only the count.
            if (needNum != null && needNum > 0) {
                progressBar?.setMax(needNum)
                progressBar?.setProgress(progressNum)
                progressText = "$progressNum/$needNum"
            } else {
                progressBar?.setProgress(0)
                progressText = "$progressNum"
            }
            progressTextView?.setText(progressText)
        }

    }

    /**
     * Posts nothing unless the SDK is a ChatFraBase; audio-live takes precedence over voice mode,
     * so only one event is posted per call.
     */
    internal fun reportStatistics() {
        val sdk = chatSdk as? ChatFraBase
        if (sdk != null) {
            if (sdk.isAudioLive()) {
                PostALGDataUtil.postFunctionActive(1608)
            } else if (sdk.isVoiceMode()) {
                PostALGDataUtil.postFunctionActive(1708)
            }
        }
    }

    companion object {

        @JvmStatic
        fun showIncrement(container: FrameLayout, number: Int, @ColorInt color: Int) {
            val context = container.context
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_notice_soucre_inc, container, false)
            val textView = view.findViewById<TextView>(R.id.text)!!
            textView.text = "+${number}"
            textView.setTextColor(color)
            container.addView(view)
            // A random phase in [0, π) makes labels started together sway along different paths.
            val randomParam = Random().nextDouble() * 3.14
            val horizontalLimit = DimenUtils.dpToPx(30f)
            val verticalLimit = DimenUtils.dpToPx(110f)
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.addUpdateListener { animation ->
                val process: Float = animation.animatedValue as Float
                // Square-root easing front-loads the motion: at raw progress 0.25 the eased value
                // is 0.5, so the label is already half faded and halfway up.
                val realProcess = Math.sqrt(process.toDouble()).toFloat()
                textView.alpha = 1 - realProcess
                // The sway phase follows the eased progress, offset by a random start
                val angle = realProcess * 5f + randomParam
                // The sway amplitude grows with eased progress, so the label starts straight above
                // its spot and drifts wider as it rises.
                textView.translationX = Math.sin(angle.toDouble()).toFloat() * realProcess * horizontalLimit
                textView.translationY = -realProcess * verticalLimit
                // Scale uses raw linear progress, going from 1 down to two thirds at the end.
                val scale = 1 - process / 3f
                textView.scaleX = scale
                textView.scaleY = scale
            }
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Removing the view on end keeps repeated calls from piling finished labels in
                    // the container.
                    container.removeView(view)
                }

            })
            animator.duration = 1500
            animator.start()
        }
    }


    interface OnOperationListener {
        fun onNoticeClick(title: String?, link: String?, fromBanner: Boolean)
        fun onVoiceAdClick(title: String?, link: String?, fromBanner: Boolean)
    }
}
