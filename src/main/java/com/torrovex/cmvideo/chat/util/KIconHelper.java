/*
 * Holds only an empty Callback interface with no members.
 */
package com.torrovex.cmvideo.chat.util;

public class KIconHelper {

    public interface Callback {
    }
}
