/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.torrovex.money.util;

public class ExtractStall {
}
