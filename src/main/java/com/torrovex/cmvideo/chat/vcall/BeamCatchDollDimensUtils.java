/*
 * Declares an empty public class with no fields or methods.
 */
package com.torrovex.cmvideo.chat.vcall;

public class BeamCatchDollDimensUtils {
}
