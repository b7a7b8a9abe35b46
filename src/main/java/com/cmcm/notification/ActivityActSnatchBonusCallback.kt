/*
 * Turns the asynchronous result of a bonus snatch into a ChestManager.SnatchResult and shows it in
 * a BonusReceiveTaskDialog on the activity. onResult starts from a failed result with grabType 0.
 * It fills the result from the JSON only when type is 1 and status is 200, and sets grabType 3 for
 * type 3000001. The dialog work is then posted to the activity's main handler, which reads and
 * writes activity.bonusDialog and makes a new dialog only when none is showing.
 */
package com.cmcm.notification

import com.cm.common.common.AsyncActionCallback
import com.torrovex.cmvideo.chat.ChestManager
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog

import org.json.JSONObject

class ActivityActSnatchBonusCallback(private val activity: ActivityAct, private val bonusId: String?, private val bean: ChestManager.ChestItemBean?) : AsyncActionCallback {
    override fun onResult(type: Int, `object`: Any?) {
        // Nothing is parsed or posted once the activity is finishing or destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            val result = ChestManager.SnatchResult()
            result.success = false
            result.grabType = 0
            if (type == 1) {
                try {
                    // A failure here, such as a null or non-JSON object, a missing status or a
                    // non-object data, is caught below and leaves the default failed result, which
                    // is still shown.
                    val jsonMsg = `object` as JSONObject?
                    val status = jsonMsg!!.getInt("status")
                    if (status == 200) {
                        val data = jsonMsg.get("data") as JSONObject
                        result.success = true
                        result.grabType = data.optInt("grabType")
                        result.gold = data.optInt("gold")
                        result.remainGold = data.optInt("remainGold")
                        val sponsorObj = data.optJSONObject("sponsor_info")
                        if (sponsorObj != null) {
                            result.sponsorUid = sponsorObj.optInt("uid")
                            result.sponsorFace = sponsorObj.optString("face")
                            result.sponsorNickname = sponsorObj.optString("nickname")
                            result.sponsorLink = sponsorObj.optString("link")
                        }
                        result.link = data.optString("link")
                        result.sourceType = 0
                        // The bonusId is carried only on success, which is the only path where
                        // grabType 2 can reach showWebPage.
                        result.bonusId = bonusId
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else if (type == 3000001) {
                result.grabType = 3
            }
            // Posting with a zero delay runs the dialog code on the handler's thread after the
            // current message, not inside this callback.
            activity.mainHandler.postDelayed(object : Runnable {
                override fun run() {
                    // If a dialog is still showing, this result is dropped rather than replacing
                    // it.
                    if (activity.bonusDialog == null || !activity.bonusDialog!!.isShowing) {
                        val dialog = BonusReceiveTaskDialog.createWithCallbacks(activity, null, null)
                        activity.bonusDialog = dialog
                        if (result.grabType == 2) {
                            dialog.showWebPage(result.link, result.bonusId)
                        } else {
                            dialog.showChestResult(result, bean, true, "")
                        }
                        dialog.show()
                    }
                }
            }, 0)
        }
    }
}
