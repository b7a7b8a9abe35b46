/*
 * Answers the common cloud-config interface for download and web-cache behaviour. Most values are
 * read again on every call from cloud switches, a local service setting, the detected country,
 * application timing fields and build info, while the retry, timeout, thread and host getters
 * return fixed zero or empty values.
 */
package com.cmcm.livesdk;

import com.cm.common.util.ICommonCloudConfig;
import com.cm.crash.Env;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.GlobalEnv;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.util.CloudConfigDefine;

public class DefaultCloudDownloadConfig implements ICommonCloudConfig {
	private static DefaultCloudDownloadConfig instance;

	@Override
	public final boolean isDownloadResumingEnabled() {
		Integer.valueOf(2);
		// Resuming counts as enabled exactly when the value read for this key equals 0, so any
		// non-zero cloud value turns resuming off.
		return CloudConfigExtra.getInt("download_resuming", "is_download_resuming", 0) == 0;
	}

	/**
	 * This getter and the next three give fixed values, 0 or an empty host string, rather than
	 * reading any configuration.
	 */
	public final int getRetryCount() {
		return 0;
	}

	public final int getTimeout() {
		return 0;
	}

	public final int getThreadCount() {
		return 0;
	}

	public final String getDownloadHost() {
		return "";
	}

	public final boolean isDownloadRetryEnabled() {
		return CloudConfigDefine.isDownloadRetryEnabled();
	}

	public final boolean isDownloadCheckEnabled() {
		return CloudConfigDefine.isDownloadCheckEnabled();
	}

	@Override
	public final boolean isChinaRegion() {
		// Derives the region from the ISO country code on each call, so a changed country code is
		// seen at the next query.
		return GlobalEnv.isChina(GlobalEnv.getIsoCountryCode());
	}

	public final boolean isDownloadStatEnabled() {
		return CloudConfigDefine.isDownloadStatEnabled();
	}

	@Override
	public final boolean isHttpTrustEnabled() {
		// Both conditions must hold: the cloud trust switch is on and the local https_pack_capture
		// setting, read with false as its fallback, is not set.
		return CloudConfigDefine.isHttpTrustSwitchOn()
				&& !ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("https_pack_capture", false);
	}

	@Override
	public final boolean isManualWebClearCache() {
		return CloudConfigDefine.isManualWebClearCash();
	}

	@Override
	public final int getCachedTime() {
		return (int) BloodEyeApplication.cachedTime;
	}

	@Override
	public final int getLastStartTime() {
		return (int) BloodEyeApplication.lastStartTime;
	}

	@Override
	public final boolean isUseWebClear() {
		return CloudConfigDefine.isUseWebClear();
	}

	@Override
	public final int getVersionCode() {
		return Env.getVersionCode();
	}

	@Override
	public final String getVersionName() {
		return Env.getVersionName();
	}
}
