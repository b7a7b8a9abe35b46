/*
 * Runs one monster-fighting round in a full-screen, non-cancelable dialog. An optional
 * three-second guide countdown comes first, then a fight phase where each tap on the fighting area
 * is counted and queued as a beat animation. A MonsterFightingQueue replays those beats through
 * its listener, which swaps the idle monster animation for weapon and beat webp animations and
 * brings the idle scene back when the queue empties. A fight timer drives the top countdown text,
 * and a weapon timer reports the tap count to the server about once a second, updates the
 * remaining-time bar and finally tells the Listener the round is over; server replies update gold,
 * monster health and the health bar.
 */
package com.cmcm.game.mons

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.cm.common.common.AsyncActionCallback
import com.cm.common.http.HttpManager
import com.cm.common.run.MainThreadHandler
import com.cm.common.runtime.ApplicationDelegate
import com.cm.common.util.ToastUtils
import com.cm.crash.ServiceConfigManager
import com.cmcm.game.constellation.MonsterManager
import com.cmcm.game.monsterfighting.InfoResult
import com.cmcm.game.monsterfighting.MonsterFightingQueue
import com.cmcm.game.monsterfighting.MonsterSubVolumeMessage
import com.cmcm.game.monsterfighting.Weapon
import com.cmcm.livesdk.R
import com.cmcm.user.account.AccountManager
import com.cmcm.util.LogUtils
import com.cmcm.util.MyCountDownTimer
import com.cmcm.view.FrescoImageWarpper
import com.cmcm.view.RTLDialogFragment
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.ralviria.recordlib.service.util.KewlLiveLogger
import com.torrovex.cmvideo.chat.gift.webp.AnimConfig
import com.torrovex.cmvideo.chat.gift.webp.FullGiftAnimView

import java.io.File
import java.util.HashMap

class MonsterFightingFragment : RTLDialogFragment() {

    /**
     * These identifiers are passed into every MonsterSubVolumeMessage that reportClicks builds.
     */
    var liveId: String? = null
    var roomId: String? = null
    var sessionId: String? = null

    /**
     * When this is null, startWeaponTimer calls listener.onFinish at once and no weapon timer
     * runs.
     */
    var weapon: Weapon? = null
    /**
     * Read from onViewCreated onward for skin icon URIs, the guide title, health values and webp
     * paths.
     */
    var monsterInfo: InfoResult? = null
    var listener: Listener? = null
    /**
     * Created in startFight, so taps during the guide countdown find it null and enqueue nothing.
     */
    var queue: MonsterFightingQueue? = null
    /**
     * Taps since the last report; reportClicks sends this number and then sets it back to 0.
     */
    var clickCount = 0

    private var preparePanel: View? = null

    private var goingPanel: View? = null

    private var prepareTimer: MyCountDownTimer? = null
    private var fightTimer: MyCountDownTimer? = null
    private var topTimerText: TextView? = null

    private var weaponTimer: MyCountDownTimer? = null
    private var healthImage: FrescoImageWarpper? = null
    private var countdownImage: FrescoImageWarpper? = null

    /**
     * Flipped on every prepare tick, so the guide animations run only on every other tick.
     */
    private var prepareDone = false

    /**
     * Counts weapon-timer ticks so reports are sent only on every fourth tick.
     */
    private var reportCounter = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.monster_fighting_fragment_layout, null)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches do not dismiss the dialog; closing goes through the
        // close button and the Listener.
        isCancelable = false
        preparePanel = view.findViewById<View>(R.id.monster_fragment_prepare_view)
        goingPanel = view.findViewById<View>(R.id.monster_fragment_going_view)

        topTimerText = findCachedView(R.id.monster_top_timer_layout)?.findViewById<View>(R.id.text) as TextView
        healthImage = findCachedView(R.id.monster_health_progress)?.findViewById<View>(R.id.lighting_img) as FrescoImageWarpper
        countdownImage = findCachedView(R.id.monster_countdown_progress)?.findViewById<View>(R.id.lighting_img) as FrescoImageWarpper

        val close = findCachedView(R.id.monster_fragment_close) as ImageView?
        close?.setOnClickListener {
            // The fragment does not dismiss itself here; the host decides what closing means.
            listener?.onClose()
        }

        // Skin images come from the monster resource package, picked by file name through
        // MonsterManager.getIconUri.
        findCachedView(R.id.monster_prepare_countdown_bg)?.let {
            (it as FrescoImageWarpper).displayImage(MonsterManager.getIconUri("countdownbackimg.png", monsterInfo), 0)
        }
        findCachedView(R.id.monster_prepare_button)?.let {
            (it as FrescoImageWarpper).displayImage(MonsterManager.getIconUri("guideclickbutton.png", monsterInfo), 0)
        }
        findCachedView(R.id.monster_prepare_img)?.let {
            (it as FrescoImageWarpper).displayImage(MonsterManager.getIconUri("monsterguideimg.png", monsterInfo), 0)
        }
        findCachedView(R.id.monster_prepare_text_bg)?.let {
            (it as FrescoImageWarpper).displayImage(MonsterManager.getIconUri("duidetitlebackimg.png", monsterInfo), 0)
        }
        findCachedView(R.id.monster_prepare_text)?.let {
            it as TextView
            it.text = monsterInfo?.gameConfig?.beatTitle
        }

        (findCachedView(R.id.monster_fighting_layout) as FrameLayout?)?.setOnClickListener {
            // Each tap stops the running flash, drops pending beats, enqueues one fresh beat,
            // plays it and starts a new 80 ms alpha flash (1 to 0 to 1) on the weapon and
            // beaten-monster views.
            clickCount++

            findCachedView(R.id.monster_beated_img)?.apply {
                (this as FullGiftAnimView).getAnimView()?.clearAnimation()
            }
            findCachedView(R.id.weapon_fighting_img)?.apply {
                (this as FullGiftAnimView).getAnimView()?.clearAnimation()
            }

            // 不管是否正在播放前一次生效，我们都立刻响应后面的事件
            queue?.clearBeats()

            queue?.apply {
                // The beat is offered while holding the queue's own lock object.
                synchronized(lock) {
                    beatEvents?.offer(MonsterFightingQueue.BeatEvent())
                }

                playNextBeat()
            }

            val beatedImg = findCachedView(R.id.monster_beated_img)?.let {
                (it as FullGiftAnimView).getAnimView()
            }
            val beatedAnim = ObjectAnimator.ofFloat(beatedImg, View.ALPHA, 1.0f, 0.0f, 1.0f)

            val weaponImg = findCachedView(R.id.weapon_fighting_img)?.let {
                (it as FullGiftAnimView).getAnimView()
            }
            val weaponAnim = ObjectAnimator.ofFloat(weaponImg, View.ALPHA, 1.0f, 0.0f, 1.0f)

            val animation = AnimatorSet()
            animation.duration = 80
            animation.interpolator = DecelerateInterpolator()
            animation.playTogether(beatedAnim, weaponAnim)
            animation.start()
        }

        val config = ServiceConfigManager.getInstance(ApplicationDelegate.getApplication())
        // The guide is marked as shown right after its timer starts, so it is shown only once even
        // if the dialog closes during the countdown.
        if (!config.isMonsterGuideShown) {
            prepareTimer?.cancel()
            // A 3000 ms countdown with 500 ms ticks gives about six onTick calls before onFinish
            // starts the fight.
            prepareTimer = MyCountDownTimer(3000, 500)
            prepareTimer?.setListener(prepareCountdownListener)
            prepareTimer?.start()

            ServiceConfigManager.getInstance(ApplicationDelegate.getApplication()).markMonsterGuideShown()
        } else {
            startFight()
        }
        // Window settings apply only when the fragment is shown as a dialog.
        if (dialog == null) {
            return
        }
        val fragmentDialog = dialog ?: return
        val window = fragmentDialog.window
        window?.setGravity(Gravity.CENTER)
        // Transparent background so the window has no opaque backdrop.
        val background: Drawable = ColorDrawable(0)
        window?.setBackgroundDrawable(background)

        // Zero padding plus MATCH_PARENT width and height make the dialog content fill the whole
        // screen.
        window?.decorView?.setPaddingRelative(0, 0, 0, 0)
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params
    }


    /**
     * Drives the guide screen: on alternate ticks it updates the countdown digit and plays the
     * shrink-and-fade and lightning effects, and at the end it starts the fight.
     */
    private val prepareCountdownListener = object : MyCountDownTimer.CountDownLitener {
        override fun onFinish() {
            startFight()
        }

        override fun onTick(millisUntilFinished: Long) {
            if (!prepareDone) {
                findCachedView(R.id.monster_prepare_countdown_text)?.let {
                    (it as TextView).text = Math.round(millisUntilFinished.toDouble() / 1000.0).toString()
                }
                playFadeScale(findCachedView(R.id.monster_prepare_countdown_text))
                playFadeScale(findCachedView(R.id.monster_prepare_button))

                (findCachedView(R.id.monster_prepare_lighting) as FullGiftAnimView?)?.clearAnimation()
                val args = AnimConfig(true, 0, 0, 0, 100)
                val webpFile = File(MonsterManager.getZipCacheDir(monsterInfo?.zipUrl) + File.separator
                    + File.separator + "guidelightning.webp")
                // When the lightning webp is missing, the flag is still flipped before returning
                // so the every-other-tick rhythm holds.
                if (!webpFile.exists()) {
                    prepareDone = !prepareDone
                    return
                }
                (findCachedView(R.id.monster_prepare_lighting) as FullGiftAnimView?)?.let {
                    it.playAnimation(args, Uri.fromFile(webpFile), null)
                }
            }

            prepareDone = !prepareDone
        }

    }

    /**
     * The queue is built before resetScene, and the weapon timer starts last; with no weapon, that
     * last step ends the round straight away.
     */
    fun startFight() {
        preparePanel?.visibility = View.GONE
        goingPanel?.visibility = View.VISIBLE

        startFightTimer()
        updateHealthBar()

        // Health and remaining-time labels show text from the game config as given.
        val healthText = findCachedView(R.id.monster_health_layout)?.findViewById<View>(R.id.text) as TextView
        healthText.text = monsterInfo?.gameConfig?.mHealth

        val remainTimeText = findCachedView(R.id.monster_remain_time_layout)?.findViewById<View>(R.id.text) as TextView
        remainTimeText.text = monsterInfo?.gameConfig?.remainTime

        val imageView = findCachedView(R.id.monster_remain_time_layout)?.findViewById<View>(R.id.left_drawable) as FrescoImageWarpper
        imageView.displayImage(weapon?.imageUrl, 0)
        imageView.visibility = View.VISIBLE

        queue = MonsterFightingQueue().also {
            it.setListener(object : MonsterFightingQueue.OnTriggerAnimListener {
                // On each beat the idle monster is hidden and the weapon and beat webps are
                // played, each only if its file exists; only the weapon animation gets the
                // beat-end listener.
                override fun onBeat() {
                    (findCachedView(R.id.monster_img) as SimpleDraweeView?)?.clearAnimation()
                    (findCachedView(R.id.monster_img) as SimpleDraweeView?)?.visibility = View.GONE
                    (findCachedView(R.id.weapon_fighting_img) as FullGiftAnimView?)?.visibility = View.VISIBLE
                    (findCachedView(R.id.monster_beated_img) as FullGiftAnimView?)?.visibility = View.VISIBLE

                    (findCachedView(R.id.weapon_fighting_img) as FullGiftAnimView?)?.getAnimView()?.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    (findCachedView(R.id.monster_beated_img) as FullGiftAnimView?)?.getAnimView()?.scaleType = ImageView.ScaleType.CENTER_INSIDE

                    val args = AnimConfig(true, 0, 0, 0, 100)
                    val weaponFile = MonsterManager.buildWebpFile("weapon", weapon?.weaponId, monsterInfo)
                    val beatFile = MonsterManager.buildWebpFile("beat", monsterInfo?.monsterResTag, monsterInfo)
                    if (weaponFile.exists()) {
                        (findCachedView(R.id.weapon_fighting_img) as FullGiftAnimView?)?.let {
                            it.playAnimation(args, Uri.fromFile(weaponFile), MonsterFightingFragmentBeatEndListener(this@MonsterFightingFragment))
                        }
                    }
                    if (beatFile.exists()) {
                        (findCachedView(R.id.monster_beated_img) as FullGiftAnimView?)?.let {
                            it.playAnimation(args, Uri.fromFile(beatFile), MonsterFightingFragmentNoOpAnimListener())
                        }
                    }
                }

                // Once all queued beats are played, the idle monster scene returns.
                override fun onQueueEmpty() {
                    resetScene()
                }

            })
        }

        resetScene()

        startWeaponTimer()
    }

    /**
     * Shows the idle monster, stops and hides the weapon and beat views, then loads the monster
     * webp through Fresco with autoplay; if that file is missing, the view keeps whatever
     * controller it already had.
     */
    fun resetScene() {
        (findCachedView(R.id.monster_img) as SimpleDraweeView?)?.visibility = View.VISIBLE
        (findCachedView(R.id.weapon_fighting_img) as FullGiftAnimView?)?.stopAnimation()

        (findCachedView(R.id.monster_beated_img) as FullGiftAnimView?)?.stopAnimation()
        (findCachedView(R.id.weapon_fighting_img) as FullGiftAnimView?)?.visibility = View.GONE
        (findCachedView(R.id.monster_beated_img) as FullGiftAnimView?)?.visibility = View.GONE
        MonsterManager.buildWebpFile("monster", monsterInfo?.monsterResTag, monsterInfo)?.let {
            if (!it.exists()) {
                return
            }
            val uri = Uri.fromFile(it)
            val controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build()
            (findCachedView(R.id.monster_img) as SimpleDraweeView?)?.controller = controller
        }
    }

    /**
     * leftShowTime is in seconds: 90 becomes a 90000 ms timer with 1 s ticks; a null monsterInfo
     * leaves the timer null so nothing runs.
     */
    private fun startFightTimer() {
        fightTimer?.cancel()
        fightTimer = monsterInfo?.let {
            MyCountDownTimer(it.leftShowTime * 1000L, 1000L)
        }
        fightTimer?.setListener(object : MyCountDownTimer.CountDownLitener {
            override fun onFinish() {
                // On finish the text is set to the formatted zero value instead of keeping the
                // last tick's value.
                topTimerText?.text = MyCountDownTimer.formatCountdown(0L)
            }

            override fun onTick(millisUntilFinished: Long) {
                topTimerText?.text = MyCountDownTimer.formatCountdown(millisUntilFinished)
            }
        })
        fightTimer?.start()
    }

    /**
     * effectDuration is in seconds and ticks come every 250 ms, so a 10 s weapon gives about 40
     * ticks.
     */
    private fun startWeaponTimer() {
        weaponTimer?.cancel()
        if (weapon == null) {
            listener?.onFinish(monsterInfo)
            return
        }
        weaponTimer = MyCountDownTimer(weapon!!.effectDuration * 1000L, 250)
        weaponTimer?.setListener(weaponCountdownListener)
        weaponTimer?.start()
    }

    private val weaponCountdownListener = object : MyCountDownTimer.CountDownLitener {
        override fun onFinish() {
            // The end of the weapon effect is what ends the round for the host.
            listener?.onFinish(monsterInfo)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Every fourth 250 ms tick sends a report, about once a second; a 10 s weapon gives
            // about 10 reports.
            reportCounter++
            if (reportCounter % 4 == 0) {
                StringBuilder("start report fighting result, click count=").append(clickCount)
                LogUtils.log()
                reportClicks()
            }
            // The remaining-time bar and text are refreshed on every tick, four times as often as
            // reports are sent.
            updateRemainProgress(this@MonsterFightingFragment, millisUntilFinished)
        }

    }

    /**
     * A tick with no new taps sends nothing; the count resets as soon as the request is handed to
     * HttpManager, so taps during a pending request go into the next report.
     */
    private fun reportClicks() {
        if (clickCount <= 0) {
            return
        }
        val msg = MonsterSubVolumeMessage(
            sessionId,
            liveId,
            monsterInfo?.actId,
            AccountManager.getInstance().getUserId(),
            weapon?.weaponId,
            monsterInfo?.monsterId,
            roomId,
            clickCount,
            object : AsyncActionCallback {
                override fun onResult(errCode: Int, msg: Any?) {
                    // Only errCode 1 with a Result payload counts as a server reply; every other
                    // outcome goes to the failure path below.
                    if (errCode == 1 && msg is MonsterSubVolumeMessage.Result) {
                        StringBuilder("扣减血量，结果：").append(msg.toString())
                        LogUtils.log()
                        // A reply whose actId differs from the current activity is ignored apart
                        // from being logged.
                        if (TextUtils.equals(monsterInfo?.actId, msg.actId)) { // actId检查
                            // resStatus 1 means the deduction was applied, so gold and monster
                            // state are updated from the reply.
                            if (msg.resStatus == 1) {

                                msg.remainGold?.let {
                                    // A negative remaining gold value is not written to the
                                    // account.
                                    if (it.toInt() >= 0) {
                                        AccountManager.getInstance().updateGold(it.toInt())
                                    }
                                }
                                // Monster state and the health bar are updated only while the
                                // fragment is attached and its activity is alive.
                                if (isAdded && isActive()) {
                                    msg.volumeLeft?.let {
                                        monsterInfo?.updateVolumeLeft(it)
                                    }
                                    msg.mStatus?.let {
                                        monsterInfo?.status = it
                                    }
                                    updateHealthBar()
                                }
                                return
                            }
                        }
                        // Reached for a mismatched actId or a resStatus other than 1.
                        KewlLiveLogger.log("report monster fighting, the server response is invalid, current actId=${monsterInfo?.actId}, " +
                            "response actId=${msg.actId}, res_status=${msg.resStatus}")
                        return
                    }
                    StringBuilder("扣减血量，失败：errorCode=").append(errCode).append(", msg=").append(msg)
                    LogUtils.log()
                    // The network-unstable toast is posted to the main thread and shown only if
                    // the fragment is still attached and active.
                    MainThreadHandler.post(Runnable {
                        if (isAdded && isActive()) {
                            ToastUtils.showResId(ApplicationDelegate.getApplication(), R.string.network_unstable, Toast.LENGTH_SHORT)
                        }
                    })
                    KewlLiveLogger.log("report monster fighting, response fail, errorCode=$errCode, msg=$msg")
                }
            }
        )
        // The tag joins the class name with this instance's hash code, so requests from different
        // fragment instances can be told apart.
        msg.tag = javaClass.simpleName + "_" + this@MonsterFightingFragment.hashCode()
        HttpManager.getInstance()
        HttpManager.send(msg)
        clickCount = 0
    }


    companion object {
        fun alignBar(health: View?, parent: View?, ratio: Float) {
            setMarginByRatio(health, parent, ratio)
        }

        /**
         * marginEnd = parentWidth - parentWidth*ratio - viewWidth*54/90. For a 300 px parent, a
         * 0.5 ratio and a 90 px indicator, that is 300 - 150 - 54 = 96. The indicator is hidden
         * when it is null, the parent has no width yet, or it is not in a RelativeLayout.
         */
        private fun setMarginByRatio(monsterHealth: View?, parent: View?, marginRatio: Float) {
            val parentWidth = parent!!.width

            if (monsterHealth == null || parentWidth <= 0 || monsterHealth.layoutParams !is RelativeLayout.LayoutParams) {
                monsterHealth?.visibility = View.INVISIBLE
                return
            }

            monsterHealth.visibility = View.VISIBLE
            val param = monsterHealth.layoutParams as RelativeLayout.LayoutParams
            param.marginEnd = (parent.width.toFloat() - parent.width * marginRatio - monsterHealth.width * 54f / 90f).toInt()
        }

        /**
         * Over one second the view shrinks and fades from 1.0 to 0.7 together on alpha and both
         * scale axes; the guide calls it on alternate prepare ticks.
         */
        fun playFadeScale(view: View?) {
            view?.clearAnimation()
            val x = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.9f, 0.8f, 0.7f)
            val y1 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0.9f, 0.8f, 0.7f)
            val y2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0.9f, 0.8f, 0.7f)
            val animation = AnimatorSet()
            animation.duration = 1000
            animation.interpolator = DecelerateInterpolator()
            animation.playTogether(y1, y2, x)
            animation.start()
        }

        /**
         * Percent left = ms / 10 / effectDuration seconds: 7500 ms of a 10 s weapon gives 750 / 10
         * = 75. A zero effectDuration is skipped so there is no division by zero.
         */
        fun updateRemainProgress(fragment: MonsterFightingFragment, millisUntilFinished: Long) {
            fragment.weapon?.let {
                if (it.effectDuration != 0L) {
                    val percentRemain = millisUntilFinished.toDouble() / 10.0 / it.effectDuration.toDouble()
                    val progress = Math.round(percentRemain).toInt()
                    (fragment.findCachedView(R.id.monster_remain_progressbar) as ProgressBar?)?.progress = progress
                    (fragment.findCachedView(R.id.monster_remain_progressbar) as ProgressBar?)?.max = 100
                    (fragment.findCachedView(R.id.monster_remain_progress_text) as TextView?)?.text = "${Math.round(millisUntilFinished.toDouble() / 1000.0)}s"
                    // The countdown lightning indicator is placed at the same fraction along its
                    // bar as the progress value.
                    setMarginByRatio(fragment.countdownImage, fragment.findCachedView(R.id.monster_countdown_progress), progress / 100.0f)
                }
            }
        }
    }

    /**
     * Timers are cancelled and their listeners cleared so no tick or finish callback reaches this
     * fragment after destruction; any taps not yet reported are sent last.
     */
    override fun onDestroy() {
        super.onDestroy()
        prepareTimer?.cancel()
        prepareTimer?.setListener(null)
        weaponTimer?.cancel()
        weaponTimer?.setListener(null)
        fightTimer?.cancel()
        fightTimer?.setListener(null)
        listener = null
        queue?.clearBeats()

        (findCachedView(R.id.monster_img) as SimpleDraweeView?)?.clearAnimation()
        (findCachedView(R.id.weapon_fighting_img) as FullGiftAnimView?)?.stopAnimation()
        (findCachedView(R.id.monster_beated_img) as FullGiftAnimView?)?.clearAnimation()
        (findCachedView(R.id.monster_beated_img) as FullGiftAnimView?)?.getAnimView()?.clearAnimation()
        (findCachedView(R.id.weapon_fighting_img) as FullGiftAnimView?)?.getAnimView()?.clearAnimation()
        findCachedView(R.id.monster_prepare_countdown_text)?.clearAnimation()
        (findCachedView(R.id.monster_prepare_button) as FrescoImageWarpper?)?.clearAnimation()
        (findCachedView(R.id.monster_prepare_lighting) as FullGiftAnimView?)?.clearAnimation()
        reportClicks()
    }

    /**
     * The cache holds views from the destroyed hierarchy, so it is emptied to keep findCachedView
     * from returning them later.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    /**
     * onFinish is called when the weapon effect ends or when there is no weapon; onClose is called
     * from the close button.
     */
    interface Listener {
        fun onFinish(info: InfoResult?)
        fun onClose()
    }

    /**
     * Created lazily by findCachedView and cleared in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks up a view once and reuses it afterwards. A stored null is looked up again, because a
     * missing key and a null value both read as null. Without a root view it returns null and
     * stores nothing.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * False when the fragment is detached or its activity is missing, finishing or destroyed.
     */
    fun isActive(): Boolean {
        if (activity == null || !isAdded || activity!!.isFinishing || activity!!.isDestroyed) {
            return false
        }
        return true
    }

    /**
     * Posted to the main thread so it can be called from the report callback. The percent is
     * left/total*100, cut to an integer: 375 of 1000 gives 37.5, shown as 37. A zero or missing
     * total, or a missing volumeLeft, leaves the bar unchanged.
     */
    private fun updateHealthBar() {
        MainThreadHandler.post(Runnable {
            var percent: Int? = null
            val beat: Long?
            val left: Long

            if (!isAdded || !isActive()) return@Runnable
            if (monsterInfo != null && 0L != monsterInfo!!.volumeTotal) {
                if (monsterInfo?.volumeLeft != null && monsterInfo!!.volumeTotal != null) {
                    left = monsterInfo!!.volumeLeft!!
                    beat = monsterInfo!!.volumeTotal!!
                    val percentFloat = left.toDouble() / beat.toDouble() * 100.0
                    percent = percentFloat.toInt()

                    (findCachedView(R.id.monster_health_progressbar) as ProgressBar?)?.progress = percent
                    (findCachedView(R.id.monster_health_progressbar) as ProgressBar?)?.max = 100
                    (findCachedView(R.id.monster_health_progress_text) as TextView?)?.let {
                        // The label shows raw health numbers, such as 375/1000, not the percent.
                        it.text = "${monsterInfo?.volumeLeft}/${monsterInfo?.volumeTotal}"
                    }

                    // The health lightning indicator is aligned to the same percent as the bar.
                    alignBar(healthImage, findCachedView(R.id.monster_health_progress), percent / 100.0f)
                }
            }
        })
    }

}
