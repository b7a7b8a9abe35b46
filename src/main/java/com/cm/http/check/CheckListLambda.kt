/*
 * Function object that checks hosts by handing all four arguments to
 * HostCheckManager.checkHostAndReplace, with HostCheckUtils.checkHost as the per-host check and
 * the manager's log.
 */
package com.cm.http.check

/**
 * 对检查列表逐项检查host
 */
internal object CheckListLambda :
    (String, String, Boolean, List<String>) -> Any? {
    override fun invoke(
        origin: String,
        now: String,
        isHttps: Boolean,
        checks: List<String>
    ): Any? {
        return HostCheckManager.checkHostAndReplace(origin,now,isHttps,checks,
            HostCheckUtils::checkHost,
            HostCheckManager::log)
    }
}
