/*
 * Declares a public class with no fields or methods.
 */
package com.cmcm.letter.Gallery.utils;

public class ImageLoaderHelper {
}
