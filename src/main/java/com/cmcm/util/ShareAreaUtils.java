/*
 * Declares an empty utility class with no fields or methods.
 */
package com.cmcm.util;

public class ShareAreaUtils {
}
