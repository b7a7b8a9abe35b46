/*
 * Runs one log upload on its own thread. It flushes the log helper, keeps the UIPro .xlog files
 * that pass the time filter, optionally appends the logs from collectImLogs, and hands the
 * combined list to zipAndUploadLogs.
 */
package com.cm.crash;

import com.cm.common.runtime.ApplicationDelegate;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;

public final class RecordLogUploaderUploadThread extends Thread {
	public RecordLogUploaderUploadThread(final RecordLogUploader uploader, String threadName, final long limit, final boolean includeImLogs, final String suffix) {
		super(threadName);
		this.uploader = uploader;
		sinceTime = limit;
		this.includeImLogs = includeImLogs;
		this.suffix = suffix;
	}   

	@Override
	public final void run() {
		//上传logs
		try {

			// Flushing first writes buffered entries out, so the files listed next contain them.
			LogHelper.getInstance().flush();

			File[] files = null;
			File[] IMFiles = null;
			File[] filteredFiles = null;

			String dir = LogFileUtils.getLogDir(ApplicationDelegate.getContext(), "logs").getAbsolutePath();
			files = LogFileUtils.listFilesByPrefixAndSuffix(dir, "UIPro", ".xlog");
			if (files != null) {
				filteredFiles = LogFileFilter.filterLogFilesByTime(files, sinceTime);
			}
			// With no UIPro logs left after filtering, nothing is uploaded, not even the IM logs.
			if(filteredFiles==null || filteredFiles.length<=0){	//不满足条件的话就不再继续处理
				return;
			}
			
			if(includeImLogs) {
				IMFiles = RecordLogUploader.collectImLogs(uploader);
			}

			int logFileSize = 0;
			if(IMFiles != null){
				logFileSize = IMFiles.length;
			}
			// The UIPro logs come first, followed by the collected logs.
			File[] allFiles = new File[filteredFiles.length+logFileSize];
			System.arraycopy(filteredFiles, 0, allFiles, 0, filteredFiles.length);
			if(logFileSize > 0){
				System.arraycopy(IMFiles, 0, allFiles, filteredFiles.length, IMFiles.length);
			}

			RecordLogUploader.zipAndUploadLogs(uploader, allFiles, dir, ConflictCommons.getDumpUrl(), suffix);
		} catch(final Exception e) {
			// 上传失败时忽略
		} finally {
			// Runs on every exit, including the early return and swallowed exceptions, so
			// uploading does not stay true after this thread ends.
			synchronized(uploader.lock) {
				uploader.uploading = false;
			}
		}
	}
	
	final RecordLogUploader uploader;
	/**
	 * Time limit passed to LogFileFilter.filterLogFilesByTime.
	 */
	final long            sinceTime;
	final boolean         includeImLogs;
	final String          suffix;
}
