/*
 * Holds, in one process-wide instance, whether the audience view is visible and the window-space
 * rectangles of the first and second video regions. getInstance creates the instance lazily under
 * a lock; updateRect converts a region of the video frame into window coordinates and stores it
 * into one of the two rectangles.
 */
package com.torrovex.cmvideo.chat.vcall;

import android.graphics.Rect;

public class VCallAudienceView {

    public boolean visible;
    public Rect firstRect;
    public Rect secondRect;

    private static VCallAudienceView instance;

    private static final Object lock = new Object();
    public static VCallAudienceView getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new VCallAudienceView();
            }
            return instance;
        }
    }

    // Maps a region of the video frame into window coordinates; index 0 sets the first rect, others the second.
    public final void updateRect(int index, int top, int left, int width, int height, int videoWidth, int videoHeight, int winWidth, int winHeight) {
        // Any non-positive size skips the update and leaves the stored rect as it was, which also
        // avoids dividing by a zero videoWidth.
        if (videoWidth > 0 && videoHeight > 0 && winWidth > 0 && winHeight > 0) {
            Rect result = new Rect();

            float realScale;
            boolean xIsFill = false;
            float videoRatio = videoHeight * 1f / videoWidth;
            int xScaleWidth = Math.round(winWidth * videoRatio);
            int yScaleHeight = Math.round(winHeight / videoRatio);
            // The 1.01 tolerance treats near-equal aspect ratios as matching, and that case falls
            // to the width-fill branch below.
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

            // Scales at or below 1.01 skip the centering shift, so only enlarged video has its
            // crop offset removed.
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

            if (index == 0) {
                firstRect = result;
            } else {
                secondRect = result;
            }
        }
    }



}
