/*
 * Packs a list of files into one zip archive, storing each file under its bare name and reporting
 * success or failure as a boolean.
 */
package com.alterel.base.crash.util.compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipHelper {
    public static boolean compressFiles(File[] files, File zippedFile) {
        try {
            int bytesRead;
            byte[] buffer = new byte[1024];
            try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zippedFile))) {
            for (int i = 0; i < files.length; i++) {
                // Files that do not exist are skipped, and the rest of the archive is still
                // written.
                if (files[i].exists()) {
                    try (FileInputStream in = new FileInputStream(files[i])) {
                    // Entries use only the file name, so two inputs with the same name in
                    // different folders make putNextEntry throw, and the method then returns
                    // false.
                    zos.putNextEntry(new ZipEntry(files[i].getName()));
                    do {
                        bytesRead = in.read(buffer, 0, 1024);
                        if (bytesRead > 0) {
                            zos.write(buffer, 0, bytesRead);
                        }
                    } while (bytesRead > 0);
                    in.close();
                    }
                }
            }
            zos.flush();
            zos.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
