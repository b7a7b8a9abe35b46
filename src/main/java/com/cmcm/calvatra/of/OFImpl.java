/*
 * Wraps one OFAndroid instance, built in the constructor from the activity, parent view, app name
 * and size, and forwards the touch, pause, resume and destroy calls to it.
 */
package com.cmcm.calvatra.of;

import android.app.Activity;
import android.view.ViewGroup;

import cc.openframeworks.OFAndroid;

import com.cmcm.util.OFDelegate;

/**
 * openFrameworks overlay delegate.
 */
public class OFImpl implements OFDelegate {
    /**
     * Each method checks this for null before forwarding, so a call made while it is unset does
     * nothing.
     */
    private OFAndroid ofApp;

    public OFImpl(Activity activity, ViewGroup parent, String appName, int frameRate, int width, int height) {
        ofApp = new OFAndroid(activity, parent, appName, 60, width, height);
    }

    @Override
    public final void enableTouch() {
        if (null != ofApp) {
            ofApp.enableTouchEvents();
        }
    }

    @Override
    public final void disableTouch() {
        if (null != ofApp) {
            ofApp.disableTouchEvents();
        }
    }

    @Override
    public final void pause() {
        if (null != ofApp) {
            ofApp.pause();
        }
    }

    @Override
    public final void resume() {
        if (null != ofApp) {
            ofApp.resume();
        }
    }

    @Override
    public final void destroy() {
        // The reference is not cleared after destroy, so later calls still reach the destroyed
        // instance.
        if (null != ofApp) {
            ofApp.destroy();
        }
    }
}
