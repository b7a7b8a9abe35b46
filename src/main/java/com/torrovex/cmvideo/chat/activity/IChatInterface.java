/*
 * Declares an interface with no members, so implementing it adds nothing.
 */
package com.torrovex.cmvideo.chat.activity;

public interface IChatInterface {
}
