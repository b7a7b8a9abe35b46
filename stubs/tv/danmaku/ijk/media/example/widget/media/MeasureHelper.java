// Stand-in for the ijkplayer sample widgets (tv.danmaku.ijk.media.example.widget.media): sizes a render view to the video: its size, sample aspect ratio, rotation and aspect mode.
package tv.danmaku.ijk.media.example.widget.media;

import android.view.View;

final class MeasureHelper {

    int videoWidth;
    int videoHeight;
    int sarNum = 1;
    int sarDen = 1;
    int rotation;
    int aspectRatio = IRenderView.AR_ASPECT_FIT_PARENT;
    boolean land = true;
    int measuredWidth;
    int measuredHeight;

    void measure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            int vw = videoWidth;
            int vh = videoHeight;
            if (rotation == 90 || rotation == 270) {
                vw = videoHeight;
                vh = videoWidth;
            }
            float videoRatio = (float) vw * sarNum / (sarDen == 0 ? 1 : sarDen) / vh;
            float viewRatio = (float) width / height;
            boolean fitWidth = aspectRatio == IRenderView.AR_ASPECT_FILL_PARENT ? videoRatio < viewRatio : videoRatio > viewRatio;
            if (fitWidth) {
                height = Math.round(width / videoRatio);
            } else {
                width = Math.round(height * videoRatio);
            }
        }
        measuredWidth = width;
        measuredHeight = height;
    }
}
