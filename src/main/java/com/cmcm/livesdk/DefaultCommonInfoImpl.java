/*
 * Answers ApplicationDelegate.ICommonInfo queries for the SDK mostly with fixed values: many flags
 * are constants, several lookups return null, 0 or an empty list, and the lifecycle and error
 * callbacks have empty bodies. The calls that do work hand off to existing singletons and static
 * helpers for device id, location, screen size, version and badges. reportTracer builds and sends
 * one tracer event per call. onFollowChanged pushes a follow or unfollow into DataController and,
 * for a follow, into the new-user and UA bookkeeping.
 */
package com.cmcm.livesdk;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.cm.common.common.BaseUtils;
import com.cm.common.device.AppEnvUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.letter.data.DataController;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.util.LocationUtil;
import com.cmcm.util.UaHelper;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.tasksystem.TaskRequestManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultCommonInfoImpl implements ApplicationDelegate.ICommonInfo {
    private static ApplicationDelegate.ICommonInfo sInstance;

    @Override
    public final String getDeviceId() {
        // Uses the Android id of the context that ApplicationDelegate holds, looked up on each
        // call.
        return AppEnvUtils.getAndroidId(ApplicationDelegate.getContext());
    }

    @Override
    public final boolean isFirstRun() {
        return false;
    }

    @Override
    public final boolean isTestEnvironment() {
        // Reads the static flag each time, so a later change of ServerAddressUtils.useTestEnv
        // shows here at once.
        return ServerAddressUtils.useTestEnv;
    }

    @Override
    public final String getLogFileTempPath() {
        return LogHelper.getLogFileTempPath();
    }

    @Override
    public final boolean isNewUser() {
        return false;
    }

    @Override
    public final String getSdkValue() {
        // Fixed value, the same as getSdkValueAlt; it is not read from the build or the channel.
        return "123";
    }

    @Override
    public final String getSdkValueAlt() {
        return "123";
    }

    @Override
    public final String getVersionName() {
        // Passes null straight through to BaseUtils.getVersionName; whatever default that method
        // applies to a null argument decides the result.
        return BaseUtils.getVersionName(null);
    }

    @Override
    public final int getVersionCode() {
        return BaseUtils.getVersionCode();
    }

    @Override
    public final boolean isPrivacyAuthorized() {
        // Always true, so callers never skip work for want of the privacy consent when asking this class.
        return true;
    }

    @Override
    public final Location getLastLocation() {
        // Returns the field LocationUtil last stored; no new location request is made here.
        return LocationUtil.getInstance().lastLocation;
    }

    @Override
    public final String getCityName(double d, double d2) {
        return LocationUtil.getInstance().getCityName(d, d2);
    }

    @Override
    public final boolean isSdkFlagOne() {
        // Fixed false, while isSdkFlagTwo is fixed true.
        return false;
    }

    @Override
    public final int getScreenWidth() {
        return DimenUtils.getScreenWidth();
    }

    @Override
    public final boolean isSdkFlagTwo() {
        return true;
    }

    @Override
    public final int getDefaultBackgroundRes() {
        return R.drawable.default_bg_new;
    }

    @Override
    public final int getBadgeIcon(int i) {
        return AccountInfo.getBadgeIcon(i);
    }

    @Override
    public final void reportTracer(String str, Map<String, String> map, boolean z, boolean z2) {
        DualTracerImpl dualTracerImpl = new DualTracerImpl(str);
        dualTracerImpl.setForceReport(false);
        // Overrides the false set just above, so the final force flag is z.
        dualTracerImpl.setForceReport(z);
        dualTracerImpl.setSecondaryEnabled(z2);
        // Auto report is off, so the event goes out only at the explicit report() after every map
        // entry is added; a null map throws at entrySet().
        dualTracerImpl.setAutoReport(false);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dualTracerImpl.put(entry.getKey(), entry.getValue());
        }
        dualTracerImpl.report();
    }

    @Override
    public final boolean isSearchActivityRunning() {
        return false;
    }

    @Override
    public final ArrayList<Activity> getActivitiesByName(String str) {
        // A fresh empty list on every call, whatever name is asked for.
        return new ArrayList<>();
    }

    @Override
    public final Activity getTopActivity() {
        return null;
    }

    @Override
    public final Object createUploader() {
        return null;
    }

    @Override
    public final int getResumedActivityCount() {
        return 0;
    }

    @Override
    public final void reportNetworkError(String str, boolean z, long j, long j2, long j3, Throwable th, String str2) {
    }

    @Override
    public final void reportExceptionTrace(String str, boolean z, long j, long j2, long j3, long j4, long j5, long j6, Exception exc, int i, int i2, String str2, String str3, int i3, long j7, long j8, long j9) {
    }

    @Override
    public final void reportStream(int i, String str, String str2, short s, byte b, short s2, String str3, byte b2, byte b3) {
        // Forwards the nine arguments to AccountReportUtil in the same order.
        AccountReportUtil.reportStream(i, str, str2, s, b, s2, str3, b2, b3);
    }

    @Override
    public final void requestBanners() {
        TaskRequestManager.getInstance().requestBanners();
    }

    @Override
    public final void reportFrescoError(Exception exc) {
    }

    @Override
    public final void reportCaughtException(Throwable th) {
    }

    @Override
    public final void onFollowChanged(String str, boolean z) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(str);
        DataController dataController = DataController.getInstance();
        // The relation code is 50001 when z is true and 50009 when false; it is applied to a
        // one-element list holding str.
        int i = 50001;
        if (!z) {
            i = 50009;
        }
        dataController.onUserRelationChanged(arrayList, i);
        // When z is false the same list is removed from DataController and the method returns,
        // skipping the follow bookkeeping below.
        if (!z) {
            DataController.getInstance();
            DataController.removeAccounts(arrayList);
            return;
        }
        // Follow path: records a new-user follow against the current account's user id, then calls
        // UaHelper.onFollowAction.
        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).markNewUserFollow(AccountManager.getInstance().getUserId());
        ApplicationDelegate.getContext().getApplicationContext();
        UaHelper.getInstance();
        UaHelper.onFollowAction();
    }

    @Override
    public final boolean checkSkipFromAd(Activity activity) {
        // Always false, as are isVideoListActivity and isVideoShortActivity, so every activity or
        // context check here says no.
        return false;
    }

    @Override
    public final boolean isVideoListActivity(Context context) {
        return false;
    }

    @Override
    public final void onActivityCreated(Activity activity, int i) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity, int i) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void recordActivityFinish(Activity activity, int i) {
    }

    @Override
    public final void goTo(Activity activity, Object obj, Object obj2) {
    }

    @Override
    public final void openLogin(Context context, int i, int i2) {
    }

    @Override
    public final boolean isVideoShortActivity(Context context) {
        return false;
    }
}
