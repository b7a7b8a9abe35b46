/*
 * Static facade over a FlavorDelegate: every method except getDefaultIMLive forwards to one
 * FlavorImpl created when the class is initialized. The interface collects the flavor-specific
 * hooks, which cover preparation, IM live and face-detect creation, a feature switch, name,
 * channel, start, overlay creation and an option key. Callers use only these static methods and
 * never see the implementation.
 */
package com.cmcm.util;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.cm.show.pages.photo.camera.face.IFaceDetect;
import com.cmcm.calvatra.FlavorImpl;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;

public class FlavorUtils {
    public static void prepare(Context aContext) {
        delegate.prepare(aContext);
    }

    public static CommonIMLive getDefaultIMLive() {
        // Always returns null without asking the delegate, unlike createIMLive.
        return null;
    }

    public static CommonIMLive createIMLive(Context aContext, String aAccountId, String aAuthToken, int aLeanCloundAppId, boolean isTest, int aAppId, boolean aForRecord) {
        return delegate.createIMLive(aContext, aAccountId, aAuthToken, aLeanCloundAppId,isTest, aAppId, aForRecord);
    }

    public static IFaceDetect createFaceDetect(Context aContext) {
        return delegate.createFaceDetect(aContext);
    }

    public static boolean isFeatureEnabled(Context aContext) {
        return delegate.isFeatureEnabled(aContext);
    }

    /**
     * Each build flavor supplies its behavior through this interface. The private field below has
     * no setter in this class, so FlavorImpl is the implementation in use.
     */
    public static interface FlavorDelegate {
        public void prepare(Context aContext);

        public CommonIMLive createIMLive(Context aContext, String aMyCmid, String aAuthToken, int aLeanCloudAppId, boolean aIsTest, int aAppId, boolean aForRecord);

        public IFaceDetect createFaceDetect(Context aContext);

        public boolean isFeatureEnabled(Context aContext);

        public String getFlavorName();

        public String getFlavorChannel();

        public void startFlavor();

        public OFDelegate createOverlay(Activity aContext, ViewGroup aContainerView, String aRoomId, int aWidth, int aHeight);

        public void setFlavorOption(String aKey);
    }

    /**
     * Set during class initialization, before any static method here can run, so its place after
     * the methods does not matter.
     */
    private static FlavorDelegate delegate = new FlavorImpl();

    public static String getFlavorName() {
        return delegate.getFlavorName();
    }

    public static void startFlavor() {
        delegate.startFlavor();
    }

    public static OFDelegate createOverlay(Activity aContext, ViewGroup aContainerView, String aRoomId, int aWidth, int aHeight) {
        return delegate.createOverlay(aContext, aContainerView, aRoomId, aWidth, aHeight);
    }

    public static void setFlavorOption(String aKey) {
        delegate.setFlavorOption(aKey);
    }

    public static String getFlavorChannel() {
        return delegate.getFlavorChannel();
    }
}
