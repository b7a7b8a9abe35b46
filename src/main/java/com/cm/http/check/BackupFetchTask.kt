/*
 * Runnable that fetches the check list from a second address and passes the result to the
 * callback, but only if HostCheckManager still has no host data.
 */
package com.cm.http.check

/**
 * 从备用地址拉取检查列表
 */
internal class BackupFetchTask(useTest : Boolean, private val callback: (HostData) -> Unit):Runnable {
    private val useTestUrl = false
    override fun run() {
        // Null host data means the first fetch got nothing, so this runs only as the fallback;
        // otherwise run does nothing.
        if (HostCheckManager.getHostData() == null) {//如果第一次没拉到这里第二次次拉取
            HostCheckManager.log("fetchCheckList: start backup url")
            HostCheckManager.fetchCheckListFromServer(
                if (useTestUrl) "https://config-test.example/dns/v1/index.json"
                else "https://config.example/dns/v1/index.json", false, callback
            )
        }
    }
}
