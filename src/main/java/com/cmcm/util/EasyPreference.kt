/*
 * Keeps a few app-wide values as properties of one object: timestamps, a batch check failure flag
 * and two retry timeouts. Each property is delegated through bind with a default value and a key
 * string equal to its name.
 */
package com.cmcm.util

import com.cmcm.kotlin.tools.BasePreference

object EasyPreference: BasePreference("app_simple_share_preference") {

    var lastHostCheckTime: Long by bind(0L, "lastHostCheckTime")
    var lastLogUploadTime: Long by bind(0L, "lastLogUploadTime")
    var lastBatchReportTime: Long by bind(0L, "lastBatchReportTime")
    var lastBatchCheckTime: Long by bind(0L, "lastBatchCheckTime")
    var hasBatchCheckFail: Boolean by bind(false, "hasBatchCheckFail")

    var singleRetryTimeout: Long by bind(5000L, "singleRetryTimeout")
    var allRetryTimeout: Long by bind(15000L, "allRetryTimeout")
}
