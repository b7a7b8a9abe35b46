/*
 * Sends activity and ad events to the kewl_lm_activity_app tracer. Each public entry point fixes
 * the ad_pos code for its source (1, 2, 4, 5, 6, 7, 8, 9 or 10) and maps its arguments into the
 * shared parameter list. The call then goes through sendReport and sendReportExtended down to
 * sendReportWithCmsId, which builds and sends the event. Fields a caller does not supply get
 * defaultValue, or an empty string for text.
 */
package com.cmcm.report

import com.cm.kinfoc.base.DualTracerImpl
import com.cmcm.user.account.AccountManager
import com.torrovex.tasksystem.banner.BannerItemData

object AppActivityReport {
    //content_type
    private val typeCodeOne = 1
    private val typeCodeTwo = 2
    private val typeCodeFive = 5

    /**
     * Placeholder for numeric fields with no value; it is public and mutable, so changing it
     * changes what every later report sends for absent fields.
     */
    @JvmField
    var defaultValue = 1024

    private fun sendReport(url: String?, name: String?, adPos: Int,
                           adType: Int, act: Int, id: String?,
                           img: String?, landingPageType: Int) {
        sendReportExtended(url, name, adPos, adType, act,
                id, img, landingPageType, defaultValue, "", defaultValue)
    }

    private fun sendReportExtended(url: String?, name: String?, adPos: Int,
                                   adType: Int, act: Int, id: String?,
                                   img: String?, landingPageType: Int,
                                   contentType: Int, mid: String?,
                                   meAct: Int) {
        sendReportWithCmsId(url, name, adPos, adType, act,
                id, img, landingPageType, contentType, mid, meAct, "")
    }

    private fun sendReportWithCmsId(url: String?, name: String?, adPos: Int,
                                   adType: Int, act: Int, id: String?,
                                   img: String?, landingPageType: Int,
                                   contentType: Int, mid: String?,
                                   meAct: Int, cmsId: String?) {

        // Null strings become empty, and a landingPageType of -1 is sent as defaultValue, 1024.
        val report = DualTracerImpl.create("kewl_lm_activity_app")
                .put("url", if ((url != null)) url else "")
                .put("name", if ((name != null)) name else "")
                .put("ad_pos", adPos)
                .put("ad_type", adType)
                .put("act", act)
                .put("ad_id", if ((id != null)) id else "")
                .put("ad_img", if ((img != null)) img else "")
                .put("landingpage_type", if (landingPageType == -1) defaultValue else landingPageType)
                .put("content_type", contentType)
                .put("mid", if (mid != null) mid else "")
                .put("me_act", meAct)

        // userid2 falls back to an empty string when there is no account manager instance or user
        // id; cmsid is passed through unchanged.
        val userid = AccountManager.getInstance()?.userId
        report.put("userid2", userid ?: "")
                .put("cmsid", cmsId)
                .report()
    }

    @JvmStatic
    fun reportAdPosition(url: String?, name: String?, adPos: Int, adId: String?, adImg: String?, landingPageType: Int) {
        // The caller's adPos is sent in the act field, while ad_pos itself is fixed at 1.
        sendReport(url, name, 1, 1, adPos, adId, adImg, landingPageType)
    }

    @JvmStatic
    fun reportAdAct(url: String?, name: String?, adType: Int, act: Int, adId: String?, adImg: String?) {
        sendReport(url, name, 2, adType, act, adId, adImg, defaultValue)
    }

    @JvmStatic
    fun reportLandingPage(url: String?, name: String?, adId: String?, adImg: String?, contentType: Int, mid: String?, meAct: Int) {
        sendReportExtended(url, name, 4, defaultValue, defaultValue, adId, adImg, defaultValue, contentType, mid, meAct)
    }


    @JvmStatic
    fun reportBanner(data: BannerItemData?, act: Int) {
        if (data == null) {
            return
        }
        val url = data.url
        val name = data.title
        var adType: Int = defaultValue
        // Maps bannertype to the reported ad_type, e.g. bannertype 10 gives 104; types not listed,
        // such as 2, keep defaultValue 1024.
        when (data.bannertype) {
            1 -> adType = 10
            3 -> adType = 5
            4 -> adType = 6
            5 -> adType = 4
            6 -> adType = 2
            7 -> adType = 3
            8 -> adType = 1
            9 -> adType = 7
            10 -> adType = 104
            11 -> adType = 8
        }
        // A getPage() result of -1 becomes defaultValue in sendReportWithCmsId.
        sendReport(url, name, 5, adType, act, data.id, data.img, data.getPage())
    }

    @JvmStatic
    fun reportAdContent(url: String?, name: String?, adType: Int, act: Int, adId: String?, adImg: String?, landingPageType: Int) {
        sendReport(url, name, 6, adType, act, adId, adImg, landingPageType)
    }

    @JvmStatic
    fun reportAdSimple(url: String?, name: String?, act: Int, adId: String?, adImg: String?) {
        // The caller's act is sent as ad_type, and the act field is fixed at 2.
        sendReport(url, name, 7, act, 2, adId, adImg, defaultValue)
    }

    @JvmStatic
    fun reportAdMessage(url: String?, name: String?,
                        adId: String?, adImg: String?, contentType: Int,
                        mid: String?, meAct: Int, cmsId: String?) {
        // Content types 1 and 2 pass through, 5 is sent as 3, and any other value, e.g. 4, is sent
        // as defaultValue.
        var type = contentType
        if (contentType == typeCodeOne) {
            type = 1
        } else if (contentType == typeCodeTwo) {
            type = 2
        } else if (contentType == typeCodeFive) {
            type = 3
        } else {
            type = defaultValue
        }
        sendReportWithCmsId(url, name, 8, defaultValue, defaultValue,
                adId, adImg, defaultValue, type, mid, meAct, cmsId)
    }

    @JvmStatic
    fun reportMessage(count: Int, uid: String, msgContent: String, avatar: String, contentType: Int, meAct: Int) {
        // A zero or negative count sends nothing.
        if (count <= 0) {
            return
        }
        // The uid, message text and avatar go into the url, name and ad_img fields, with empty
        // ad_id and mid.
        sendReportExtended(uid, msgContent, 9, defaultValue, defaultValue,
                "", avatar, defaultValue, contentType, "", meAct)
    }

    @JvmStatic
    fun reportAdActivity(url: String?, name: String?, act: Int) {
        // Only url, name and act carry caller data; ids and images are empty, and the other
        // numeric fields use defaultValue.
        sendReport(url, name, 10, defaultValue, act, "", "", defaultValue)
    }
}
