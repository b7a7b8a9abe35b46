package com.cmcm.util;

/***
 * 拖动控制工具类
 */
public class DragViewUtil {
}
