/*
 * Reports a host replacement to HostCheckModule, with the two parts of operator info and
 * reportVersion as a string.
 */
package com.cm.http.check

import com.cmcm.http.check.OperatorUtils

class HostCheckReplaceReport {

    companion object {
        /**
         * Read from the module context on the first report and reused after that.
         */
        private val operator: Pair<String, String> by lazy {
            OperatorUtils.getOperatorInfo(HostCheckModule.getContext())
        }

        var reportVersion = 1

        fun reportReplace(origin:String,fromHost:String,toHost:String){
            HostCheckModule.reportReplace(
                origin,fromHost,toHost,
                operator.first,operator.second,
                reportVersion.toString()
            )
        }
    }
}
