/*
 * Writes a zip archive to a file. open() deletes any file already at the path and builds a chain
 * of file, buffer and zip streams. addFileToZip and addDirectoryToZip then append entries, and
 * close() shuts the chain down. The three stream fields are the shared state: the object counts as
 * open only while all three are set, so entries can be added only between a successful open and
 * close. Failures come back as negative int codes instead of exceptions, and each step has its own
 * codes. addDirectoryToZip walks a directory tree to a given depth and calls addFileToZip for each
 * plain file.
 */
package com.cmcm.cmim;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CMZFile {
    public FileOutputStream fileOutput;
    public BufferedOutputStream bufferedOutput;
    public ZipOutputStream zipOutput;
    /**
     * Set only once open() has built all three streams.
     */
    String filePath;

    /**
     * test if file stream is closed or not
     *
     * @return boolean
     */
    public final boolean isClosed() {
        // Any one null stream makes the object count as closed, so addFileToZip refuses to write
        // after a partly failed open.
        if (null == this.fileOutput) {
            return true;
        }

        if (null == this.bufferedOutput) {
            return true;
        }

        if (null == this.zipOutput) {
            return true;
        }

        return false;
    }

    /**
     * open file stream
     *
     * @param filePath file-path
     * @return int
     */
    public final int open(String filePath) {
        if (null == filePath || filePath.isEmpty()) {
            return -1;
        }

        // A second open is refused with -2 until close() has run.
        if (!this.isClosed()) {
            return -2;
        }

        File localFile = new File(filePath);
        // An existing file is removed first, so the archive starts empty. If the delete fails, -11
        // is returned before any stream is built.
        if (localFile.exists()) {
            boolean delResult = localFile.delete();
            if (!delResult) {
                return -11;
            }
        }

        // The streams are layered file, then buffer, then zip, so zip output is buffered before it
        // reaches disk. Exceptions here are only printed; success is judged below by checking all
        // three fields.
        try {
            this.fileOutput = new FileOutputStream(filePath);
            this.bufferedOutput = new BufferedOutputStream(this.fileOutput);
            this.zipOutput = new ZipOutputStream(this.bufferedOutput);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // For example, if the FileOutputStream constructor throws, fileOutput stays null and -10
        // is returned.
        if (null != this.fileOutput && null != this.bufferedOutput && null != this.zipOutput) {
            this.filePath = filePath;

            return 0;
        } else {
            return -10;
        }
    }

    /**
     * close file stream
     */
    public final void close() {
        // The streams are closed outermost first. Closing the ZipOutputStream finishes the archive
        // and flushes it through the buffer. Each field is set to null even when close throws, so
        // the object always ends up closed.
        if (null != this.zipOutput) {
            try {
                this.zipOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            this.zipOutput = null;
        }

        if (null != this.bufferedOutput) {
            try {
                this.bufferedOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            this.bufferedOutput = null;
        }

        if (null != this.fileOutput) {
            try {
                this.fileOutput.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            this.fileOutput = null;
        }
    }

    /**
     * add file to zip
     *
     * @param localPathName local pathname
     * @param zipPathName   zip pathname
     * @return Int
     */
    public final int addFileToZip(String localPathName, String zipPathName) {
        if (null == localPathName || localPathName.isEmpty()) {
            return -1;
        }

        if (this.isClosed()) {
            return -2;
        }

        // With no zip name, the last "/"-separated part of the local path is used, so "logs/a.txt"
        // becomes "a.txt". split drops trailing empty parts, so "logs/" gives "logs", and "/"
        // splits to an empty array and returns -3.
        if (null == zipPathName || zipPathName.isEmpty()) {
            String[] pathParts = localPathName.split("/");
            if (null == pathParts || pathParts.length <= 0) {
                return -3;
            }

            zipPathName = pathParts[pathParts.length - 1];
            if (null == zipPathName || zipPathName.isEmpty()) {
                return -4;
            }
        }

        FileInputStream inputFile = null;
        BufferedInputStream inputBuffered = null;

        try {
            inputFile = new FileInputStream(localPathName);
            inputBuffered = new BufferedInputStream(inputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (null == inputFile) {
            return -10;
        }

        // If the buffer could not be built, the raw file stream is closed before returning -11.
        if (null == inputBuffered) {
            try {
                inputFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return -11;
        }

        boolean addStepResult = true;
        ZipEntry zipItem = new ZipEntry(zipPathName);

        // A failed entry header skips the copy. From here both input streams are closed on every
        // path, and then -20 is returned for a failed header or -21 for a failed copy.
        try {
            zipOutput.putNextEntry(zipItem);
        } catch (IOException e) {
            e.printStackTrace();
            addStepResult = false;
        } catch (Exception e) {
            e.printStackTrace();
            addStepResult = false;
        } catch (Throwable e) {
            e.printStackTrace();
            addStepResult = false;
        }

        boolean writeStepResult = true;
        if (!addStepResult || 0 != this.copyStreamToZip(inputBuffered)) {
            writeStepResult = false;
        }

        try {
            inputBuffered.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            inputFile.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (!addStepResult) {
            return -20;
        }

        if (!writeStepResult) {
            return -21;
        }

        return 0;
    }

    // Stream-data fill to zip
    private int copyStreamToZip(BufferedInputStream input) {
        int nRet;
        // Data is copied in 16 KiB chunks (0x4000 bytes) until read returns -1. Read errors give
        // -10 to -12 and write errors give -20 to -22; the caller checks only for nonzero.
        byte[] buff = new byte[0x4000];

        do {
            try {
                nRet = input.read(buff);
            } catch (IOException e) {
                e.printStackTrace();
                return -10;
            } catch (Exception e) {
                e.printStackTrace();
                return -11;
            } catch (Throwable e) {
                e.printStackTrace();
                return -12;
            }

            if (-1 == nRet) {
                break;
            }

            try {
                this.zipOutput.write(buff, 0, nRet);
            } catch (IOException e) {
                e.printStackTrace();
                return -20;
            } catch (Exception e) {
                e.printStackTrace();
                return -21;
            } catch (Throwable e) {
                e.printStackTrace();
                return -22;
            }
        } while (true);

        return 0;
    }

    /**
     * Adds the files under root plus path to the zip under szZipPathName. It descends into
     * subdirectories while nMaxRecursiveDepth is above zero, so depth 0 adds only the files
     * directly inside.
     */
    public final int addDirectoryToZip(String szLocalPathRoot, String szLocalPathName, String szZipPathName, int nMaxRecursiveDepth) {
        if (null == szLocalPathRoot || szLocalPathRoot.length() <= 0) {
            return -1;
        }

        // The local path is made to end with "/" so child names can be appended: "logs" becomes
        // "logs/", and null or empty becomes "/".
        if (null == szLocalPathName || szLocalPathName.isEmpty()) {
            szLocalPathName = "/";
        } else {

            String szTail = szLocalPathName.substring(szLocalPathName.length() - 1);

            if (!szTail.contentEquals("/")) {
                szLocalPathName += "/";
            }
        }

        File dir = new File(szLocalPathRoot + szLocalPathName);
        if (!dir.exists()) {
            return -10;
        }

        File[] files = dir.listFiles();

        // An empty or unreadable directory returns -11. An empty subdirectory is skipped by its
        // parent, so only an unreadable one makes the parent fail with -20.
        if (null == files || files.length <= 0) {
            // An empty or unreadable directory returns -11. An empty subdirectory is skipped by
            // its parent, so only an unreadable one makes the parent fail with -20.
            return -11;
        }

        // An empty prefix stays "", so entries sit at the archive root. Otherwise a trailing "/"
        // is added by checking the last UTF-8 byte, so "day" becomes "day/".
        if (null == szZipPathName || szZipPathName.isEmpty()) {
            szZipPathName = "";
        } else {
            byte[] bytes = null;

            try {
                bytes = szZipPathName.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (null == bytes || bytes.length <= 0 || (byte) '/' != bytes[bytes.length - 1]) {
                szZipPathName += "/";
            }
        }

        for (int i = 0; i < files.length; ++i) {
            File file = files[i];

            if (file.isDirectory()) {
                // Subdirectories past the depth limit are skipped without error. The child name is
                // passed without a trailing slash, and the callee adds one to both paths.
                if (nMaxRecursiveDepth > 0) {
                    File[] subFiles = file.listFiles();
                    if (null != subFiles && subFiles.length <= 0) {
                        continue;
                    }
                    if (0 != this.addDirectoryToZip(
                            szLocalPathRoot,
                            szLocalPathName + file.getName(),
                            szZipPathName + file.getName(),
                            nMaxRecursiveDepth - 1)) {
                        return -20;
                    }
                }
            } else if (file.isFile()) {
                // The first file that fails stops the walk with -21. Entries already written stay
                // in the archive.
                String szLocalPathFileName = szLocalPathRoot + "/" + szLocalPathName + file.getName();
                String szZipPathFileName = szZipPathName + file.getName();

                if (0 != this.addFileToZip(szLocalPathFileName, szZipPathFileName)) {
                    return -21;
                }
            }
        }

        return 0;
    }
}
