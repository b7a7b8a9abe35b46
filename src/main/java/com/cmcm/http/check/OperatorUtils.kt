/*
 * Reads the SIM operator code and name as Pair(numeric, name). TelephonyManager is tried first. If
 * that throws, the values come from the gsm.operator.numeric and gsm.operator.alpha system
 * properties, read by running getprop. runShellCommand returns the whole stdout, and
 * firstOperatorField keeps only the first comma-separated entry.
 */
package com.cmcm.http.check

import android.content.Context
import android.telephony.TelephonyManager

import java.io.BufferedReader
import java.io.InputStreamReader

object OperatorUtils {

    /**
     * The fallback runs only when the telephony lookup throws. An exception from exec inside the
     * catch block is not caught here and reaches the caller.
     */
    fun getOperatorInfo(context: Context): Pair<String, String> {
        try {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return Pair(tm.simOperator, tm.simOperatorName)
        } catch (e: Exception) {
            val numeric = firstOperatorField(runShellCommand("getprop gsm.operator.numeric").trim())
            val alpha = firstOperatorField(runShellCommand("getprop gsm.operator.alpha").trim())
            // Message is built but never logged.
            StringBuilder("getOperatorInfoByShell ").append(numeric).append(' ').append(alpha)
            return Pair(numeric, alpha)
        }
    }


    /**
     * A multi-SIM value such as "46000,46001" becomes "46000". An empty input returns "", and
     * input with no comma is returned as is.
     */
    private fun firstOperatorField(raw: String): String {
        if (raw.isEmpty()) {
            return ""
        }
        if (raw.contains(",")) {
            return raw.split(",").firstOrNull() ?: ""
        } else {
            return raw
        }
    }

    private fun runShellCommand(shell: String): String {
        val process = Runtime.getRuntime().exec(shell)
        val reader = BufferedReader(InputStreamReader(process.inputStream))
        var line: String?
        val sb = StringBuilder()
        // Every line is collected with a trailing newline, and callers trim the result. The reader
        // and the process are released once reading ends.
        try {
            // readLine returns null at the end of the stream, which ends the loop. continue only
            // jumps to the while check.
            do {
                line = reader.readLine()
                if (line != null) {
                    sb.append(line).append('\n')
                    continue
                }
            } while (line != null)
        } finally {
            reader.close()
            process.destroy()
        }
        return sb.toString()
    }

}
