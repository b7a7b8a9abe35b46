/*
 * Wraps a Kotlin lambda as a Runnable that simply invokes it.
 */
package com.cmcm.http.check

internal class MainThreadRunnable(private val action: () -> Unit) :
    Runnable {
    override fun run() = action()
}
