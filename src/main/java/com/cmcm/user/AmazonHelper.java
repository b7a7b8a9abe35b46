/*
 * Declares an empty public class with no fields or methods.
 */
package com.cmcm.user;

public class AmazonHelper {
}
