/*
 * Reads the system build.prop from the device's root directory into a Properties object. The
 * stream is closed by try-with-resources, and any IOException reaches the caller.
 */
package com.torrovex.push.common.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildProperties {
    private final Properties props;

    private BuildProperties() throws IOException {
        props = new Properties();
        try (FileInputStream in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"))) {
            props.load(in);
        }
    }
}
