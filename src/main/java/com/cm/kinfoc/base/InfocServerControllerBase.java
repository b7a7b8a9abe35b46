package com.cm.kinfoc.base;

/**
 * Asks the application which reporting controller is active before a record goes out; the
 * callback runs once the answer is known.
 */
public abstract class InfocServerControllerBase {

    public interface IResultCallback {
        void onResult();
    }

    private static InfocServerControllerBase controller = null;

    public static synchronized void setController(InfocServerControllerBase c) {
        controller = c;
    }

    public static synchronized InfocServerControllerBase getInstance() {
        return controller;
    }

    public abstract void requestControllerType(IResultCallback callback);
}
