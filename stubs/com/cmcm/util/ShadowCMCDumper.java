/*
 * Stand-in for libcmcdumper, the app's native crash dumper (com.cmcm.util.CMCDumper): the CPU
 * family and word size come from the JVM's os.arch; there is no native code here that could crash,
 * so installing the dump handler only succeeds and no dump is ever written.
 */
package com.cmcm.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CMCDumper.class)
public class ShadowCMCDumper {

    /** The family ids CpuUtil names: 1 ARM, 2 X86, 3 MIPS, 4 ARM64, 5 X86_64, 6 MIPS64; 0 unknown. */
    @Implementation
    protected static int getCpuFamilyID() {
        String arch = System.getProperty("os.arch", "").toLowerCase();
        boolean wide = getRuntimeArchBit() == 64;
        if (arch.startsWith("aarch64") || arch.startsWith("arm")) {
            return wide ? 4 : 1;
        }
        if (arch.contains("86") || arch.startsWith("amd64")) {
            return wide ? 5 : 2;
        }
        if (arch.startsWith("mips")) {
            return wide ? 6 : 3;
        }
        return 0;
    }

    @Implementation
    protected static int getRuntimeArchBit() {
        return System.getProperty("os.arch", "").contains("64") ? 64 : 32;
    }

    @Implementation
    protected static int install(String dump_file_dir, String log_file_dir) {
        return 0;
    }

    @Implementation
    protected static int uninstall() {
        return 0;
    }
}
