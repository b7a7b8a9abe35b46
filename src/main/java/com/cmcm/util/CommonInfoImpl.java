/*
 * Implements the shared ICommonInfo interface reached through ApplicationDelegate, answering each
 * call by forwarding to this app's application object and to its account, location, reporting and
 * navigation helpers. The only state kept here is the singleton instance, so each answer is read
 * from the helper it forwards to at the time of the call. Activity lifecycle callbacks go to
 * BloodEyeApplication, which keeps the activity records that getTopActivity, getActivitiesByName,
 * isSearchActivityRunning and getResumedActivityCount later read. Most report methods pass their
 * arguments straight through, while tracer reports and caught exceptions are assembled here.
 */
package com.cmcm.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.alterel.base.crash.MyCrashHandler;
import com.cm.common.common.BaseUtils;
import com.cm.common.device.AppEnvUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cmlive.activity.adapter.GotoPage;
import com.cmcm.letter.data.DataController;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.GotoUtil;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.search.activity.SearchActivity;
import com.cmcm.shortvideo.presenter.TencentUploader;
import com.cmcm.user.VideoShortActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.tasksystem.TaskRequestManager;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonInfoImpl implements ApplicationDelegate.ICommonInfo {

	private static ApplicationDelegate.ICommonInfo sInstance = null;

	/**
	 * Lazily creates the single instance; the method is synchronized on the class so concurrent
	 * first calls cannot build two.
	 */
	public static synchronized ApplicationDelegate.ICommonInfo getInstance() {
		if (sInstance == null) {
			sInstance = new CommonInfoImpl();
		}
		return sInstance;
	}

	@Override
	public boolean isTestEnvironment() {
		// Reads the static flag on every call, so a later change to ServerAddressUtils.useTestEnv
		// is seen at once.
		return ServerAddressUtils.useTestEnv;
	}

	@Override
	public String getLogFileTempPath() {
		return LogHelper.getLogFileTempPath();
	}

	@Override
	public String getVersionName() {
		return BaseUtils.getVersionName(BloodEyeApplication.getInstance());
	}

	@Override
	public int getVersionCode() {
		return BaseUtils.getVersionCode();
	}

	@Override
	public String getSdkValue() {
		return Commons.getSdkValue(BloodEyeApplication.getInstance());
	}

	@Override
	public String getSdkValueAlt() {
		// Returns exactly what getSdkValue returns, since both call Commons.getSdkValue with the
		// application instance.
		return Commons.getSdkValue(BloodEyeApplication.getInstance());
	}

	@Override
	public String getDeviceId() {
		// The device id is the Android ID, looked up through the ApplicationDelegate context
		// rather than BloodEyeApplication.
		return AppEnvUtils.getAndroidId(ApplicationDelegate.getContext());
	}

	@Override
	public boolean isFirstRun() {
		return BloodEyeApplication.getInstance().isFirstRun();
	}

	@Override
	public boolean isNewUser() {
		return BloodEyeApplication.getInstance().isNewUser();
	}

	@Override
	public boolean isPrivacyAuthorized() {
		return Commons.isPrivacyAuthorized();
	}

	@Override
	public Location getLastLocation() {
		// Returns LocationUtil's stored lastLocation field as is, so callers must handle whatever
		// it currently holds, including null.
		return LocationUtil.getInstance().lastLocation;
	}

	@Override
	public String getCityName(double latitude, double longitude) {
		return LocationUtil.getInstance().getCityName(latitude, longitude);
	}

	@Override
	public int getScreenWidth() {
		return DimenUtils.getScreenWidth();
	}

	@Override
	public boolean isSdkFlagOne() {
		return Commons.isSdkFlagOne();
	}

	@Override
	public boolean isSdkFlagTwo() {
		return Commons.isSdkFlagTwo();
	}

	@Override
	public int getDefaultBackgroundRes() {
		// Hands out a fixed drawable id from this app's R, so code behind the interface can show
		// the default background without its own resources.
		return R.drawable.default_bg_new;
	}

	@Override
	public int getBadgeIcon(int aVipLevel) {
		return AccountInfo.getBadgeIcon(aVipLevel);
	}

	@Override
	public void reportFrescoError(Exception e) {
		// Sends a bug report with the fixed codes 2016 and 1. The message puts the app's own
		// frescoInitialized flag beside Fresco.hasBeenInitialized(), so a mismatch between the two
		// shows up next to the exception message.
		BugReportUtil.reportBug(
				2016,
				1,
				"SimpleDraweeView, init : " + BloodEyeApplication.frescoInitialized + ", initialize : " + Fresco.hasBeenInitialized()
						+ ", exception : " + e.getMessage());
	}

	@Override
	public void reportTracer(String aMsgType, Map<String, String> aReportInfo, boolean aInfoc, boolean aKs) {
		// Builds a new tracer on each call. aReportInfo must be non-null because its entry set is
		// iterated.
		final DualTracerImpl lTracer = new DualTracerImpl(aMsgType);
		// Reporting is not forced, each of the two channels is switched on only by its own flag,
		// and public data is not appended, so only the given entries are sent.
		lTracer.setForceReport(false);
		lTracer.setPrimaryEnabled(aInfoc);
		lTracer.setSecondaryEnabled(aKs);
		lTracer.appendPublicData = false;
		Set<Map.Entry<String, String>> lEntries = aReportInfo.entrySet();
		for (final Map.Entry<String, String> lEntry : lEntries) {
			lTracer.putString(lEntry.getKey(), lEntry.getValue());
		}
		// report runs only after every entry has been added; calling it earlier would send an
		// incomplete event.
		lTracer.report();
	}

	@Override
	public void reportNetworkError(String aEventId, boolean aResult, long aFetchDataTime, long aParseDataTime, long aValidateDataTime, Throwable aError,
			String aCardId) {
		Commons.reportNetworkError(aEventId, aResult, aFetchDataTime, aParseDataTime, aValidateDataTime, aError, aCardId);
	}

	@Override
	public void reportExceptionTrace(String aEventId, boolean aResult, long aBgLocationTotalTime, long aBgLocationReportTime, long aBgLocationTime,
			long aTotalTime, long aLocationTime, long aReportTime, Exception aExcept, int aLocationSize, int aAddressSize, String aAddress,
			String aCity, int aStrategy, long aStartTime, long aTraceId, long aTraceTimeDiff) {
		Commons.reportExceptionTrace(aEventId, aResult, aBgLocationTotalTime, aBgLocationReportTime, aBgLocationTime, aTotalTime,
				aLocationTime, aReportTime, aExcept, aLocationSize, aAddressSize, aAddress, aCity, aStrategy, aStartTime, aTraceId,
				aTraceTimeDiff);
	}

	@Override
	public void onActivityCreated(Activity activity, int aFromType) {
		BloodEyeApplication.getInstance().onActivityCreated(activity, aFromType);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		BloodEyeApplication.getInstance().onActivityPaused(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		BloodEyeApplication.getInstance().onActivityResumed(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		BloodEyeApplication.getInstance().onActivityStopped(activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity, int aFromType) {
		BloodEyeApplication.getInstance().onActivityDestroyed(activity, aFromType);
	}

	@Override
	public Activity getTopActivity() {
		return BloodEyeApplication.getInstance().getTopActivity();
	}

	@Override
	public void recordActivityFinish(Activity activity, int aFromType) {
		// Finishing is recorded through the same recordActivityCall path as other activity events,
		// with the fixed call code 3.
		BloodEyeApplication.getInstance().recordActivityCall(activity, 3, aFromType);
	}

	@Override
	public ArrayList<Activity> getActivitiesByName(final String aActivityTagName) {
		return BloodEyeApplication.getInstance().getActivitiesByName(aActivityTagName);
	}

	@Override
	public void reportStream(final int aType, String aFrom, String aTo, short aChannel, byte aNetType, short aTabCount, String aVideoId, byte aActionType,
			byte aRow) {
		AccountReportUtil.reportStream(aType, aFrom, aTo, aChannel, aNetType, aTabCount, aVideoId, aActionType, aRow);
	}

	@Override
	public void requestBanners() {
		TaskRequestManager.getInstance().requestBanners();
	}

	@Override
	public void openLogin(Context aContext, int aNeedCallback, int aBackToHome) {
		LoginMainAct.openWithFlag(aContext, aNeedCallback, aBackToHome);
	}

	@Override
	public void onFollowChanged(String aLiveId, boolean aIsFollow) {
		List<String> lDatas = new ArrayList<String>();
		lDatas.add(aLiveId);
		// The relation type is 50001 for a follow and 50009 for an unfollow; either way
		// DataController receives a one-element list holding aLiveId.
		int lType = aIsFollow ? 50001 : 50009;
		DataController.getInstance().onUserRelationChanged(lDatas, lType);
		// remove letter
		if (!aIsFollow) {
			DataController.getInstance().removeAccounts(lDatas);
		}
		if (aIsFollow) {
			// Follows alone are marked for the current user id and counted by the AppsFlyer and UA
			// helpers; an unfollow skips all three.
			ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).markNewUserFollow(AccountManager.getInstance().getUserId());

			// report appsflyer follow event
			AppsFlyerHelper.getInstance().countFollow();
			ApplicationDelegate.getContext().getApplicationContext();
			// report uatraker follow event
			UaHelper.getInstance().onFollowAction();
		}
	}

	@Override
	public void goTo(Activity aActivity, Object goToPage, Object aIntentExtra) {
		// goToPage must be a GotoPage, because any other type throws ClassCastException at this
		// cast.
		GotoUtil.getInstance().goTo(aActivity, (GotoPage) goToPage, aIntentExtra);
	}

	@Override
	public boolean isVideoListActivity(Context aContext) {
		// instanceof is false for null, so a null context yields false instead of throwing.
		if (aContext instanceof VideoListActivity) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isVideoShortActivity(Context aContext) {
		if (aContext instanceof VideoShortActivity) {
			return true;
		}
		return false;
	}

	@Override
	public void reportCaughtException(Throwable anException) {
		// Passes a caught exception through the crash handler's uncaughtException path with its
		// reportEnabled flag switched off, then turns the flag back on.
		MyCrashHandler lCrash = MyCrashHandler.getInstance();
		lCrash.reportEnabled = false;
		// Wrapping the exception in a RuntimeException keeps the original as its cause and gives
		// the handler one unchecked throwable.
		Throwable lRunTimeException = new RuntimeException(anException);
		MyCrashHandler.getInstance().uncaughtException(Thread.currentThread(), lRunTimeException);
		lCrash.reportEnabled = true;
	}

	@Override
	public Object createUploader() {
		// Creates a new uploader on every call; the interface types it as Object, so callers must
		// cast it.
		return new TencentUploader();
	}

	@Override
	public boolean checkSkipFromAd(Activity aActivity) {
		return AppsFlyerHelper.getInstance().checkSkipFromAd(aActivity);
	}

	@Override
	public boolean isSearchActivityRunning() {
		// Looks up the running activity by SearchActivity's canonical class name.
		return BloodEyeApplication.getInstance().isActivityRunning(SearchActivity.class.getCanonicalName());
	}

	@Override
	public int getResumedActivityCount() {
		return BloodEyeApplication.getInstance().getResumedActivityCount();
	}

}
