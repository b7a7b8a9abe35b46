/*
 * Base holder for one download's url, target path, error text, state and listener, plus two
 * callback interfaces for reporting state changes.
 */
package com.cm.common.download.http;

import com.cm.common.download.DownloadRequest;

public abstract class Download {

	public interface DownloadObserver {
		void onStateChanged(int state);
	}

	public interface DownloadListener {
		void onStateChanged(int state, DownloadRequest info, int resultCode);
	}

	/**
	 * 下载url
	 */
	protected String url;

	/**
	 * 下载到本地的文件路径
	 */
	protected String path;

	/**
	 * 错误原因
	 */
	protected String errorMessage;

	/**
	 * 下载状态
	 */
	protected int state;

	protected DownloadListener listener;

}
