package com.cmcm.livesdk;

import com.cm.common.util.ICommonCloudConfig;
import com.cmcm.GlobalEnv;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.util.CloudConfigDefine;

/**
 * Download settings read by the common download code; most values are fixed here.
 */
public class DefaultCloudDownloadConfig implements ICommonCloudConfig {
	private static DefaultCloudDownloadConfig instance;

	@Override
	public final boolean isDownloadResuming() {
		// The boxed value is dropped, so this line has no effect on the result.
		Integer.valueOf(2);
		// Resuming is on while the cloud value is 0, which is also the fallback when none is set;
		// any other value turns it off.
		return CloudConfigExtra.getIntValue("download_resuming", "is_download_resuming", 0) == 0;
	}

	@Override
	public final int getRetryCount() {
		// The count, timeout, thread count and host below are fixed at 0 or empty.
		return 0;
	}

	@Override
	public final int getTimeout() {
		return 0;
	}

	@Override
	public final int getThreadCount() {
		return 0;
	}

	@Override
	public final String getDownloadHost() {
		return "";
	}

	@Override
	public final boolean isDownloadRetryEnabled() {
		return CloudConfigDefine.isDownloadRetryEnabled();
	}

	@Override
	public final boolean isDownloadCheckEnabled() {
		return CloudConfigDefine.isDownloadCheckEnabled();
	}

	@Override
	public final boolean isChina() {
		return GlobalEnv.isChina(GlobalEnv.getIsoCountryCode());
	}

	@Override
	public final boolean isDownloadStatEnabled() {
		return CloudConfigDefine.isDownloadStatEnabled();
	}
}
