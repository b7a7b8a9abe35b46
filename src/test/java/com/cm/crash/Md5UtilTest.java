package com.cm.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Md5UtilTest {

    @Test
    public void fileDigestIsLowercaseHexAndNonFilesGiveNull() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5OfFile(file));
        assertNull(Md5Util.md5OfFile(file.getParentFile()));
        file.delete();
    }
}
