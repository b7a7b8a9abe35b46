/*
 * Holds a retry count, a timeout and the hosts to check.
 */
package com.cm.http.check

class HostData(
    val retryCount: Int,
    val timeout: Int,
    val hosts: List<HostInfo>
)
