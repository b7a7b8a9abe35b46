/*
 * Plays a downloaded gift's webp animation over rootView, laid out from that gift's config file.
 * show looks for gift.webp and config.txt in the directory from getFrameDir, parses the config,
 * and adds a full-size FullGiftAnimView. It then starts playback. startAnimation replays the file
 * until pendingCount reaches zero, then removes the view and reports the outcome. Results go
 * through notifyListener, which moves the callback to the main thread, while onAnimStart is called
 * directly on the caller's thread.
 */
package com.torrovex.cmvideo.chat.gift.webp

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.cm.common.download.DownloadUtil
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean
import java.io.File
import org.json.JSONObject

/**
 * 该类管理全屏礼物动画的执行。
 *
 * 动画的大小和位置按照配置文件中的定义进行。
 */
class FullGiftAnimContoller(private val rootView: ViewGroup) {

    private val uiHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs the action at once on the main looper, otherwise posts it, so the listener may be
     * called after show has returned.
     */
    private fun runOnUiThread(action: () -> Unit) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            action()
        } else {
            uiHandler.post { action() }
        }
    }

    interface AnimListener {
        /**
         * 动画开始前
         */
        fun onAnimStart(bean: GiftShowItemBean)

        /**
         * 动画结束或执行失败，errorCode 为 0 表示成功
         */
        fun onAnimError(bean: GiftShowItemBean, errorCode: Int)
    }

    // 不同的错误代码
    companion object {
        /** 无配置文件 */
        const val ERR_CODE_NO_CONFIG = 1

        /** 配置文件结构异常 */
        const val ERR_CODE_WRONG_CONFIG = 3

        /** 无礼物动画文件 */
        const val ERR_CODE_NO_GIFT = 4

        /** 礼物动画播放错误 */
        const val ERR_CODE_GIFT_PLAY_FAILED = 5
    }

    // 礼物动画 view，动画全部播放结束后删除
    var animView: FullGiftAnimView? = null

    var animListener: AnimListener? = null

    /** 是否执行动画过程中 **/
    var active: Boolean = false

    // 剩余需要显示的次数。只有完全显示完成，才去删除当前动画文件对应的 FullGiftAnimView
    private var pendingCount = 1

    /**
     * 执行礼物动画
     * 如果礼物动画文件或配置文件不存在、配置文件无法解析，返回 false。执行时动画冲突，返回 false。
     */
    fun show(bean: GiftShowItemBean, count: Int): Boolean {
        // Only one animation at a time: while a view is attached, show returns false without
        // notifying the listener.
        if (animView != null) {
            return false
        }

        // 首先检查动画文件是否存在
        val frameDir = getFrameDir(bean)
        val gifWebpFile = File(frameDir, "gift.webp")
        if (!gifWebpFile.exists()) {
            notifyListener(bean, ERR_CODE_NO_GIFT)
            return false
        }

        // 然后读取配置文件
        val frameDir2 = getFrameDir(bean)
        val configFile = File(frameDir2, "config.txt")
        if (!configFile.exists()) {
            notifyListener(bean, ERR_CODE_NO_CONFIG)
            return false
        }

        // full_screen is read with getInt, so a missing key throws and ends as
        // ERR_CODE_WRONG_CONFIG. The other fields use optInt, which falls back to 0:
        // {"full_screen":0,"position":3} gives leftPercent, topPercent and widthPercent of 0.
        val config: AnimConfig = try {
            val configStr = configFile.readText()
            val jsonObject = JSONObject(configStr)
            AnimConfig(
                jsonObject.getInt("full_screen") == 1,
                jsonObject.optInt("position"),
                jsonObject.optInt("leftPercent"),
                jsonObject.optInt("topPercent"),
                jsonObject.optInt("widthPercent")
            )
        } catch (e: Exception) {
            notifyListener(bean, ERR_CODE_WRONG_CONFIG)
            e.printStackTrace()
            return false
        }

        val context = rootView.context
        val wrapper = FullGiftAnimView(context)
        animView = wrapper
        // Both -1 values are MATCH_PARENT, so the view covers the whole root.
        rootView.addView(wrapper, ViewGroup.LayoutParams(-1, -1))
        animListener?.onAnimStart(bean)

        startAnimation(bean, gifWebpFile, config, count)

        return true
    }

    private fun startAnimation(bean: GiftShowItemBean, file: File, config: AnimConfig, count: Int) {
        // Worked trace for count 3: the callbacks drop pendingCount to 2, then 1, each time
        // restarting playback. At 0 the view is removed and the result is reported. A count of 0
        // or less still plays once.
        pendingCount = count
        animView?.playAnimation(config, Uri.parse("file://" + file.absolutePath),
            object : FullGiftAnimView.Listener {
                override fun onStateChanged(state: Int) {
                    // 每播放完一次减少剩余次数，全部播放完成后删除动画 view 并通知结果
                    pendingCount--
                    if (pendingCount <= 0) {
                        removeAnimView()
                        // Only the state from the last play decides the result; states from
                        // earlier plays are ignored.
                        if (state != 0) {
                            notifyListener(bean, ERR_CODE_GIFT_PLAY_FAILED)
                        } else {
                            notifyListener(bean, 0)
                        }
                    } else {
                        // 继续剩余的动画
                        startAnimation(bean, file, config, pendingCount)
                    }
                }
            })
    }

    private fun notifyListener(bean: GiftShowItemBean, errorCode: Int) {
        runOnUiThread {
            animListener?.onAnimError(bean, errorCode)
        }
    }

    /**
     * 根据请求的数据，得到存储动画帧的目录
     */
    private fun getFrameDir(bean: GiftShowItemBean): String {
        val downloadUtil = DownloadUtil.getInstance()
        // The directory depends only on the gift's zipUrl and the fixed "frameSrc" argument.
        return downloadUtil.fetchPath(bean.zipUrl, "frameSrc")
    }

    private fun removeAnimView() {
        val view = animView
        if (view != null) {
            rootView.removeView(view)
            // Clearing animView lets the next show call start a new gift.
            animView = null
        }
    }

}
