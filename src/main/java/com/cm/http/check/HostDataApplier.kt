/*
 * Callback that passes fetched HostData directly to HostCheckManager.checkHostData.
 */
package com.cm.http.check

/**
 * 拿到host数据后交给HostCheckManager处理
 */
internal object HostDataApplier:(HostData) -> Unit {
    override fun invoke(data:HostData){
        HostCheckManager.checkHostData(data)
    }
}
