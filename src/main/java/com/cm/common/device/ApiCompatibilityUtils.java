/*
 * Declares no members, and the private constructor keeps other classes from creating instances.
 */
package com.cm.common.device;

public class ApiCompatibilityUtils {
    private ApiCompatibilityUtils() {
    }
}
