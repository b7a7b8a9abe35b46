/*
 * Appends the platform separator to a path unless it already ends in one; null or empty gives the
 * separator alone.
 */
package com.cm.crash;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
	public static String appendSeparator(String path) {
    	if (TextUtils.isEmpty(path)) {
    		return File.separator;
        }
        if (path.charAt(path.length() - 1) == File.separatorChar) {
            return path;
        } else {
            return  path + File.separatorChar;
        }
    }

}
