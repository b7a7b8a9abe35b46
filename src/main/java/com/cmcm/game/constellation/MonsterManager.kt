/*
 * Shows one tappable entry view per InfoManager inside a LinearLayout inflated from a ViewStub,
 * and keeps each view in step with that manager's InfoResult. A main-thread handler inflates the
 * stub on the first message and then appends a view from createEnterView, which binds the view and
 * starts the manager's countdown. onTick and onFinish pass results to refreshEntries, which
 * rebinds the child whose holder actId matches. Taps are matched back to managers by actId and
 * reported to OperationListener according to status and the fighting flag. release drops pending
 * messages, the listener and every manager's timer.
 */
package com.cmcm.game.constellation

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.cm.common.download.DownloadUtil
import com.cm.common.runtime.ApplicationDelegate
import com.cm.common.util.MD5Util
import com.cmcm.game.monsterfighting.GameConfig
import com.cmcm.game.monsterfighting.InfoManager
import com.cmcm.game.monsterfighting.InfoResult
import com.cmcm.game.monsterfighting.Weapon
import com.cmcm.game.vidcon.ActivityCountDownView
import com.cmcm.live.utils.CommonsSDK
import com.cmcm.livesdk.R
import com.cmcm.util.LogUtils
import com.cmcm.view.FrescoImageWarpper
import com.ralviria.recordlib.service.util.KewlLiveLogger

import java.io.File

class MonsterManager(
        var resDir: String?,
        private var stub: ViewStub?
) : InfoManager.Listener {
    /**
     * Read on a tap of a running entry: true sends onBattleBlocked instead of onWeaponChosen.
     */
    var fighting: Boolean = false
    internal var container: LinearLayout? = null
    internal var listener: OperationListener? = null
    /**
     * Set to true when a tap reports onWeaponChosen.
     */
    internal var launched = false
    /**
     * Becomes true only after the stub actually inflates, so the handler stops retrying inflation.
     */
    internal var inflated = false


    /**
     * Callbacks the manager reports to; it is nulled by release, so every call goes through a safe
     * call.
     */
    interface OperationListener {
        fun onDismiss()

        /**
         * loading
         */
        fun onLoading(showLoading: Boolean)

        /**
         * 选择了武器
         */
        fun onWeaponChosen(result: InfoResult)

        /**
         * 比赛马上开始
         * show game
         */
        fun onMonsterReady(gameConfig: GameConfig?)

        /**
         * 选择武器结果
         */
        fun onChooseWeaponResult(response: String?, weapon: Weapon?, result: InfoResult?)

        /**
         * 比赛结束了
         */
        fun onBattleEnd()

        /**
         * 挑战暗怪
         */
        fun onEnterFight(h5Url: String?)


        /**
         * 其它人正在玩
         */
        fun onBattleBlocked()

    }

    /**
     * Stored as the entry view's tag; refreshEntries and the click listener find views and match
     * taps by its actId.
     */
    class EnterViewHolder {
        var rootView: View? = null
        var iconView: FrescoImageWarpper? = null
        var rankView: TextView? = null
        var actId: String? = null
        var progressLayout: View? = null
        var progressBar: ProgressBar? = null
        var valueView: TextView? = null
    }

    /**
     * Searched on every tap to find the manager whose result actId matches the tapped holder.
     */
    internal val managers: ArrayList<InfoManager> = ArrayList()
    internal var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Only what == 1 is handled, and its obj must be an InfoManager or the cast throws.
            if (msg.what == 1) {
                if (!inflated) {
                    inflateContainer()
                }
                val manager = msg.obj as InfoManager
                // If inflation could not happen, container is still null and the new view is
                // silently dropped.
                container?.addView(createEnterView(this@MonsterManager, manager))
            }
        }
    }

    /**
     * Does nothing until the container exists; otherwise rebinds every child whose holder actId
     * equals result.actId, so several entries with one actId all update.
     */
    fun refreshEntries(result: InfoResult?, fromTimer: Boolean) {
        if (container == null || result == null) {
            return
        }

        val childCount = container!!.childCount
        for (i in 0 until childCount) {
            val view = container!!.getChildAt(i)
            if (view == null || view.tag !is EnterViewHolder) {
                LogUtils.log()
                continue
            }
            val holder = view.tag as EnterViewHolder
            val info = result.actId
            // A null result.actId is skipped.
            if (info == null || !info.equals(holder.actId)) {
                LogUtils.log()
                continue
            }
            bindViewHolder(result, holder, fromTimer)
        }

    }

    /**
     * On a timer tick for a running entry, only the countdown text changes and the method returns
     * early, so icons, progress and the click listener are rebound only on full binds.
     */
    private fun bindViewHolder(result: InfoResult?, viewHolder: EnterViewHolder, fromTimer: Boolean) {
        if (result == null) {
            return
        }
        if (fromTimer && result.status == 1) {
            viewHolder.rankView?.text = formatCountdown(result.leftShowTime)
            return
        }
        if (!fromTimer) {
            LogUtils.log()
            "bindViewHolder, 刷新入口view，info:" + result.toString()
        }
        // A full bind copies actId onto the holder, which is what later matches refreshEntries and
        // taps to this view.
        viewHolder.actId = result.actId
        if (result.status == 1) { // 当前正在参赛（隐藏，展示）

            viewHolder.rankView?.visibility = View.VISIBLE
            viewHolder.rankView?.setText(formatCountdown(result.leftShowTime))

            // 图标样式，使用 monsterResTag 对应的图片
            val buildIconUri: String? = buildIconUri("entrance", result.monsterResTag, result, ".png")
            viewHolder.iconView?.displayImage(buildIconUri, 0)
        } else { // 当前比赛结束/马上开始

            viewHolder.rankView?.visibility = View.GONE

            // 图标样式， fix icon
            viewHolder.iconView?.displayImage(getIconUri("entrancenormal.png", result), 0)
        }

        // 进度条相关数据
        if (result.volumeTotal > 0) {
            viewHolder.progressLayout?.visibility = View.VISIBLE
            // Integer percentage of what is left: 30 left of 120 gives 30*100/120 = 25, and the
            // label reads 30/120.
            val progress: Int = result.volumeLeft.toInt() * 100 / result.volumeTotal.toInt()
            viewHolder.progressBar?.progress = progress
            viewHolder.progressBar?.max = 100
            viewHolder.valueView?.text = result.volumeLeft.toString() + "/" + result.volumeTotal
        } else {
            viewHolder.progressLayout?.visibility = View.GONE
        }

        // The listener reads the holder from the clicked view's tag, so it relies on
        // createEnterView having set the tag on rootView.
        viewHolder.rootView?.setOnClickListener({ v ->
            var holder: EnterViewHolder = v.tag as EnterViewHolder

            for (info in managers) {
                val b: String? = info.result?.actId
                val info_actId: Boolean? = if (b == null) {
                    null
                } else {
                    if (b.equals(holder.actId)) {
                        true
                    } else {
                        false
                    }
                }

                // A manager whose result has no actId makes this null and is skipped.
                if (info_actId == true) { // 当前项点击事件

                    val result: InfoResult? = info.result
                    val status = info.result?.status
                    // Status 1 means the match is running; statuses 2 and 3 open the fight page,
                    // and any other status does nothing on tap.
                    if (status != null && status == 1) {// 当前比赛已经开始

                        if (fighting) { // 有人在玩儿，弹出提示
                            listener?.onBattleBlocked()

                        } else {
                            // Non-null here because status was read from this same result.
                            listener?.onWeaponChosen(result!!)
                            launched = true
                        }

                    } else if (status != null && (status == 2 || status == 3)) { // 当前boss马上出现/被打败
                        listener?.onEnterFight(result?.gameConfig?.h5Url)

                    }
                }
            }

        })
    }

    /**
     * Removes pending inflate messages before they run, then cancels each manager's timer and
     * clears its listener so no further onTick or onFinish arrives.
     */
    fun release() {
        handler.removeCallbacksAndMessages(null)

        listener = null
        for (info in managers) {
            info.timer?.cancel()
            info.timer?.setListener(null)
        }
    }


    /**
     * Timer ticks use the countdown-only path of bindViewHolder.
     */
    override fun onTick(msg: InfoResult) {
        refreshEntries(msg, true)
    }

    /**
     * The finish callback does a full rebind, which can switch icon and progress for a new status.
     */
    override fun onFinish(msg: InfoResult) {
        refreshEntries(msg, false)
    }


    internal fun inflateContainer() {
        // A ViewStub leaves its parent once inflated, so this check keeps a second call from
        // inflating again.
        if (stub != null && stub!!.parent != null) {
            container = stub!!.inflate() as LinearLayout
            inflated = true
        }
    }

    companion object {

        /**
         * 是否应该忽略MsgContent
         */
        fun shouldIgnoreMsg(infoLevel: Int, infoStatus: Int, msgLevel: Int, msgStatus: Int, logFlag: String): Boolean {
            val stringBuilder = StringBuilder()
            stringBuilder.append("infoLevel=\$").append(infoLevel).append(", infoMStauts=\$").append(infoStatus)
                    .append(", msgLevel=\$").append(msgLevel).append(", msgMStatus=\$").append(msgStatus)
                    .append(", logFlag=\$").append(logFlag)
            // Only the two levels decide the result: infoLevel 3 with msgLevel 2 returns true,
            // equal levels return false, and the statuses play no part.
            if (infoLevel > msgLevel) { // 自身的 level 比当前的msg价值小，不做处理
                val stringBuilder2 = StringBuilder()
                stringBuilder2.append(logFlag + ", but level is smaller than current, so ignore the msg.")
                        .append("currentLevel:").append(infoLevel)
                        .append(", msgLevel:").append(msgLevel)
                LogUtils.log()
                KewlLiveLogger.log(logFlag + ", but level is smaller than current, so ignore the msg." + "currentLevel:" + infoLevel + ", msgLevel:" + msgLevel)
                return true
            }
            return false
        }

        /**
         * Starts loading every weapon image with a non-empty URL; returns early if the manager,
         * its result or the weapon list is null.
         */
        fun preloadWeaponIcons(manager: InfoManager?) {
            if (manager == null || manager.result == null || manager.result!!.weapons == null) {
                return
            }
            for (weapon in manager.result!!.weapons!!) {
                if (!TextUtils.isEmpty(weapon?.imageUrl)) {
                    CommonsSDK.loadImage(weapon?.imageUrl, null)
                }
            }
        }

        /**
         * Every findViewById is forced with !!, so a layout missing any of these ids throws here.
         */
        internal fun createEnterView(manager: MonsterManager, info: InfoManager): View {
            val inflater = LayoutInflater.from(ApplicationDelegate.getContext())
            val view = inflater.inflate(R.layout.monster_enter_layout, null)
            val iconView: FrescoImageWarpper = view?.findViewById<FrescoImageWarpper>(R.id.monster_enter_icon)!! as FrescoImageWarpper
            val rankView: TextView = view?.findViewById<TextView>(R.id.monster_enter_rank)!! as TextView
            val progressLayout: View = view?.findViewById<View>(R.id.monster_enter_progress_layout)!! as View
            val progressBar: ProgressBar = view?.findViewById<ProgressBar>(R.id.monster_enter_progress)!! as ProgressBar
            val valueView: TextView = view?.findViewById<TextView>(R.id.monster_enter_value)!! as TextView

            var viewHolder: EnterViewHolder = EnterViewHolder()
            viewHolder.rootView = view
            viewHolder.iconView = iconView
            viewHolder.rankView = rankView
            viewHolder.progressLayout = progressLayout
            viewHolder.progressBar = progressBar
            viewHolder.valueView = valueView

            // The tag must be set before binding, because the click listener and refreshEntries
            // read it.
            view.setTag(viewHolder)

            LogUtils.log()
            manager.bindViewHolder(info.result, viewHolder, false)
            // The countdown starts only after the first full bind, so the first tick finds a view
            // already bound.
            info.startCountDown()
            return view
        }

        /**
         * Each zip URL maps to its own folder named by the MD5 of the URL under the
         * monsterFightingRes download dir.
         */
        fun getZipCacheDir(zipUrl: String?): String {
            val md5: String = MD5Util.getMD5String(zipUrl)
            return DownloadUtil.getDownloadDir("monsterFightingRes", true) + File.separator + md5
        }

        fun getIconUri(fileName: String, result: InfoResult?): String? {
            // The file name is joined to the cache dir of this result's zip URL and returned as a
            // file URI string.
            val iconUri: Uri? = Uri.fromFile(File(getZipCacheDir(result?.zipUrl) + File.separator + File.separator + fileName))
            return iconUri?.toString()
        }

        /**
         * String concatenation turns a null s into the text null, so the name becomes preString +
         * "null" + ".webp".
         */
        fun buildWebpFile(preString: String, s: String?, result: InfoResult?): File {
            val fileName = preString + s + ".webp"
            return File(getZipCacheDir(result?.zipUrl) + File.separator + File.separator + fileName)
        }

        /**
         * Same path rule as getIconUri but with a name built from prefix, tag and caller-chosen
         * extension.
         */
        fun buildIconUri(preString: String, s: String?, result: InfoResult?, fileType: String): String? {

            val fileName = preString + s + fileType

            val iconUri: Uri? = Uri.fromFile(File(getZipCacheDir(result?.zipUrl) + File.separator + File.separator + fileName))
            return iconUri?.toString()
        }

        /**
         * Takes seconds: 3725 becomes 3,725,000 ms, giving 1 hour, 125,000 ms left, then 2
         * minutes, then 5 seconds; hours are not capped at 24.
         */
        fun formatCountdown(leftShowTime: Long): String {
            var leftShowTime = leftShowTime
            leftShowTime *= 1000


            val hours = leftShowTime / (60 * 60 * 1000)
            leftShowTime -= hours * (60 * 60 * 1000)

            val minutes = leftShowTime / (60 * 1000)
            leftShowTime -= minutes * (60 * 1000)

            val seconds = leftShowTime / 1000

            return ActivityCountDownView.formatTime(hours, minutes, seconds)
        }
    }
}
