/*
 * Declares an abstract video uploader whose static factory casts the application delegate's shared
 * uploader to this type, and whose subclasses implement upload.
 */
package com.cmcm.shortvideo.presenter;

import com.cm.common.runtime.ApplicationDelegate;

public abstract class BaseUploader {

    public enum SERVICE {
        SERVICE_CHINA_NET(1),SERVICE_TENCENT(2);
        /**
         * Numeric code for each service: 1 or 2.
         */
        public int value;
        SERVICE(int value){
            this.value=value;
        }
    }

    public static BaseUploader getUploader(SERVICE service){
        // A null service throws NullPointerException here; both cases return the same delegate
        // object.
        switch (service){
            case SERVICE_TENCENT:
                // The cast throws ClassCastException if the delegate's uploader is not a
                // BaseUploader.
                return (BaseUploader) ApplicationDelegate.getInstance().getVideoUploader();
            case SERVICE_CHINA_NET:
            default:
                return (BaseUploader) ApplicationDelegate.getInstance().getVideoUploader();
        }
    }

    public abstract void upload(VidInfo info);

}
