/*
 * Gets a request's result code and a value, which may be null.
 */
package com.cmcm.kotlin.message

interface ResultListener<T> {

    fun onResult(code: Int, value: T?)
}
