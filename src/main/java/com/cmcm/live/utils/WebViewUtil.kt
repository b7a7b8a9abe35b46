/*
 * Calls a named JavaScript function in a WebView with the given items as arguments, using loadUrl
 * below KitKat and evaluateJavascript otherwise, with the result ignored.
 */
package com.cmcm.live.utils

import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebView

class WebViewUtil {
    companion object {
        fun callJsMethod(view: WebView?, methodName: String, list: List<String>?) {
            val sb = StringBuilder("")
            if (list != null && list.isNotEmpty()) {
                for (obj in list) {
                    sb.append("$obj,")
                }
            }
            // Drops the trailing comma, so items 1 and 'a' give 1,'a'; items go in verbatim, so
            // string arguments need their own quotes.
            val data = if (sb.endsWith(",")) {
                sb.subSequence(0, sb.length - 1).toString()
            } else {
                sb.toString()
            }
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                view?.loadUrl("javascript:$methodName($data);")
            } else {
                view?.evaluateJavascript("javascript:$methodName($data);") {

                }
            }
        }
    }
}
