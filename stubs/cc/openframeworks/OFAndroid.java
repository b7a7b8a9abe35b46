// Stand-in for openFrameworks for Android (cc.openframeworks): the native app's host; with no native app here it keeps its state and draws nothing.
package cc.openframeworks;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class OFAndroid {

    private static String sAppDataDir;

    private final View surface;
    private boolean touchEnabled = true;
    private boolean paused;
    private boolean destroyed;

    public OFAndroid(Activity activity, ViewGroup parent, String appName, int frameRate, int width, int height) {
        surface = new View(activity);
        if (parent != null) {
            parent.addView(surface, new ViewGroup.LayoutParams(width, height));
        }
    }

    public static void setAppDataDir(String dir) {
        sAppDataDir = dir;
    }

    public void enableTouchEvents() {
        touchEnabled = true;
        surface.setClickable(true);
    }

    public void disableTouchEvents() {
        touchEnabled = false;
        surface.setClickable(false);
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (!destroyed) {
            paused = false;
        }
    }

    public void destroy() {
        destroyed = true;
        paused = true;
        if (surface.getParent() instanceof ViewGroup) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }
    }
}
