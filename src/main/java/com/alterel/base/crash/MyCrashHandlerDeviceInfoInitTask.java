/*
 * Background task that sets MyCrashHandler.channel from dependence.getCrashVersion() and resolves
 * the cached device ID, leaving channel empty if that fails; dependence must be set before it
 * executes.
 */
package com.alterel.base.crash;

import android.os.AsyncTask;

public final class MyCrashHandlerDeviceInfoInitTask extends AsyncTask<Object, Object, Object> {
    final MyCrashHandler handler;

    public MyCrashHandlerDeviceInfoInitTask(MyCrashHandler myCrashHandler) {
        this.handler = myCrashHandler;
    }

    @Override
    protected final Object doInBackground(Object... objArr) {
        Void voidR = null;
        try {
            MyCrashHandler.channel = MyCrashHandler.dependence.getCrashVersion();
            MyCrashHandler.initDeviceId();
            return voidR;
        } catch (Exception e) {
            MyCrashHandler.channel = "";
            return voidR;
        }
    }
}
