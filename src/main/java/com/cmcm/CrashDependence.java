/*
 * Supplies the crash-reporting base with this app's details and keeps its counters. Fixed values
 * such as crash version, product id, file prefix, tag and version file name are returned directly.
 * Feedback interval, last feed count and time and three recent crash times are read from and
 * written to ServiceConfigManager on the application instance, defaulting to 0 when unset. Process
 * name, activity history, country codes and user id are computed on each call, and the
 * constructor's Context must be the BloodEyeApplication because getTopActivityName casts it.
 */
package com.cmcm;

import android.app.ActivityManager;
import android.content.Context;

import com.app.infoc.ChannelUtils;
import com.alterel.base.crash.BaseDependence;
import com.cm.crash.Commons;
import com.cm.crash.Env;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.user.HomePageFra;
import com.cmcm.user.account.AccountManager;

public class CrashDependence extends BaseDependence {

	Context context = null;
	public boolean enabled = false;

	public CrashDependence(Context c) {
		this.context = c;
	}

	@Override
	public final Context getContext() {
		return this.context;
	}

	@Override
	public final int getVersionCode() {
		// The version code and the inner version code both come from Env.getVersionCode, so they
		// are always equal.
		return Env.getVersionCode();
	}

	@Override
	public final int getInnerVersionCode() {
		return Env.getVersionCode();
	}

	@Override
	public final String getChannel() {
		// Concatenating with "" turns the numeric channel id into text.
		return "" + ChannelUtils.getChannelId();
	}

	@Override
	public final String getCrashVersion() {
		return "3.0";
	}

	@Override
	public final String getProductId() {
		return "85";
	}

	@Override
	public final String getProcessName() {
		// Finds the running process whose pid matches this one and returns its name; returns ""
		// when ActivityManager is unavailable or no entry matches.
		Context ctx = this.context;
		int myPid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) ctx
				.getSystemService("activity");
		if (activityManager != null) {
			for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
				if (info != null && info.pid == myPid) {
					return info.processName;
				}
			}
		}

		return "";
	}

	@Override
	public final String getRootDir() {
		return Commons.getStorageDir();
	}

	@Override
	public final String getCrashFilePrefix() {
		return "crash_";
	}

	@Override
	public final String getCrashTag() {
		return "crash_live_tag";
	}

	@Override
	public final String getVersionFileName() {
		return "version.ini";
	}

	@Override
	public final void recordCrashTime(long time) {
		ServiceConfigManager manager = ServiceConfigManager
				.getInstance(BloodEyeApplication.getInstance());
		// Unset slots read as 0, so they fill first in order one, two, three: from 0,0,0 the first
		// three crashes land in slots one, two and three, and with 100, 50, 200 stored the next
		// time replaces slot two.
		long timeOne = manager.getLong("recent_crash_time_one", 0L);
		long timeTwo = manager.getLong("recent_crash_time_two", 0L);
		long timeThree = manager.getLong("recent_crash_time_three", 0L);
		// overwrite the oldest of the three recorded crash times
		if (timeOne <= timeTwo && timeOne <= timeThree) {
			manager.saveLong("recent_crash_time_one", time);
		} else if (timeTwo <= timeOne && timeTwo <= timeThree) {
			manager.saveLong("recent_crash_time_two", time);
		} else {
			manager.saveLong("recent_crash_time_three", time);
		}

	}

	@Override
	public final void killProcess() {
		try {
			// Waits 1.5 s before killing this process; System.exit(10) runs only if execution
			// continues after killProcess. If the sleep is interrupted, the exception is printed
			// and neither kill step runs.
			Thread.sleep(1500L);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public final long getCrashFeedbackInterval() {
		// The feedback interval, last feed count and last feed time share one store under fixed
		// keys, each defaulting to 0.
		return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getLong("CrashFeedbackInterval", 0L);
	}

	@Override
	public final void setCrashFeedbackInterval(long interval) {
		ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveLong("CrashFeedbackInterval", interval);
	}

	@Override
	public final int getLastBugFeedCount() {
		return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getInt("LastBugFeedCount", 0);
	}

	@Override
	public final long getLastBugFeedTime() {
		return ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getLong("LastBugFeedTime", 0L);
	}

	@Override
	public final void setLastBugFeedCount(int count) {
		ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveInt("LastBugFeedCount", count);
	}

	@Override
	public final void setLastBugFeedTime(long time) {
		ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveLong("LastBugFeedTime", time);
	}

	@Override
	public final int getStartedActivityCount() {
		return BloodEyeApplication.getInstance().getStartedActivityCount();
	}

	@Override
	public final String getTopActivityName() {
		// Casts the constructor's Context, so that Context must be the BloodEyeApplication or this
		// throws ClassCastException.
		return ( (BloodEyeApplication) this.context).getTopActivityName();
	}

	@Override
	public final String getActivityCallSequences() {
		BloodEyeApplication application = BloodEyeApplication.getInstance();
		String sequences = "";

		// Entries are joined as name,state,duration,source and separated by ';'. Null entries are
		// skipped, but a later entry still gets a leading ';'.
		for (int i = 0; i < application.callSequences.size(); ++i) {
			BloodEyeApplication.ActivityCallSequence sequence = application.callSequences
					.get(i);
			if (sequence != null) {
				String prefix = sequences + (i != 0 ? ";" : "");
				sequences = prefix + sequence.activityName + "," + sequence.state + "," + sequence.duration + ","
						+ sequence.source;
			}
		}

		// The tab and home page id are appended with commas, not ';': entries A,resume,10,x and
		// B,pause,5,y with tab 1 and home page 2 give
		// "A,resume,10,x;B,pause,5,y,tab=1,homepageID=2", and an empty history gives
		// ",tab=1,homepageID=2".
		sequences = sequences
				+ ",tab="
				+ VideoListActivity.currentTab
				+ ",homepageID="
				+ HomePageFra.homePageId;
		return sequences;
	}

	@Override
	public final String getCountryCodes() {
		// Joins the ISO, SIM and network codes with '/', e.g. "US/US/US"; a null SIM or network
		// code appears as "null".
		return GlobalEnv.getIsoCountryCode() + "/"
				+ GlobalEnv.getSimCountryCode() + "/"
				+ GlobalEnv.getNetworkCountryCode();
	}

	@Override
	public final String getUid() {
		return AccountManager.getInstance().getUserId();
	}

	@Override
	public final String getBlankValue() {
		return com.cmcm.live.utils.Commons.getBlankValue();
	}
}
