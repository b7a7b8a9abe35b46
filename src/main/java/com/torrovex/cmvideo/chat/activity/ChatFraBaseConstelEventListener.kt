/*
 * Routes constellation event callbacks into the chat fragment. Each callback is first reported
 * through AppActivityReport. A result is then passed to onAdShow and an event click to onAdClick,
 * both with code 6 and a null last argument; the report's fourth argument is 1 for a result and 2
 * for a click. An anchor click is reported with code 7 and opens its url through the live
 * interface.
 */
package com.torrovex.cmvideo.chat.activity

import android.app.Activity
import com.cmcm.game.constellation.ConstelEventInfoMessage
import com.cmcm.game.constellation.ConstelEventManager
import com.cmcm.livesdk.CalvaTraClient
import com.cmcm.report.AppActivityReport

class ChatFraBaseConstelEventListener(private val base: ChatFraBase) : ConstelEventManager.OnOperationListener {
    override fun onResultReceived(result: ConstelEventInfoMessage.Result) {
        val actId = result.activityId
        val actName = result.h5Url
        AppActivityReport.reportAdAct(actId, actName, 6, 1, "", "")
        base.onAdShow(6, actId, actName, null)
    }

    override fun onEventClick(actId: String?, actName: String?) {
        AppActivityReport.reportAdAct(actId, actName, 6, 2, "", "")
        base.onAdClick(6, actId, actName, null)
    }

    override fun onAnchorClick(actId: String?, actName: String?, url: String?) {
        // The report and the url are both skipped once the fragment is no longer alive.
        if (!base.isFragmentAlive()) {
            return
        }
        AppActivityReport.reportAdAct(actId, actName, 7, 2, "", "")
        val activity: Activity? = base.activity
        // The url is opened only when a host activity exists and is not finishing; otherwise only
        // the report is made.
        if (activity != null && !activity.isFinishing) {
            CalvaTraClient.getInstance().liveInterface.openUrl(activity, url, 0, true)
        }
    }
}
