/*
 * Keeps the process-wide Application, set by setApplication or taken from ApplicationDelegate by
 * ensureInit, and answers package and version queries. The package name is computed once and
 * cached in a static field that both package getters share, so whichever runs first fixes the
 * value. Version values are fixed constants, and getEnvironment chains through getVersionCodeAlt
 * and getBuildVersionCode.
 */
package com.cm.crash;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;

public class Env {

    private static String packageName;
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static String getPackageName(Context context) {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        // ComponentName takes its package from the context, so the class passed only fills the
        // class part.
        return packageName = new ComponentName(context, context.getClass()).getPackageName();
    }

    public static String getAppPackageName() {
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        // Needs application to be set before the first call whenever no name is cached yet.
        Context applicationContext = application.getApplicationContext();
        return packageName = new ComponentName(applicationContext, applicationContext.getClass()).getPackageName();
    }

    /**
     * Yields "4.1.64(41641932)".
     */
    public static String getFullVersion() {
        StringBuilder builder = new StringBuilder();
        builder.append("4.1.64");
        builder.append("(");
        builder.append(41641932);
        builder.append(")");
        return builder.toString();
    }

    public static int getVersionCode() {
        return 41641932;
    }

    public static String getVersionName() {
        return "4.1.64";
    }

    public static int getBuildVersionCode() {
        return 41641932;
    }

    /**
     * Takes the application from ApplicationDelegate when init has not run yet.
     */
    public static void ensureInit() {
        if (application == null) {
            setApplication(ApplicationDelegate.getApplication());
        }
    }

    public static int getVersionCodeAlt() {
        return getBuildVersionCode();
    }

    /**
     * The build environment the reports name: the version code as text.
     */
    public static String getEnvironment() {
        return String.valueOf(getVersionCodeAlt());
    }
}
