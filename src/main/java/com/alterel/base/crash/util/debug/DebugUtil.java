/*
 * Declares an empty class with no fields or methods.
 */
package com.alterel.base.crash.util.debug;

public class DebugUtil {
}
