/*
 * Declares an empty utility class that has no fields or methods.
 */
package com.cmcm.util;

public class ThreadUtils {
}
