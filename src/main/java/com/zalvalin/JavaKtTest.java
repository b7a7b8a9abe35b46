/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalvalin;

public class JavaKtTest {
}
