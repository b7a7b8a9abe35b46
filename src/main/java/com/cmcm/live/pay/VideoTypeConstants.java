/*
 * Declares an empty class with no members.
 */
package com.cmcm.live.pay;

public class VideoTypeConstants {}
