/*
 * Declares a class with no members of its own.
 */
package com.cmcm.cmlive.activity;

public class RechargeSourceUtil {
}
