/*
 * Copies content packaged as zip files in the app's assets into the external Downloads directory
 * and answers whether a named file is already there. startDownload returns early on small-memory
 * devices, on names in progress and on names already cached; otherwise unzipAsset extracts
 * "<name>.zip" entry by entry. It reports 1000 on success or 1001 on an I/O error to an observer,
 * which deletes a partial file on failure and clears the in-progress mark. isCached, getCachedFile
 * and openCachedStream each resolve the name as a file directly inside that directory.
 */
package com.cmcm.util;

import android.os.Environment;
import android.text.TextUtils;

import com.cm.common.download.http.Download;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.live.utils.CommonsSDK;
import com.ralviria.recordlib.service.util.KewlLiveLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VideoDownloader {
	public static class MatchVideo {
	}

	private static VideoDownloader instance;
	/**
	 * Holds the names being extracted; startDownload creates the set lazily, and the observer
	 * removes each name when its extraction ends.
	 */
	private Set<String> downloadingTypes = null;

	private VideoDownloader() {
	}

	/**
	 * Creates the instance on the first call, checking again under the class lock so that
	 * concurrent first callers create only one.
	 */
	public static VideoDownloader getInstance() {
		if (instance == null) {
			synchronized (VideoDownloader.class) {
				if (instance == null) {
					instance = new VideoDownloader();
				}
			}
		}
		return instance;
	}

	/**
	 * Opens the file only when isCached finds it non-empty. The caller owns the stream and must
	 * close it; null means there is no usable cache or the open failed.
	 */
	public static InputStream openCachedStream(String typeId) {
		if (isCached(typeId)) {
			File file = null;
			file = getCachedFile(typeId);
			if (file == null)
				return null;
			try {
				return new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * A name counts as cached only if it is a regular file of at least one byte directly inside
	 * the Downloads directory; a null name or a missing directory gives false.
	 */
	private static boolean isCached(String typeId) {
		File file = null;
		final String externalDir = CommonsSDK.getExternalDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		final StringBuilder sb = new StringBuilder(externalDir);
		file = new File(sb.append(File.separator).toString());
		boolean tag = false;
		if (file.exists() && file.isDirectory()) {
			if (typeId == null) {
				return false;
			}
			final File child = new File(file.getAbsolutePath(), typeId);
			if (child.exists() && child.isFile() && child.length() > 0) {
				tag = true;
			}
		}
		return tag;
	}

	/**
	 * Unlike isCached, this also returns an empty file, which lets the failure path delete a
	 * zero-length leftover. Directories and missing files give null.
	 */
	static File getCachedFile(String typeId) {
		File file = null;
		final String externalDir = CommonsSDK.getExternalDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		final StringBuilder sb = new StringBuilder(externalDir);
		file = new File(sb.append(File.separator).toString());
		if (file.exists() && file.isDirectory()) {
			if (typeId == null) {
				return null;
			}
			File tmp = new File(file.getAbsolutePath(), typeId);
			if (tmp.exists() && !tmp.isDirectory()) {
				file = tmp;
			} else {
				file = null;
			}
		} else {
			file = null;
		}
		return file;
	}

	/**
	 * The guards run in order, and a small-memory device, a name already in progress, an empty
	 * name or an existing cache each return without work.
	 */
	public final void startDownload(final String fileName) {
		if (CommonsSDK.isSmallMemory()) {
			return;
		}

		if (downloadingTypes != null && downloadingTypes.contains(fileName)) {
			return;
		}

		if (TextUtils.isEmpty(fileName)) {
			return;
		}

		if (isCached(fileName)) {
			return;
		}
		String filepath = "";
		final String externalDir = CommonsSDK.getExternalDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
		final StringBuilder sb = new StringBuilder(externalDir);
		filepath = sb.append(File.separator).toString();
		if (downloadingTypes == null) {
			downloadingTypes = new HashSet<String>();
		}

		downloadingTypes.add(fileName);
		// unzipAsset runs synchronously on this thread, so the observer has fired and the name is
		// off downloadingTypes before the log line below runs. The cache check looks for a file
		// named exactly fileName, so a name counts as cached only if its zip holds a top-level
		// entry with that name.
		unzipAsset(fileName, filepath, new Download.DownloadObserver() {
			@Override
			public final void onStateChanged(int state) {
				// 1000 marks a completed extraction; anything else leaves a partial file behind
				if (state != 1000) {
					final File cachedFile = getCachedFile(fileName);
					if (cachedFile != null && cachedFile.exists() && cachedFile.isFile()) {
						cachedFile.delete();
					}
				}

				if (downloadingTypes != null) {
					downloadingTypes.remove(fileName);
				}
			}
		});
		KewlLiveLogger.log("startDecompression  type:" + fileName);
	}


	/**
	 * Each file entry is written to filePath plus its entry name. Directories are made with mkdir,
	 * one level at a time, so a file whose folder no earlier entry created fails with an
	 * IOException and reports 1001.
	 */
	private static void unzipAsset(String fileName, String filePath, Download.DownloadObserver downloadObserver) {
		InputStream is = null;
		try {
			is = ApplicationDelegate.getContext().getAssets().open(fileName + ".zip");
			File dir = new File(filePath);
			ZipInputStream zfile = new ZipInputStream(is);
			ZipEntry entry = zfile.getNextEntry();
			// One 1 MiB buffer is reused for every entry.
			byte data[] = new byte[1024 * 1024];
			while (entry != null) {
				String entryName = entry.getName();
				int size = 0;
				if (!entry.isDirectory()) {
					File file = new File(filePath + File.separator + entryName);
					file.createNewFile();
					FileOutputStream fout = new FileOutputStream(file);
					try {
						// read returns -1 at the end of the current entry, which ends the copy for
						// that entry only.
						while ((size = zfile.read(data)) > 0) {
							fout.write(data, 0, size);
						}
					} finally {
						fout.close();
					}
				} else {
					File file = new File(filePath + File.separator + entryName);
					file.mkdir();
				}
				entry = zfile.getNextEntry();
			}
			zfile.close();
			// 1000 is reported only after every entry has been written and the zip stream is
			// closed.
			downloadObserver.onStateChanged(1000);
		} catch (IOException e) {
			e.printStackTrace();
			downloadObserver.onStateChanged(1001);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
