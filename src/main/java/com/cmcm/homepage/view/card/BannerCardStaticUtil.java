/*
 * Declares an empty public class with no fields or methods.
 */
package com.cmcm.homepage.view.card;

public class BannerCardStaticUtil {
}
