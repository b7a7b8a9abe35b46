/*
 * Declares a class holding one private, fixed language string value.
 */
package com.zalvalin

class KtTest {

    private val language : String = "Kotlin"
    
}
