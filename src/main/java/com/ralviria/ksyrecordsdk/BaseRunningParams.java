/*
 * Default settings for flying objects: caps on count and size, a float offset and a bounds
 * rectangle.
 */
package com.ralviria.ksyrecordsdk;

import android.graphics.Rect;

public abstract class BaseRunningParams {

    //飞行物出现的最大数量
    int maxCount = 10;
    //飞行物的最大宽度
    float maxWidth = 2000;
    //飞行物的最大高度
    float maxHeight = 2000;

    //图片旋转度
    float offset = 0f;

    Rect bounds = new Rect();
}
