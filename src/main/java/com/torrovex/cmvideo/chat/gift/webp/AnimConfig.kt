/*
 * Holds one gift's animation layout values; fullScreen is true only when the config's full_screen
 * value is 1.
 */
package com.torrovex.cmvideo.chat.gift.webp

/**
 * 表示一个礼物的动画配置
 * 配置文件的格式：
 * {"full_screen":0,"position":3,"leftPercent":39,"topPercent":80,"widthPercent":21}
 */
data class AnimConfig(
    val fullScreen: Boolean,
    val position: Int,
    val leftPercent: Int,
    val topPercent: Int,
    val widthPercent: Int
) {
    companion object
}
