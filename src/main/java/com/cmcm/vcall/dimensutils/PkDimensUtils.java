/*
 * Computes the two side-by-side 3:4 cells of a PK layout, either in screen pixels from the
 * DimenUtils.a value or in mix coordinates from VcallDimensUtils. It also provides the
 * cover-scaling that maps a stream region onto the screen. getPkRectPX reads VcallDimensUtils'
 * static mix values, so it reflects the last setMixSize call.
 */
package com.cmcm.vcall.dimensutils;

import android.content.Context;
import android.graphics.Rect;

import com.cm.common.common.DimenUtils;

public class PkDimensUtils {

    public static Rect getPkRectWithScreen(int index, Context c) {
        int top, bottom;
        // Index 0 is the left half and any other index the right half. Example with DimenUtils.a
        // at 1080: height is 540 * 4 / 3 = 720 and top is 1080 * 130 / 368 = 381 minus 2 = 379, so
        // index 0 gives Rect(0, 379, 540, 1099).
        int height = (DimenUtils.a(c) / 2) * 4 / 3;
        int left, right;
        if (index == 0){
            left = 0;
            right = DimenUtils.a(c) / 2;
            top = DimenUtils.a(c) * 130 / 368;
        }else {
            left = DimenUtils.a(c) / 2;
            right = DimenUtils.a(c);
            top = DimenUtils.a(c) * 130 / 368;
        }
        top = top - 2;
        bottom = top + height;
        Rect rect = new Rect(left, top, right, bottom);
        return rect;
    }
    public static Rect getPkRectPX(int index) {
        int top, bottom;
        // With the default mix width of 368: height is 245 and top is 130 - 2 = 128, so index 0
        // gives Rect(0, 128, 184, 373).
        int height = (VcallDimensUtils.mixWidth / 2) * 4 / 3;
        int left, right;
        if (index == 0){
            left = 0;
            right = VcallDimensUtils.mixWidth / 2;
            top = VcallDimensUtils.pipHeight;
        }else {
            left = VcallDimensUtils.mixWidth / 2;
            right = VcallDimensUtils.mixWidth;
            top = VcallDimensUtils.pipHeight;
        }
        top = top - 2;
        bottom = top + height;
        Rect rect = new Rect(left, top, right, bottom);
        StringBuilder stringBuilder = new StringBuilder("getIndexRectPX: ");
        stringBuilder.append(rect);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Same cover-scaling and crop shift as Beam9DimensUtils.computeInterviewRect, but it takes the
     * region as ints, with no JSON parsing, zero-size guard or screen-size fallback.
     */
    public static Rect computeScaledRect(int top, int left, int width, int height, int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
        Rect rect = new Rect();
        int fitWidth = 0;
        float scaleRatio = 0.0f;
        float videoRatio = (float) videoHeight / videoWidth;
        int scaledWidth = Math.round(screenWidth * videoRatio);
        int scaledHeight = Math.round(screenHeight / videoRatio);
        if (scaledWidth <= (int) (1.01 * screenHeight) && scaledHeight > (int) (1.01 * screenWidth)){
            scaleRatio = (float) screenHeight / videoHeight;
        } else{
            scaleRatio = (float) screenWidth / videoWidth;
            fitWidth = 1;
        }
        rect.top = Math.round(top * scaleRatio);
        rect.left = Math.round(left * scaleRatio);
        rect.bottom = Math.round((top + height) * scaleRatio);
        rect.right = Math.round((left + width) * scaleRatio);
        if (scaleRatio > 1.01) {
            if (fitWidth != 0) {//适应宽度对称裁掉上下
                int oversize = (scaledWidth - screenHeight) / 2;
                rect.top -= oversize;
                rect.bottom -= oversize;
            } else {//适应高度对称裁掉左右
                int oversize = (scaledHeight - screenWidth) / 2;
                rect.left -= oversize;
                rect.right -= oversize;
            }
        }
        return rect;
    }
}
