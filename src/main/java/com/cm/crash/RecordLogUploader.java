/*
 * Gathers today's IM and QAV SDK logs, the crash dumps, the CMIM logs and the zego logs into one
 * file list, then zips a given list into a single archive, uploads it and deletes the source files
 * on success. One eagerly built instance holds the userId that names the upload, plus the
 * uploading flag and its lock, which the upload thread clears when it ends. collectImLogs and
 * zipAndUploadLogs take that instance as an argument, and RecordLogUploaderUploadThread calls them
 * in that order.
 */
package com.cm.crash;

import android.text.TextUtils;

import com.cm.common.device.AppEnvUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmim.CMIMSDK;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * 录演日志上传。
 */
public class RecordLogUploader {
	public static RecordLogUploader getInstance() {
		return instance;
	}
	
	public interface ImLogCallback
	{
		File getLogFile();
	}
	
	/**
	 * Names the upload when set; when it is empty, the URL-encoded Android ID is used instead.
	 */
	public String userId;
	private static RecordLogUploader instance = new RecordLogUploader();
	/**
	 * Guarded by lock; RecordLogUploaderUploadThread resets it to false when its run ends.
	 */
	public Boolean uploading = false;
	public Object lock = new Object();
	
	/**
	 * Locates the CMIM log directory from the SDK's data dir, giving null when that is empty so
	 * CMIM logs are skipped.
	 */
	ImLogCallback imLogCallback = new ImLogCallback() {
		@Override
		public final File getLogFile() {
			CMIMSDK.getInstance();
			final String dataDir = CMIMSDK.getDataDir();
			if (TextUtils.isEmpty(dataDir)) {
				LogHelper.d("CMIM", "cmim log path null");
				return null;
			}
			return (new File(dataDir));
		}			
	};

	private RecordLogUploader()
	{
	}

	// 收集IM、crash及zego相关日志
	static File[] collectImLogs(RecordLogUploader uploader) {
		File dataDirForImSdk = new File(Commons.getStorageDir() + "imsdklogs" + File.separator);
		// The IM and QAV file names searched for carry today's date in yyyyMMdd form.
		String timeString = new SimpleDateFormat("yyyyMMdd").format(new Date());

		File[] qavLogFiles = LogFileUtils.listFilesMatching(dataDirForImSdk, "QAVSDK_" + timeString + ".log", 1);
		File[] imLogFiles = LogFileUtils.listFilesMatching(dataDirForImSdk, "imsdk_" + timeString + ".log", 1);

		DumpPaths.getInstance();
		File[] crashLogFiles = LogFileUtils.listFilesByPrefix(DumpPaths.getDumpDir(), "crash_");
		File[] zegoLogFiles = LogFileUtils.listFilesMatching(ApplicationDelegate.getApplication().getExternalFilesDir(null), "zegoavlog[0-9]*.txt", 5);

		final ImLogCallback callback = uploader.imLogCallback;
		final File imSdkHomeDir = (null != callback ? callback.getLogFile() : null);
		final File[] cmimLogFiles = (null != imSdkHomeDir ? LogFileUtils.listFilesMatching(imSdkHomeDir, "cmim.[0-9]*.log", 64) : null);

		// Result order is the CMIM logs, then the first QAV log, the first crash dump and the
		// first IM log, and finally every zego log; from the QAV, crash and IM arrays only the
		// first match is taken.
		ArrayList<File> chossedFiles = new ArrayList<File>();
		File qavLogFile = null;
		if(qavLogFiles!=null && qavLogFiles.length>0) {
			qavLogFile = qavLogFiles[0];
			// A file longer than 5,000,000 bytes is replaced by what LogFileUtils.cutFile returns
			// for that limit, and a null result drops the file.
			if(qavLogFile.length() > 5000000) {
				qavLogFile = LogFileUtils.cutFile(qavLogFile, 5000000);
			}
		}
		File crashLogFile = null;
		if(crashLogFiles!=null && crashLogFiles.length>0) {
			crashLogFile = crashLogFiles[0];
			if(crashLogFile.length() > 5000000) {
				crashLogFile = LogFileUtils.cutFile(crashLogFile, 5000000);
			}
		}
		if (null != cmimLogFiles && cmimLogFiles.length > 0) {
			for (int index = 0; index < cmimLogFiles.length; ++index) {
				File cmimLogFile = cmimLogFiles[index];
				if(null == cmimLogFile) {
					continue;
				}
				
				if(cmimLogFile.length() > 5000000) {
					cmimLogFile = LogFileUtils.cutFile(cmimLogFile, 5000000);
				}

				if (null != cmimLogFile) {
					chossedFiles.add(cmimLogFile);
				}
			}
		}
		if(null != qavLogFile) {
			chossedFiles.add(qavLogFile);
		}
		if(null != crashLogFile) {
			chossedFiles.add(crashLogFile);
		}

		File imLogFile = null;
		if (imLogFiles != null && imLogFiles.length > 0) {
			imLogFile = imLogFiles[0];
			if(imLogFile.length() > 5000000) {
				imLogFile = LogFileUtils.cutFile(imLogFile, 5000000);
			}
			if(imLogFile != null) {
				chossedFiles.add(imLogFile);
			}
		}
		
		if(null != zegoLogFiles && zegoLogFiles.length > 0) {
			chossedFiles.addAll(Arrays.asList(zegoLogFiles));
		}
		File[] transapkFiles = chossedFiles.toArray(new File[0]);
		return transapkFiles;
	}

	// 压缩并上传日志
	static void zipAndUploadLogs(RecordLogUploader uploader, File[] allFiles, String dir, String uploadUrl, String suffix) {
		// An empty list uploads nothing, and a null dir also skips the zip and the upload.
		if(allFiles.length==0) return;

		NewsLog.debug();
		String zipName = null;
		if (dir != null) {
			zipName = FileUtils.appendSeparator(dir) + "record_res.zip";
		}
		NewsLog.debug();
		if(zipName != null) {
			File zipFile = new File(zipName);
			// Any record_res.zip left in dir is deleted first, so the archive holds only this
			// list.
			zipFile.delete();
			NewsLog.debug();
			boolean isZipSuccess = ZipHelper.zipFiles(allFiles, zipFile);

			if(isZipSuccess) {
				NewsLog.debug();
				NewsLog.debug();
				NewsLog.debug();
				String devID = URLEncoder.encode(AppEnvUtils.getAndroidId(ApplicationDelegate.getApplication()));
				String uid = uploader.userId;
				String userName = TextUtils.isEmpty(uid) ? devID : uid;
				
				// The uploaded name joins the fixed prefix, the user name and the suffix with
				// triple underscores; for userId u1 and suffix s it ends in ___u1___s.zip.
				String uploadZipName = "mobileduba___" + userName + "___" + suffix + ".zip";
				NewsLog.debug();
				boolean isUploadSuccess = UploadFile.uploadFile(uploadZipName, uploadUrl, zipFile, ConflictCommons.getServerIp());//上传压缩文件
				if(isUploadSuccess) {
					NewsLog.debug();
					// Source logs are deleted only after a successful upload, so after a failed
					// upload they remain on disk.
					LogFileUtils.deleteUnprotected(allFiles);
				}

			}
			NewsLog.debug();
			new StringBuilder("upload zip ").append(zipFile.getAbsolutePath());
			NewsLog.debug();
			// The local archive is removed whether or not the zip or the upload succeeded.
			zipFile.delete();
		}
	}
}
