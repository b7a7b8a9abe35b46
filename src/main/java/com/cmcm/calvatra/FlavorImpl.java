/*
 * Binds the flavor delegate interface to concrete classes: a ZegoLive live engine, an
 * OrionFaceDetect detector and its support check, TmxUtils setup and session id, the
 * openFrameworks data directory and overlay, and loading of the native library named "game". Each
 * method either builds one object or forwards one call, and the class keeps no state of its own.
 */
package com.cmcm.calvatra;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import cc.openframeworks.OFAndroid;

import com.cm.show.pages.photo.camera.face.IFaceDetect;
import com.cmcm.calvatra.of.OFImpl;
import com.cmcm.orionface.OrionFaceDetect;
import com.cmcm.rishcontrol.tmx.TmxUtils;
import com.cmcm.util.FlavorUtils;
import com.cmcm.util.OFDelegate;
import com.cmcm.vcall.record.ZegoLive;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;

/**
 * Flavor 相关实现：直播引擎、人脸检测、风控以及 openFrameworks 覆盖层。
 */
public class FlavorImpl implements FlavorUtils.FlavorDelegate  {
    @Override
    public final CommonIMLive createIMLive(Context context, String key, String secret, int defZegoApp, boolean zegoTestEnv, int appSign, boolean isCheckEnabled) {
        return new ZegoLive(context,  key, secret, defZegoApp, zegoTestEnv, appSign, isCheckEnabled);
    }
    @Override
    public final IFaceDetect createFaceDetect(Context context) {
        // The second constructor argument is passed as null, so the detector is given only the
        // context.
        return new OrionFaceDetect(context, null);
    }

    @Override
    public final boolean isFeatureEnabled(Context context) {
        return OrionFaceDetect.isSupported(context);
    }

	@Override
    public final void prepare(Context context) {
        TmxUtils.init2(context);
    }

    @Override
    public final String getFlavorName() {
        // The value comes from TmxUtils.getSessionId, so it follows that class's session state
        // rather than being a constant.
        return TmxUtils.getSessionId();
    }

    @Override
    public final void startFlavor() {
        // Native methods backed by this library cannot run until it has been loaded into the
        // process.
        System.loadLibrary("game");
    }

    @Override
    public final OFDelegate createOverlay(Activity activity, ViewGroup parent, String appName, int width, int height) {
        return new OFImpl(activity, parent, appName, 60,  width,  height);
    }

    @Override
    public final void setFlavorOption(String intent) {
        OFAndroid.setAppDataDir(intent);
    }

    @Override
    public final String getFlavorChannel() {
        return "com.live.royal.fileprovider";
    }
}
