package com.cm.kinfoc;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class BatchFileSizeSplitUtilsTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File file(String name, long length) throws IOException {
        File f = dir.newFile(name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        return f;
    }

    @Test
    public void reportFilesAreBatchedAtTwentyThousandBytesAndTheRestFormsALastBatch() throws IOException {
        File[] files = {file("a", 15000), file("b", 5000), file("c", 30000), file("d", 100)};
        List<File[]> batches = BatchFileSizeSplitUtils.splitFiles(files);
        assertEquals(3, batches.size());
        assertEquals(2, batches.get(0).length);
        assertEquals("c", batches.get(1)[0].getName());
        assertEquals("d", batches.get(2)[0].getName());
        assertEquals(0, BatchFileSizeSplitUtils.splitFiles(new File[0]).size());
    }
}
