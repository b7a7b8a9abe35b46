package com.torrovex.cmvideo.chat.util;

/**
 * Static init() hook with an empty body; calling it has no effect.
 */
public class TrickyLog {

	public static void init() {
	}
}
