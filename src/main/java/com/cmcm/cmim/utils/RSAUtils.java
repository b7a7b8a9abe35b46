/*
 * Holds a single private static algorithm name, "RSA", and declares no methods.
 */
package com.cmcm.cmim.utils;

public final class RSAUtils {
    private static String ALGORITHM = "RSA";
}
