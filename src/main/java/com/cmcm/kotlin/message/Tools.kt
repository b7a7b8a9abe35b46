/*
 * Runs block only when the receiver is 1, BasicMessage's success code.
 */
package com.cmcm.kotlin.message

fun Int.runIfOne(block: () -> Unit) {
    if (this == 1) {
        block()
    }
}
