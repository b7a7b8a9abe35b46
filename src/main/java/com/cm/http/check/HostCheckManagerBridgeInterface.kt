/*
 * Connects HostCheckBridge.Interface to HostCheckManager, forwarding host replacement and HTTP
 * result marking.
 */
package com.cm.http.check

import com.alterel.sdk.cmloginsdkjar.HostCheckBridge
import java.net.URL

internal object HostCheckManagerBridgeInterface : HostCheckBridge.Interface{
    override fun replaceHost(url: String?): String? = HostCheckManager.replaceHost(url)

    override fun markHttpResult(url: URL?, result: Boolean) {
        // A null URL is ignored, so no result is recorded.
        url?.let { HostCheckManager.checkUrl(it,result)  }
    }
}
