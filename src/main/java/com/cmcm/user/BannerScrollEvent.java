/*
 * Empty class with no fields or methods, usable only as a type.
 */
package com.cmcm.user;

public class BannerScrollEvent {
}
