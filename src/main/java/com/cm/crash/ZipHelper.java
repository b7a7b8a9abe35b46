/*
 * Writes every existing file in the array into a new zip archive, each entry named by the file's
 * base name, and skips files that do not exist. Any IOException makes it return false.
 */
package com.cm.crash;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

	public static boolean zipFiles(File[] files, File zipFileName) {
		boolean r = true;
		try {
			int BUFFER = 1024;
			byte data[] = new byte[BUFFER];
			int count;

			try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
					zipFileName))) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].exists()) {
					try (FileInputStream fi = new FileInputStream(files[i])) {
					// Entries use only the base name, so two files with the same name in different
					// directories collide, and the resulting ZipException makes the method return
					// false.
					out.putNextEntry(new ZipEntry(files[i].getName()));
					while ((count = fi.read(data, 0, BUFFER)) > 0) {
						out.write(data, 0, count);
					}
					fi.close();
					}
				}
			}
			out.flush();
			out.close();
			}
		} catch (IOException e) {
			r = false;
		}
		return r;
	}
}
