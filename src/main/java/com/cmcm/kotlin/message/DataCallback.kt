/*
 * Turns a result code into onSuccess with the non-null value for code 1, otherwise onFailure.
 */
package com.cmcm.kotlin.message

interface DataCallback<T : Any> : ResultListener<T> {

    override fun onResult(code: Int, value: T?) {
        if (code == 1) {
            onSuccess(value!!)
        } else {
            onFailure()
        }
    }

    fun onSuccess(value: T)

    fun onFailure()
}
