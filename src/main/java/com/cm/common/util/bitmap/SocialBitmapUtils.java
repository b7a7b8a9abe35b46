/*
 * Empty public class that declares no fields or methods of its own.
 */
package com.cm.common.util.bitmap;

public class SocialBitmapUtils {
}
