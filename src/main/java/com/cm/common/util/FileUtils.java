/*
 * Static file helpers built on java.io: moveFile turns path strings into Files via toFileOrNull
 * and passes them to replaceFile, which copies the source into the destination with
 * writeStreamToFile and then removes the source with deleteFile. deleteRecursively removes a
 * directory tree depth first, and verifyFile streams a file through MD5 to compare with an
 * expected hex string. Failures come back as false rather than as exceptions.
 */
package com.cm.common.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File utils.
 */
public final class FileUtils {

    private static final String LINE_SEPARATOR;
    private static final char[] HEX_DIGITS;

    static {
        LINE_SEPARATOR = System.getProperty("line.separator");
        HEX_DIGITS = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };
    }

    private FileUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    // /////////////////////////////////////////////////////////////////////////
    // file about
    // /////////////////////////////////////////////////////////////////////////

    /**
     * String to file.
     *
     * @param filePath The path of file.
     * @return file, or {@code null} if the path is null or only whitespace
     */
    private static File toFileOrNull(final String filePath) {
        // Starts as true so that null, an empty string or one such as "  " all map to null; the
        // first non-whitespace character flips it and ends the scan.
        boolean isSpace = true;
        if (filePath != null) {
            for (int i = 0, len = filePath.length(); i < len; ++i) {
                if (!Character.isWhitespace(filePath.charAt(i))) {
                    isSpace = false;
                    break;
                }
            }
        }
        if (isSpace) return null;
        return new File(filePath);
    }

    /**
     * Move file.
     * <p>It will delete original file.</p>
     *
     * @param srcFilePath  The full path of source file.
     * @param destFilePath The full path of destination file.
     * @return {@code true}: move file success<br>{@code false}: move file fail
     */
    public static boolean moveFile(final String srcFilePath, final String destFilePath) {
        File srcFile = toFileOrNull(srcFilePath);
        File destFile = toFileOrNull(destFilePath);
        new OnReplaceListener() {
        };
        return replaceFile(srcFile, destFile);
    }

    private static boolean replaceFile(File oldFile, File newFile) {
        if (null == oldFile || null == newFile) {
            return false;
        }

        // Equal paths are refused because deleting the existing destination would delete the
        // source itself before it could be copied.
        if (oldFile.equals(newFile)) {
            return false;
        }

        // oldFile doesn't exist or isn't a file
        if (!oldFile.exists() || !oldFile.isFile()) {
            return false;
        }

        // newFile already exists, remove it first
        if (newFile.exists()) {
            // Once this succeeds the old destination is gone, so any later failure leaves nothing
            // at that path.
            if (!newFile.delete()) {// unsuccessfully delete then return false
                return false;
            }
        }

        File parent = newFile.getParentFile();
        // A bare name such as "a.txt" has no parent and is refused; otherwise the parent must
        // already be a directory or be created along with its ancestors.
        boolean success = parent != null && (parent.exists() ? parent.isDirectory() : parent.mkdirs());
        if (!success) {
            return false;
        }

        try {
            // Copies bytes instead of renaming and deletes the source only after a full copy; if
            // that delete fails the copy stays and false is returned.
            return writeStreamToFile(newFile, new FileInputStream(oldFile)) && deleteFile(oldFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }


    public interface OnReplaceListener {
    }

    /**
     * Depth first: files in a directory are deleted, subdirectories recursed into, then the
     * directory itself. A missing path counts as success, a plain file passed in is refused, and
     * the first failed delete stops the walk, leaving the rest in place.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (!file.isDirectory()) {
            return false;
        }
        File[] files = file.listFiles();
        if (files != null && files.length != 0) {
            for (File child : files) {
                if (child.isFile()) {
                    if (!child.delete()) {
                        return false;
                    }
                } else if (child.isDirectory()) {
                    if (!deleteRecursively(child)) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }

    /**
     * Delete file.
     *
     * @param srcFile The source file.
     * @return {@code true}: delete file success or file doesn't exist<br>{@code false}: delete file failed
     */
    public static boolean deleteFile(final File srcFile) {
        if (srcFile == null) return false;
        if (!srcFile.exists()) return true;
        // Only regular files are deleted; an existing directory gives false.
        return srcFile.isFile() && srcFile.delete();
    }

    /**
     * True when the file's MD5 equals md5 (any case), or when no md5 is given to check against.
     */
    public static boolean verifyFile(final String filePath, final String md5) {
        // A null or empty expected hash skips the check and passes.
        if (md5 == null || md5.length() == 0) return true;
        File file = toFileOrNull(filePath);
        if (file == null || !file.isFile()) return false;
        InputStream is = null;
        try {
            java.security.MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            // Reads in 8 KB chunks so large files are hashed without being loaded whole.
            while ((len = is.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            // Ignores case, so upper- or lowercase expected hashes both match the hex from
            // MD5Util.bytesToHex; any exception below counts as a mismatch.
            return md5.equalsIgnoreCase(MD5Util.bytesToHex(digest.digest()));
        } catch (Exception e) {
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
    }


    // /////////////////////////////////////////////////////////////////////////
    // stream about
    // /////////////////////////////////////////////////////////////////////////

    private static boolean writeStreamToFile(final File filePath,
                                             final InputStream inputStream) {
        OutputStream outputStream = null;
        try {
            int outputStreamBufSize = 8192;
            outputStream = new BufferedOutputStream(new FileOutputStream(filePath));
            final byte[] buf = new byte[outputStreamBufSize];
            // read returns -1 at end of stream; each chunk of up to 8192 bytes goes through the
            // buffered stream.
            for (int len = 0; (len = inputStream.read(buf, 0, outputStreamBufSize)) != -1; ) {
                outputStream.write(buf, 0, len);
            }
            // Closing here flushes the buffer, so an error raised by that final write is caught
            // and gives false instead of success.
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The input stream is closed on every path, so the caller gives up ownership of
                // it.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
