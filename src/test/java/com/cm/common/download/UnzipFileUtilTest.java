package com.cm.common.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UnzipFileUtilTest {

    @Test
    public void unzipsEntriesInsideTheFolderSkipsEscapesAndDeletesTheZipWhenAsked() throws Exception {
        File dir = Files.createTempDirectory("unzip").toFile();
        File zip = new File(dir, "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("gift/anim.json"));
            out.write("{}".getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("x".getBytes("UTF-8"));
        }
        File outDir = new File(dir, "out");
        final boolean[] finished = new boolean[1];
        UnzipFileUtil.unzip(zip.getPath(), outDir.getPath(), new UnzipFileUtil.UnzipLibraryRunnable.UnzipCallBack() {
            @Override
            public void onUnzipFinished() {
                finished[0] = true;
            }

            @Override
            public void onUnzipFailed() {
            }

            @Override
            public boolean shouldDeleteZip() {
                return true;
            }
        }, 0);

        assertTrue(finished[0]);
        assertEquals("{}", new String(Files.readAllBytes(new File(outDir, "gift/anim.json").toPath()), "UTF-8"));
        assertFalse(new File(dir, "escaped.txt").exists());
        assertFalse(zip.exists());
    }
}
