/*
 * Empty class with no fields or methods.
 */
package com.torrovex.cmvideo.chat.view;

public class PraiseAnimationSet {

}
