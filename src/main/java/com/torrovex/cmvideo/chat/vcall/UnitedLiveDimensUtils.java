/*
 * Computes on-screen rectangles for video panes: three slots laid side by side below a top offset,
 * plus a mapping from video-frame coordinates to window coordinates. Slot sizes derive from the
 * screen width with a 368:640 aspect ratio, and the top offset is 130/368 of the screen width.
 */
package com.torrovex.cmvideo.chat.vcall;

import android.graphics.Rect;

import com.cmcm.live.utils.DimenUtils;

public class UnitedLiveDimensUtils {
    /**
     * total + 1 is the divisor, so total must not be -1; with a 1080 px screen and total 2, top is
     * 381, width 360 and height 626, giving Rect(0, 381, 360, 1007).
     */
    public static Rect getFirstRect(int total) {
        int top = 130 * DimenUtils.getScreenWidth() / 368;
        int width = DimenUtils.getScreenWidth() / (total + 1);
        int height = width * 640 / 368;

        Rect rect = new Rect(0, top, width, top + height);
        new StringBuilder("getFirstRect : ").append(rect);
        return rect;
    }

    public static Rect getSecondRect(int total) {
        int top = 130 * DimenUtils.getScreenWidth() / 368;
        int width = DimenUtils.getScreenWidth() / (total + 1);
        int height = width * 640 / 368;
        int left = width;

        Rect rect = new Rect(left, top, left + width, top + height);
        new StringBuilder("getSecondRect : ").append(rect);
        return rect;
    }

    /**
     * Always divides the screen into thirds, whatever count the other two slots use.
     */
    public static Rect getThirdRect() {
        int top = 130 * DimenUtils.getScreenWidth() / 368;
        int width = DimenUtils.getScreenWidth() / 3;
        int height = width * 640 / 368;
        int left = width * 2;

        Rect rect = new Rect(left, top, left + width, top + height);
        return rect;
    }

    // Maps a region of the video frame into window coordinates, allowing for the crop of a scaled video.
    public static Rect calcRect(int top, int left, int width, int height, int videoWidth, int videoHeight, int winWidth, int winHeight) {
        Rect result = new Rect();

        float realScale;
        boolean xIsFill = false;
        float videoRatio = videoHeight * 1f / videoWidth;
        int xScaleWidth = Math.round(winWidth * videoRatio);
        int yScaleHeight = Math.round(winHeight / videoRatio);
        // Example: a 368x640 video in a 1080x1920 window gives xScaleWidth 1878, not above 1939,
        // then yScaleHeight 1104, above 1090, so realScale is 1920/640 = 3.0 and the video fills
        // the height.
        if (xScaleWidth > (int) (winHeight * 1.01)) {
            xIsFill = true;
            realScale = winWidth * 1f / videoWidth;
        } else if (yScaleHeight > (int) (winWidth * 1.01)) {
            realScale = winHeight * 1f / videoHeight;
        } else {
            xIsFill = true;
            realScale = winWidth * 1f / videoWidth;
        }

        result.top = Math.round(top * realScale);
        result.left = Math.round(left * realScale);
        result.bottom = Math.round((top + height) * realScale);
        result.right = Math.round((left + width) * realScale);

        // The crop offset applies only to enlarged video; in the example wGap is (1104 - 1080) / 2
        // = 12, moving left and right back by 12.
        if ((realScale > 1.01)) {
            if (xIsFill) {
                int hGap = (xScaleWidth - winHeight) / 2;
                result.top -= hGap;
                result.bottom -= hGap;
            } else {
                int wGap = (yScaleHeight - winWidth) / 2;
                result.left -= wGap;
                result.right -= wGap;
            }
        }
        return result;
    }

}
