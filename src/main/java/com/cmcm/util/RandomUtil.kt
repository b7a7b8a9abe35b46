/*
 * Returns a random yes or no that is true with a chance of N per thousand.
 */
package com.cmcm.util

import java.util.Random

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object RandomUtil {

    private val random = Random()

    /**
     * 是否在千分之N以内
     */
    @JvmOverloads
    @JvmStatic
    fun isWithinPerMille(permillage: Int = 10): Boolean {
        // Out-of-range values skip the draw: 0 or less gives false and 1000 or more gives true.
        // Otherwise permillage 10 matches 10 of the 1000 possible values, which is one percent.
        return when {
            permillage <= 0 -> false
            permillage >= 1000 -> true
            else -> {
                val maxNum = 1000
                val number = random.nextInt(maxNum)
                number < permillage
            }
        }
    }

}
