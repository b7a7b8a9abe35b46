/*
 * Writes a file or folder tree into a zip, and extracts a zip stream into a directory. zipFolder
 * recurses through addToZip, naming entries relative to the source's parent so that the archive's
 * root is the source name itself. unzip reads entries one at a time through unzipEntry, which
 * rejects any entry that resolves outside the target and creates parent folders as needed.
 */
package com.cmcm.debug;

import com.cm.crash.PathOperFunc;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

	/**
	 * Zip compressed path
	 * 
	 * @param source
	 *            source file or folder
	 * @param targetZipFile
	 *            zip file
	 */
	public static void zipFolder(String source, String targetZipFile)
			throws Exception {
		if (source == null || targetZipFile == null)
			return;

		// create zip out stream
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(
				targetZipFile));

		try {
			File sourceFile = new File(source);
			// For example, source "/sd/_live_log_" gives parentDir "/sd/" and entries such as
			// "_live_log_/device-info.txt".
			addToZip(sourceFile.getParent() + File.separator, sourceFile.getName(),
					zos);

			zos.flush();
		} finally {
			zos.close();
		}
	}

	private static void addToZip(String parentDir, String name,
			ZipOutputStream zos) throws Exception {
		if (zos == null)
			return;

		File file = new File(parentDir + name);

		if (file.isFile()) {
			// The entry name is the path relative to parentDir, and the content is copied in
			// 1024-byte chunks.
			ZipEntry zipEntry = new ZipEntry(name);
			FileInputStream fis = new FileInputStream(file);

			try {
				zos.putNextEntry(zipEntry);
				byte[] data = new byte[1024];
				int bytesRead = 0;
				while ((bytesRead = fis.read(data, 0, 1024)) != -1) {
					zos.write(data, 0, bytesRead);
				}
			} finally {
				fis.close();
			}
		} else {
			// Folder
			PathOperFunc.IKStringList folderList = PathOperFunc.listFiles(file
					.getPath());
			if (folderList == null) {
				if (folderList != null)
					folderList.close();
				return;
			}

			try {
				int childCount = folderList.size();

				// Only files get entries otherwise, so without this an empty folder would leave
				// nothing in the archive.
				if (childCount <= 0) {
					// Empty Folder
					zos.putNextEntry(new ZipEntry(name + File.separator));
				}

				for (int i = 0; i < childCount; i++) {
					// The recursion keeps parentDir fixed and extends name, so each nested entry
					// carries its full relative path.
					addToZip(parentDir, name + File.separator
							+ folderList.get(i), zos);
				}
			} finally {
				if (folderList != null)
					folderList.close();
			}
		}
	}

	/*
	 * UnZip
	 */

	public static void unzip(InputStream is, File destDirectory)
			throws IOException {
		if (is == null)
			return;

		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is));
		try {
			ZipEntry e;
			while ((e = zin.getNextEntry()) != null) {
				unzipEntry(zin, e, destDirectory);
			}
		} finally {
			zin.close();
		}
	}

	private static void unzipEntry(ZipInputStream zin, ZipEntry entry,
			File outputDir) throws IOException {

		File outputFile = new File(outputDir, entry.getName());

		// reject entries that would be written outside the target directory
		String outputDirPath = outputDir.getCanonicalPath();
		String outputFilePath = outputFile.getCanonicalPath();
		// Canonical paths resolve ".." segments. Under /out, "a/../b" becomes /out/b and is
		// allowed, while "../a.txt" becomes /a.txt, throws, and ends unzip with the stream closed.
		if (!outputFilePath.equals(outputDirPath)
				&& !outputFilePath.startsWith(outputDirPath + File.separator)) {
			throw new IOException("Zip entry is outside of the target directory: "
					+ entry.getName());
		}

		if (entry.isDirectory()) {
			createDir(outputFile);
			return;
		}

		// Entries need not list their parent folders first, so each file ensures its own parent
		// exists.
		createDir(outputFile.getParentFile());

		FileOutputStream outputStream = new FileOutputStream(outputFile);

		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = zin.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
		} finally {
			// we must always close the output file
			outputStream.close();
		}
	}

	private static void createDir(File dir) throws IOException {
		// An existing directory passes. If mkdirs fails, for example because a plain file sits at
		// that path, FileNotFoundException is thrown.
		if (dir.isDirectory()) {
			return;
		}

		if (!dir.mkdirs()) {
			throw new FileNotFoundException("Failed to ensure directory: "
					+ dir.getAbsolutePath());
		}
	}
}
