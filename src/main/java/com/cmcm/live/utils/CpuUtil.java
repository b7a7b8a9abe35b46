/*
 * Looks up the runtime architecture bit width and CPU family id through CMCDumper and caches each,
 * and turns an architecture id into a readable name. Only a positive result is cached, so a 0 or
 * negative result is queried again on the next call.
 */
package com.cmcm.live.utils;

import com.cmcm.util.CMCDumper;

public class CpuUtil
{
    private static int archBit;
    private static int cpuFamily;

    public static int getArchBit() {
        if (archBit > 0) {
            return archBit;
        }
        return archBit = CMCDumper.getRuntimeArchBit();
    }

    public static int getCpuFamily() {
        if (cpuFamily > 0) {
            return cpuFamily;
        }
        return cpuFamily = CMCDumper.getCpuFamilyID();
    }

    /**
     * Ids 0 to 7 map to names; any other id comes back as its decimal string, for example 9 gives
     * "9".
     */
    public static String getArchName(final int i) {
        String typeName = String.valueOf(i);
        switch (i) {
            case 1: {
                typeName = "ARM";
                break;
            }
            case 2: {
                typeName = "X86";
                break;
            }
            case 4: {
                typeName = "ARM64";
                break;
            }
            case 5: {
                typeName = "X86_64";
                break;
            }
            case 3: {
                typeName = "MIPS";
                break;
            }
            case 6: {
                typeName = "MIPS64";
                break;
            }
            case 7: {
                typeName = "MAX";
                break;
            }
            case 0: {
                typeName = "UNKNOWN";
                break;
            }
        }
        return typeName;
    }
}
