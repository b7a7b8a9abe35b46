/*
 * Holds the layout of the mixed video picture in mix coordinates and converts it to screen pixels.
 * The base values describe a 368 by 640 mix. setMixSize overwrites the public static copies,
 * scaling each by the new width over 368. The preview, pip, view and image getters then read those
 * shared values, multiplying by the DimenUtils.a or DimenUtils.b value and dividing by mixWidth or
 * mixHeight. Until setMixSize runs, the base values apply. PkDimensUtils reads mixWidth and
 * pipHeight directly.
 */
package com.cmcm.vcall.dimensutils;

import android.content.Context;

import com.cm.common.common.DimenUtils;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;

public class VcallDimensUtils {

    public static int baseWidth = 368;
    public static int baseHeight = 640;
    private static int baseImageX = 0;
    private static int baseImageY = 0;
    private static int baseLabelWidth = 120;
    private static int baseLabelHeight = 160;
    private static int baseSmallWidth = 244;
    private static int baseSmallHeight = 400;
    private static int basePipWidth = 236;
    private static int basePipHeight = 130;

    public static int mixWidth = baseWidth;
    public static int mixHeight = baseHeight;
    public static int bigImageX = baseImageX;
    public static int bigImageY = baseImageY;
    public static int labelWidth = baseLabelWidth;
    public static int labelHeight = baseLabelHeight;
    public static int smallWidth = baseSmallWidth;      // left of the remote label in the mix
    public static int smallHeight = baseSmallHeight;    // top of the remote label in the mix
    public static int pipWidth = basePipWidth;          // top of the second remote label
    public static int pipHeight = basePipHeight;

    public static int getPreviewWidth(Context context) {
        // Integer math truncates at each step. With DimenUtils.b at 1920 and the defaults: 1920 *
        // 160 / 640 = 480, / 4 = 120, * 3 = 360. That is a 3:4 box against the 480 from
        // getPreviewHeight.
        return (DimenUtils.b(context) * labelHeight / mixHeight / 4 * 3);
    }

    public static int getPreviewHeight(Context context) {
        return DimenUtils.b(context) * labelHeight / mixHeight;
    }

    public static int getScreenPreviewHeight(Context context) {
        return DimenUtils.b(context) * labelHeight / mixHeight;
    }

    /**
     * getPipHeight returns the same value for the same arguments, so the box is square. The
     * broadcaster uses pipWidth and others use smallHeight.
     */
    public static int getPipWidth(boolean isBroadCaster, Context context) {
        if (isBroadCaster){
            return DimenUtils.b(context) * pipWidth / mixHeight;
        }else {
            return DimenUtils.b(context) * smallHeight / mixHeight;
        }
    }

    public static int getPipHeight(boolean isBroadCaster, Context context) {
        if (isBroadCaster){
            return DimenUtils.b(context) * pipWidth / mixHeight;
        }else {
            return DimenUtils.b(context) * smallHeight / mixHeight;
        }
    }

    /** Screen top of the first remote label, or of the second one when isSecond is set. */
    public static int getPreviewTop(boolean isSecond, Context context) {
        return DimenUtils.b(context) * (isSecond ? pipWidth : smallHeight) / mixHeight;
    }

    public static int getSmallViewLeft(Context context) {
        return DimenUtils.a(context) * smallWidth / mixWidth;
    }

    public static int getSmallViewWidth(Context context) {
        return DimenUtils.a(context) * labelWidth / mixWidth;
    }

    /** The broadcaster sees the full screen; others see the mix scaled to the screen width. */
    public static int getVideoHeight(boolean isBroadCaster, Context context) {
        if (isBroadCaster) {
            return DimenUtils.b(context);
        }
        // Example with DimenUtils.a at 1080 and the defaults: 1080 * 640 / 368 = 1878.
        return DimenUtils.a(context) * mixHeight / mixWidth;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform dimension is not found, and the height is then
        // reported as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getBigImageWidth(Context context) {
        // Width and height both use smallWidth, so the two methods return the same value.
        return ((DimenUtils.a(context) * smallWidth / mixWidth));
    }
    public static int getBigImageHeight(Context context) {
        return ((DimenUtils.a(context) * smallWidth / mixWidth));
    }

    public static void setMixSize(int width, int height) {
        mixWidth = width;
        mixHeight = height;
        // Only mixHeight takes the height argument; every other value scales by width / 368 and
        // truncates. Example setMixSize(736, 1280): scale 2, labelWidth 240, labelHeight 320,
        // smallWidth 488, smallHeight 800, pipWidth 472, pipHeight 260.
        Float scale = width / ((float)baseWidth);
            bigImageX = (int) (baseImageX * scale);
            bigImageY = (int) (baseImageY * scale);
            labelWidth = (int) (baseLabelWidth * scale);
            labelHeight = (int) (baseLabelHeight * scale);
            smallWidth = (int) (baseSmallWidth * scale);
            smallHeight = (int) (baseSmallHeight * scale);
            pipWidth = (int) (basePipWidth * scale);
            pipHeight = (int) (basePipHeight * scale);
    }
    public static String describeMixSize() {

        StringBuilder sb = new StringBuilder();
        sb.append("mix ChangeMixSize : ");
        sb.append(VcallDimensUtils.class.getSimpleName());
        sb.append("{");
        sb.append(" BIG_IMAGE_W: ");
        sb.append(mixWidth);
        sb.append("  BIG_IMAGE_H: ");
        sb.append(" ");
        sb.append(mixHeight);
        sb.append("  BIG_IMAGE_X: ");
        sb.append(" ");
        sb.append(bigImageX);
        sb.append("  BIG_IMAGE_Y: ");
        sb.append(" ");
        sb.append(bigImageY);
        sb.append("}");
        return sb.toString();

    }
    public static CommonIMLive.MixturePictureParam buildMixturePictureParam() {
        // Uses the values current at call time, so it reflects a mix size change only after
        // setMixSize has run.
        CommonIMLive.MixturePictureParam param = new CommonIMLive.MixturePictureParam(mixWidth, mixHeight, smallWidth, smallHeight, labelWidth, labelHeight);
        return param;
    }
}
