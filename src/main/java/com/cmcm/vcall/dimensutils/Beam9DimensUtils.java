/*
 * Places video cells in a three-column grid, either in fixed base units or scaled by the
 * DimenUtils.a value over 368. It also maps an interview region given in stream coordinates onto
 * the screen. computeInterviewRect parses the region and stream size from JSON and picks a screen
 * size. It then scales the stream to cover the screen and shifts the region by the part cropped
 * off one axis.
 */
package com.cmcm.vcall.dimensutils;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;

import com.cm.common.common.DimenUtils;
import com.cm.common.device.DeviceUtils;
import com.cmcm.cmlive.activity.VideoDataInfo;

import org.json.JSONException;
import org.json.JSONObject;

//9格视频布局
public class Beam9DimensUtils {


    public static int GRID_COLUMNS = 4;
    public static int DEFAULT_STREAM_INDEX = VideoDataInfo.defaultStreamIndex; //默认流索引

    public static Rect getGridRectWithScreen(int index, Context context) {
        // Cells are 122 units wide on a 123-unit pitch, below a 72-unit top band. Example: index 4
        // is row 1, column 1; with DimenUtils.a at 736 the scale is 2, giving Rect(246, 390, 492,
        // 636) after the extra 2 pixels on the right and bottom.
        int row = index / 3;  //center index=0,row = 0;
        int loc = index % 3;  //center index=0,loc = 0;
        Float scale =  DimenUtils.a(context) / (float) 368;

        int top = (int) ((row * 123 + 72)*scale);
        int height = (int) (122 * scale);
        int left = (int) (loc * 123 * scale);
        int width = (int) (122 * scale);
        Rect rect = new Rect(left, top, left + width + 2, top + height + 2);
        return rect;
    }
    public static Rect getGridRect(int index) {
        int row = index / 3;  //center index=0,row = 0;
        int loc = index % 3;  //center index=0,loc = 0;

        // Unscaled, without the 2-pixel overlap: index 4 gives Rect(123, 195, 245, 317).
        int top = row * 123 + 72;
        int height = 122;
        int left = loc * 123;
        int width = 122;
        Rect rect = new Rect(left, top, left + width, top + height);
        return rect;
    }

    public static Rect computeInterviewRect(String interviewInfo, int screenWidth, int screenHeight, Context context) {
        int interviewWidth = 0;
        int interviewHeight = 0;
        int interviewX = 0;
        int interviewY = 0;
        // These start at 1 so the ratio below cannot divide by zero when parsing fails. If parsing
        // succeeds but a stream size is missing or 0, it is set back to 1 after parsing.
        int videoWidth = 1;
        int videoHeight = 1;
        try {
            JSONObject jsonObject = new JSONObject(interviewInfo);
            // optDouble yields NaN for a missing key, and casting NaN to int gives 0, so missing
            // region fields become 0.
            interviewWidth = (int) jsonObject.optDouble("interviewwidth");
            interviewHeight = (int) jsonObject.optDouble("interviewheight");
            interviewX = (int) jsonObject.optDouble("interviewx");
            interviewY = (int) jsonObject.optDouble("interviewy");
            videoWidth = (int) jsonObject.optDouble("streamwidth");
            videoHeight = (int) jsonObject.optDouble("streamheight");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (videoWidth == 0) {
            videoWidth = 1;
        }
        if (videoHeight == 0) {
            videoHeight = 1;
        }

        // A zero width or height falls back to device metrics, minus the DimenUtils.c value when a
        // navigation bar is present. One device model takes both values from DimenUtils.d and
        // DimenUtils.e instead.
        if (screenHeight == 0 || screenWidth == 0) {
            screenHeight = DimenUtils.b(context);
            boolean hasNavKey = DeviceUtils.hasNavigationBar();
            if (hasNavKey) {
                screenHeight -= DimenUtils.c(context);
            }
            screenWidth = DimenUtils.a(context);
            if ("SM-G9500".equalsIgnoreCase(Build.MODEL)){
                screenHeight = DimenUtils.e(context);
                screenWidth = DimenUtils.d(context);
            }
        }
        Rect rect = new Rect();
        int fitWidth = 0;
        float scaleRatio = 0.0f;
        // scaledWidth is the stream height after fitting the screen width, and scaledHeight is the
        // stream width after fitting the screen height. Height-fit is chosen when width-fit is no
        // taller than the screen (1% slack) and height-fit overflows the width. For example,
        // 720x1280 on 1080x2160 scales by 1.6875.
        float videoRatio = (float) videoHeight / videoWidth;
        int scaledWidth = Math.round(screenWidth * videoRatio);
        int scaledHeight = Math.round(screenHeight / videoRatio);
        if (scaledWidth <= (int) (1.01 * screenHeight) && scaledHeight > (int) (1.01 * screenWidth)) {
            scaleRatio = (float) screenHeight / videoHeight;
        } else {
            scaleRatio = (float) screenWidth / videoWidth;
            fitWidth = 1;
        }
        rect.top = Math.round(interviewY * scaleRatio);
        rect.left = Math.round(interviewX * scaleRatio);
        rect.bottom = Math.round((interviewY + interviewHeight) * scaleRatio);
        rect.right = Math.round((interviewX + interviewWidth) * scaleRatio);
        // The crop shift applies only when upscaling by more than 1%. In the example above the
        // sides overflow by (1215 - 1080) / 2 = 67, so left and right both move 67 pixels left.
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
