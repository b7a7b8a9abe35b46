/*
 * Empty class with no fields or methods.
 */
package com.torrovex.cmvideo.chat.bulletin;

public class BulletinUnableInfo {
}
