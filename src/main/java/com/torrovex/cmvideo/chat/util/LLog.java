/*
 * Declares an empty class with no members.
 */
package com.torrovex.cmvideo.chat.util;

public class LLog {
}
