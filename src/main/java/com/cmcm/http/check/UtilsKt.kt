/*
 * Renders a throwable's stack trace as a string, or an empty string if writing fails.
 */
package com.cmcm.http.check

import java.io.PrintWriter
import java.io.StringWriter

fun Throwable.getStackTraceString(): String {
    try {
        return StringWriter().apply { printStackTrace(PrintWriter(this)) }.toString()
    } catch (e: Exception) {
        return ""
    }
}
