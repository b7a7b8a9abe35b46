/*
 * Wraps one value, set inside the module, returned on each invocation.
 */
package com.cmcm.kotlin.tools

class BasePreferenceClosure protected constructor() : () -> Any? {

    internal var value: Any? = null

    override fun invoke(): Any? = value
}
