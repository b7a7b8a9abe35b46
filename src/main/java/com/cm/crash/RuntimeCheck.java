/*
 * Records which kind of process this is and which thread is its main thread, and answers or
 * asserts on that. init must run first, on the main thread. Before it, every flag is false,
 * assertUiProcess throws and isOnUiThread returns false.
 */
package com.cm.crash;

public class RuntimeCheck {
	private static Thread mainThread;
	private static boolean mainProcess;
	private static boolean crashFeedbackProcess;
	private static boolean watchProcess;
	private static boolean leakProcess;
	private static boolean liveProcess;

	/**
	 * Sets one flag, and the first matching test wins: the crash feedback suffix is checked before
	 * liveQalName, then watchSuffix and leakSuffix. Any other name counts as main, including names
	 * matching only ipcSuffix, pushSuffix or qalSuffix. Flags are never cleared, so a second init
	 * can leave two set.
	 */
	public static void init(String processName){
		mainThread = Thread.currentThread();
		if(processName.contains(crashFeedbackSuffix)) {
			crashFeedbackProcess = true;
		}else if(processName.contains(liveQalName)) {
			liveProcess = true;
		}else if(processName.contains(watchSuffix)) {
			watchProcess = true;
		}else if(processName.contains(leakSuffix)) {
			leakProcess = true;
		}else{
			mainProcess = true;
		}
	}

	public static void assertUiProcess() {
		if(!mainProcess) {
			throw new RuntimeException("Must run in UI Process");
		}
	}

	public static void assertUiThread() {
		if(Thread.currentThread() != mainThread) {
			throw new RuntimeException("Must run in UI Thread");
		}
	}

	public static boolean isWatchProcess(){
		return watchProcess;
	}

	public static boolean isCrashFeedbackProcess(){
		return crashFeedbackProcess;
	}

	public static boolean isMainProcess(){
		return mainProcess;
	}

	/** The UI process is the main process (see assertUiProcess). */
	public static boolean isUiProcess(){
		return mainProcess;
	}

	public static boolean isLiveProcess() {
		return liveProcess;
	}

	public static boolean isOnUiThread(){
		return Thread.currentThread() == mainThread;
	}

	// ***************** process names ********************
	public static String crashFeedbackSuffix = ":crash.feedback";
	public static String ipcSuffix = ":ipc";
	public static String pushSuffix = ".push";
	public static String qalSuffix = ":QALSERVICE";
	public static String watchSuffix = ":watch";
	public static String leakSuffix = ":leak";
	public static String liveQalName = "com.cmcm.live:QALSERVICE";
}
