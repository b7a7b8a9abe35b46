/*
 * Declares an empty utility class with no fields or methods.
 */
package com.cm.kinfoc.base;

public class StringEncodeUtil {
}
