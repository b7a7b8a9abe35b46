/*
 * Runnable that records one HTTP success or failure under the URL's scheme and host.
 */
package com.cm.http.check

import java.net.URL

/**
 * http成功/失败
 * 这里代理一层
 */
internal class HostOriginLogTask(private val url:URL,private val success:Boolean) : Runnable {
    override fun run() {
        try {
            val host = url.protocol + "://" + url.host
            HostCheckManager.markHttpResultInner(host, success)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
