package com.cmcm.user.guardin.message

import com.cmcm.GlobalEnv
import com.cmcm.kotlin.message.ResultListener
import com.cmcm.kotlin.message.SimpleMessage
import com.cmcm.live.utils.ServerAddressUtils

/**
 * The guard requests: the guard lists of a host and of the user, purchase, auto renewal and
 * stealth. Each result arrives on the main thread through its listener.
 */
object GuardRequest {

    private fun url(path: String): String = ServerAddressUtils.getApiBaseUrl() + "/guard/" + path

    @JvmStatic
    fun getCountryCode(): String = GlobalEnv.getIsoCountryCode()

    /**
     * The guards of a host, top guard first.
     */
    @JvmStatic
    fun requestGuards(uid: String, page: Int, pageSize: Int, listener: ResultListener<in GuardInfos>?) {
        SimpleMessage.send(url("guardlist"), GuardInfos.Companion::parse, listener,
                "hostid" to uid, "page" to page.toString(), "pagesize" to pageSize.toString())
    }

    /**
     * The guards of a host in a live room, with the counts per level.
     */
    @JvmStatic
    fun requestGuardInfos(uid: String, anchorId: String?, liveId: String, page: Int, pageSize: Int,
                          listener: ResultListener<in GuardInfos>?) {
        SimpleMessage.send(url("guardlist"), GuardInfos.Companion::parse, listener,
                *listOfNotNull("uid" to uid, anchorId?.let { "hostid" to it }, "videoid" to liveId,
                "page" to page.toString(), "pagesize" to pageSize.toString()).toTypedArray())
    }

    /**
     * The guards of the host of a live room.
     */
    @JvmStatic
    fun loadGuardInfo(liveId: String, page: Int, pageSize: Int, listener: ResultListener<in GuardInfos>?) {
        SimpleMessage.send(url("guardlist"), GuardInfos.Companion::parse, listener,
                "videoid" to liveId, "page" to page.toString(), "pagesize" to pageSize.toString())
    }

    /**
     * The hosts that the user guards, 20 a page.
     */
    @JvmStatic
    fun requestGuardedList(page: Int, listener: ResultListener<in GuardInfos>?) {
        SimpleMessage.send(url("myguarded"), GuardInfos.Companion::parse, listener,
                "page" to page.toString(), "pagesize" to "20")
    }

    /**
     * The guards of the user uid (the user as a host).
     */
    @JvmStatic
    fun getMyGuardList(uid: String, page: Int, pageSize: Int, listener: ResultListener<in GuardInfos>?) {
        SimpleMessage.send(url("myguardian"), GuardInfos.Companion::parse, listener,
                "uid" to uid, "page" to page.toString(), "pagesize" to pageSize.toString())
    }

    /**
     * Buys the guard stage stageId of the host ownerId; autoRenew keeps it renewing.
     */
    @JvmStatic
    fun purchase(liveId: String, stageId: String, ownerId: String, autoRenew: Boolean,
                 listener: ResultListener<in PurchaseData>?) {
        SimpleMessage.send(url("buy"), PurchaseData.Companion::parse, listener,
                "videoid" to liveId, "stageid" to stageId, "hostid" to ownerId,
                "auto_renew" to (if (autoRenew) "1" else "0"))
    }

    @JvmStatic
    fun cancelAutoRenew(uid: String, listener: ResultListener<in UnRenewData>?) {
        SimpleMessage.send(url("cancelrenew"), UnRenewData.Companion::parse, listener, "hostid" to uid)
    }

    /**
     * Hides (stealth true) or shows the user among the guards of the host uid; the result is the
     * stealth state the server keeps.
     */
    @JvmStatic
    fun setStealth(uid: String, stealth: Boolean, listener: ResultListener<in Boolean>?) {
        SimpleMessage.send(url("stealth"), { it.optInt("stealth", if (stealth) 1 else 0) == 1 }, listener,
                "hostid" to uid, "stealth" to (if (stealth) "1" else "0"))
    }
}
