/*
 * Shared startup initialization for several processes, run inline because runMode is 2. The
 * cold-boot phase sets up image loading, the channel, a foreground check, cloud config, analytics,
 * the crash handler, an optional native crash dumper and, in the main process only, IM and push.
 * The static reportListener connects the dumper to the rest of the app: it reports native crashes
 * as an analytics event, uploads dump files when remote config asks for it, deletes a file after a
 * successful upload and schedules another report after a failed one. The authorization phase marks
 * privacy as authorized.
 */
package com.cmcm.startup.task;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.app.infoc.ChannelUtils;
import com.app.infoc.InfoCommonImpl;
import com.alterel.base.crash.BaseDependence;
import com.alterel.base.crash.MyCrashHandler;
import com.alterel.base.crash.MyCrashHandlerDeviceInfoInitTask;
import com.alterel.base.crash.MyCrashHandlerAnrSampleListener;
import com.alterel.base.crash.ProbeCrash;
import com.alterel.base.crash.util.debug.ANRChecker;
import com.alterel.base.crash.util.system.ConflictCommons;
import com.alterel.base.crash.util.system.ProductId;
import com.calvatra.imutil.IMManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.crash.RuntimeCheck;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.KInfocCommon;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.CrashDependence;
import com.cmcm.ExceptionHandlerMangaer;
import com.cmcm.cmim.CMIMNetworkHelper;
import com.cmcm.cmim.uploader.CMIMUploadListener;
import com.cmcm.cmim.uploader.CMIMUploaderContext;
import com.cmcm.cmim.uploader.CMIMUploaderHelper;
import com.cmcm.cmim.utils.Base64Utils;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.CpuUtil;
import com.cmcm.live.utils.cloudconfig.CloudLog;
import com.cmcm.live.utils.cloudconfig.CloudParamsConfig;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.cmcm.notification.NotificationCommon;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CMCDumper;
import com.cmcm.util.FacebookHelper;
import com.cmcm.util.TracerImpl;
import com.ralviria.recordlib.service.util.LogHelper;
import com.torrovex.cmvideo.chat.IMCommonWrapper;
import com.torrovex.push.PushHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * 公共的初始化任务, 可工作在多个进程上
 */
public class CommonTask extends BaseTask {

    /**
     * Wall-clock start of the latest process call, handed to the crash handler during cold boot.
     */
    private long startTime;

    public CommonTask(int mode) {
        startupMode = mode;
        runMode = 2;
    }

    @Override
    public final boolean process(String processName, int mask) {
        // Recorded before delegating, so initAfterColdBoot already sees this call's time. It uses
        // the wall clock, unlike the uptime timing in BaseTask.
        startTime = System.currentTimeMillis();
        return super.process(processName, mask);
    }

    @Override
    final void initAfterColdBoot() {
        // Facebook auto logging is enabled only for a logged-in account whose login type code
        // equals 101.
        if (AccountManager.getInstance().isLoggedIn() && 101 == AccountManager.getInstance().getCurrentAccount().loginType.type) {
            FacebookHelper.getInstance();
            FacebookHelper.enableAutoLogging();
        }
        Context c = ApplicationDelegate.getContext();
        BloodEyeApplication.initFresco(c);

        ChannelUtils.initChannel();

        ServiceConfigManager.setAppStatus(new ServiceConfigManager.IAppStatus() {
            @Override
            public final boolean isForeground() {
                BloodEyeApplication app = BloodEyeApplication.getInstance();
                Activity activity = app.getTopActivity();
                if (activity == null) {
                    return false;
                }
                int state = app.getActivityState(activity);
                // Counts as foreground only when the top activity's state is 1 or 2. No top
                // activity, or a state of 0 or 3 and above, means background.
                return state > 0 && state < 3;
            }
        });

        /** 云配置初始化 */
        CloudConfigExtra.init(c, RuntimeCheck.isMainProcess(), CommonConflict.cloudConfigKey);
        CloudConfigExtra.setLog(new CloudLog());
        CloudConfigExtra.loadConfig(new CloudParamsConfig());
        /** infoc初始化 */
        InfoCommonImpl.init();

        // Uses the stored authorization state at boot. initAfterUserAuthorize later forces the
        // value to true.
        KInfocCommon.setPrivacyAuthorized(Commons.isPrivacyAuthorized());

        CrashDependence dependence = new CrashDependence(c);
        MyCrashHandler.setDependence(dependence);
        MyCrashHandler.getInstance().callBack = ExceptionHandlerMangaer.getInstance().crashCallback;

        ConflictCommons.setProductId(ProductId.OU);

        MyCrashHandler handler = MyCrashHandler.getInstance();
        MyCrashHandler.startTime = startTime;
        ProbeCrash.init(c);
        // install the crash handler once per process
        if (!MyCrashHandler.initialized) {
            // The flag is set before the try block. If the setup throws, later calls in this
            // process skip it, and the catch blanks the version names and product code. Fields
            // already assigned, such as channel, keep their values.
            MyCrashHandler.initialized = true;
            MyCrashHandler.versionName = "";
            MyCrashHandler.crashVersionName = "";
            MyCrashHandler.appFlags = 0;
            try {
                MyCrashHandler.productCode = "101";
                new MyCrashHandlerDeviceInfoInitTask(handler).execute(new Void[0]);
                // The previous default handler is saved before this handler replaces it.
                MyCrashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                Thread.setDefaultUncaughtExceptionHandler(handler);
                MyCrashHandler.crashVersionName = BaseDependence.getVersionName(c);
                MyCrashHandler.versionName = BaseDependence.getVersionName(c);
                MyCrashHandler.channel = MyCrashHandler.dependence.getChannel();
                ApplicationInfo applicationInfo = c.getApplicationInfo();
                if (applicationInfo != null) {
                    MyCrashHandler.appFlags = applicationInfo.flags;
                }
            } catch (Exception e) {
                MyCrashHandler.versionName = "";
                MyCrashHandler.crashVersionName = "";
                MyCrashHandler.productCode = "";
            }
            // Installed even when the setup above threw, so ANR sampling is still wired to the
            // handler.
            ANRChecker.getInstance().setListener(new MyCrashHandlerAnrSampleListener(handler));
        }

        TracerImpl tracerImpl = TracerImpl.getInstance();
        ApplicationDelegate.setTracer(tracerImpl);
        final Application application = ApplicationDelegate.getApplication();
        // The dumper runs on its own background thread, only when remote config enables it.
        if (RemoteConfig.isDumperEnabled()) {
            BackgroundThread backgroundThread = new BackgroundThread();
            backgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    String log = ("CMCDUMPER "
                            + "MOFANG DUMPER(" + RemoteConfig.isDumperEnabled() + ") "
                            + "REPORTER(" + RemoteConfig.isInfocEnabled() + ")");
                    CMCDumper.setDefaultPath(application);
                    CMCDumper.install();
                    if (RuntimeCheck.isMainProcess()) {
                        // Only the main process reports, with a first delay argument of 30 * 1000,
                        // which is 30000.
                        CMCDumper.report(30 * 1000, reportListener);
                    }
                }
            });
        }

        if (RuntimeCheck.isMainProcess()) {
            dependence.enabled = true;
            LogHelper.d("CommonTask", "arch_bit : " + CpuUtil.getArchBit() + ", cpu_family : " + CpuUtil.getArchName(CpuUtil.getCpuFamily()));
            // The IM message types and the letter listener, then IM itself, which signs in a saved
            // account.
            IMCommonWrapper.initMessages();
            IMManager.instance().init(application);
            // Push: the notification channels and the push handler, before any push is shown.
            NotificationCommon.createNotificationChannels(application);
            PushHelper.init(application);
        }
    }

    /**
     * One static listener is shared by every caller. A failed upload passes this same listener
     * back to the dumper.
     */
    static CMCDumper.CMCDumperReportListener reportListener = new CMCDumper.CMCDumperReportListener() {
        @Override
        public boolean isNeedReportToInfoc() {
            return RemoteConfig.isInfocEnabled();
        }

        @Override
        public boolean reportJniCrashToInfoc(long ftime, long fsize, long fcrc, String fdesc) {
            // ftime is divided by 1000 before sending, so 1,500,000 becomes 1500. A null fdesc is
            // sent as the text "null".
            new BaseTracerImpl("kewl_crash_dump_jni").putLong("ftime", ftime / 1000)
                    .putLong("fsize", fsize).putLong("fcrc", fcrc).putString("fdesc", String.valueOf(fdesc))
                    .report();
            String tlog = "REPORT-JNI-DUMP "
                    + " ftime(" + ftime + ")"
                    + " fsize(" + fsize + ")"
                    + " fcrc(" + fcrc + ")"
                    + " fdesc(" + fdesc + ")";
            LogHelper.x("JNI-CRASH", tlog);
            return true;
        }

        @Override
        public boolean isNeedUploadDumpFile() {
            // Uploading is requested only when the remote crash upload type is exactly 1.
            return 1 == RemoteConfig.getCrashUploadType();
        }

        @Override
        public boolean uploadJniCrashFile(final String file, final long ftime, final long fsize,
                final long fcrc, final CMCDumper.CMCDumperUploadListener listener) {
            // Returns false without uploading when network info is unavailable or the device is
            // offline.
            CMIMNetworkHelper.CMIMNetworkInfo networkInfo = CMIMNetworkHelper.getNetworkInfo(true);
            if (null == networkInfo) {
                return false;
            }

            if (!networkInfo.isOnline()) {
                return false;
            }

            // Reports true only when the upload call returns 0. Otherwise the outcome arrives
            // later through the callbacks below.
            return CMIMUploaderHelper.uploadDumpFile(file, new CMIMUploadListener() {

                @Override
                public void onCMIMUploadSuccessed(CMIMUploaderContext context) {
                    String fdl = null;
                    if (null != context && null != context.tokenModel
                            && null != context.tokenModel.data) {
                        // fdl stays null unless the context, its token model and the model's data
                        // are all present.
                        fdl = context.tokenModel.data.fdl;
                        byte[] data = null;
                        try {
                            data = fdl.getBytes("UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        // The UTF-8 bytes of fdl are Base64-encoded. If the bytes are empty or the
                        // encoding gives an empty result, the raw fdl is kept.
                        if (null != data && data.length > 0) {
                            String temp = Base64Utils.encode(data);
                            if (null != temp && temp.length() > 0) {
                                fdl = temp;
                            }
                        }
                    }

                    if (null != listener) {
                        // Always reports status 0 with the original ftime, fsize and fcrc, even
                        // when fdl is null.
                        listener.onCMCDumperUploadCallback(0, ftime, fsize, fcrc, fdl);
                    }

                    File f = new File(file);
                    // The local dump file is removed only after a successful upload, so a failed
                    // one keeps it for a retry.
                    if (f.exists() && f.isFile()) {
                        f.delete();
                    }
                }

                @Override
                public void onCMIMUploadProgress(CMIMUploaderContext context) {
                }

                @Override
                public void onCMIMUploadFailed(CMIMUploaderContext context, int error,
                        String errorMsg, int extendedError, String extendedErrorCode) {
                    // Schedules another report with a delay argument of 3 * 60 * 1000, which is
                    // 180000, using this same listener, so failures keep retrying.
                    CMCDumper.report(3 * 60 * 1000, reportListener);
                }
            }) == 0;
        }
    };

    @Override
    final void initAfterUserAuthorize() {
        KInfocCommon.setPrivacyAuthorized(true);

        // Only processes other than the main one send the tracking super properties, on a
        // background thread.
        if (!RuntimeCheck.isMainProcess()) {
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    SensorsTracerUtils.trackSuperProperties(ApplicationDelegate.getContext());
                }
            });
        }
    }

    @Override
    final String getTaskName() {
        return "CommonTask";
    }
}
