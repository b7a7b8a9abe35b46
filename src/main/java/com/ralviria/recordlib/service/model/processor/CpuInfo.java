package com.ralviria.recordlib.service.model.processor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用来存储cpu信息
 *
 */
public class CpuInfo {

    /**
     * Built lazily under the class lock in getInstance and never replaced once set.
     */
    private static CpuInfo mInstance = null;

    /**
     * CPU Family type
     */
    public static final int ARM = 1;
    public static final int X86 = 2;
    /**
     * Set to ARM when any name line contains "ARM" and otherwise left at 0; X86 is never assigned
     * here.
     */
    private int mCPUFamily;

    /**
     * ARM Specified
     */
    private static final int ARM_V6 = 0x06;
    private static final int ARM_V7 = 0x07;
    private static final int ARM_V8 = 0x08;

    /**
     * Capture resolution
     */
    private int mCaptureWidth;

    private int mCaptureHeight;

    /**
     * Processor name
     */
    private String mProcessor = "";

    /**
     * Processor number
     */
    private int mProcessorNumber = 0;

    /**
     * Processor architecture
     */
    private int mArch = 0;

    /**
     * Features: CPU指令优化
     */
    private int mFeatures = 0;

    /**
     * Hardware
     */
    private String mHardware = "";

    /**
     * Some armv7 devices have armv6 core
     */
    private boolean mFakeArmV7 = false;

    /**
     * 将CPU名称中空格以前的字符串当做CPU短名称。如: FancyCPU 3.1415926 => FancyCPU
     */
    private String mProcessorShort = "";

    /* The following flags are use for ARM only */
    private static final int SWP = 1 << 0;
    private static final int HALF = 1 << 1;
    private static final int THUMB = 1 << 2;
    private static final int FASTMULT = 1 << 3;
    private static final int VFP = 1 << 4;

    private static final int EDSP = 1 << 5;

    private static final int NEON = 1 << 9;

    private static final int VFPV3 = 1 << 6;

    private static final int VFPV3D16 = 1 << 7;

    private static final int VFPV3D32 = 1 << 8;

    private static final int JAVA = 1 << 10;

    /**
     * Raw text after the colon of the last BogoMIPS line; null if no such line was read.
     */
    private String mBogoMIPS;

    /**
     * Reads to the end of the file, so the last matching line wins for mProcessor, mBogoMIPS,
     * mHardware and mArch. mFeatures accumulates bits and mProcessorNumber counts lines.
     */
    private CpuInfo() {
        File fCpu = new File("/proc/cpuinfo");
        FileInputStream fis = null;
        InputStreamReader fin = null;
        BufferedReader reader = null;
        try {
            fis = new FileInputStream(fCpu);
            fin = new InputStreamReader(fis);
            reader = new BufferedReader(fin);

            // The patterns are case-sensitive, so "Processor : ..." sets the name while lowercase
            // "processor : 0" lines count cores; find() lets each pattern match anywhere in the
            // line.
            Pattern patternProcessorName = Pattern.compile("Processor\\s*:\\s*(.*)");
            Pattern patternModelName = Pattern.compile("model name\\s*:\\s*(.*)");
            Pattern patternFindProcess = Pattern.compile("processor\\s*:\\s*\\d*");
            Pattern patternBogo = Pattern.compile("BogoMIPS\\s*:\\s*(.*)");
            Pattern patternFeatures = Pattern.compile("Features\\s*:\\s*(.*)");
            Pattern patternArch = Pattern.compile("CPU architecture\\s*:\\s*(\\d)");
            Pattern patternArch8 = Pattern.compile("CPU architecture\\s*:\\s*(.*)");
            Pattern patternHardware = Pattern.compile("Hardware\\s*:\\s*(.*)");

            String entry = null;
            while ((entry = reader.readLine()) != null) {
                Matcher matchProcessorName = patternProcessorName.matcher(entry);
                if (matchProcessorName.find()) {
                    mProcessor = matchProcessorName.group(1);
                    setFamily(mProcessor);
                    continue;
                }
                Matcher matchModelName = patternModelName.matcher(entry);
                if (matchModelName.find()) {
                    mProcessor = matchModelName.group(1);
                    setFamily(mProcessor);
                    continue;
                }
                // Each matching line adds one, e.g. lines for processors 0 through 3 give 4.
                Matcher matchFindProcess = patternFindProcess.matcher(entry);
                if (matchFindProcess.find()) {
                    mProcessorNumber++;
                    continue;
                }

                Matcher matchBogo = patternBogo.matcher(entry);
                if (matchBogo.find()) {
                    mBogoMIPS = matchBogo.group(1);
                    continue;
                }

                Matcher matchFeatures = patternFeatures.matcher(entry);
                if (matchFeatures.find()) {
                    setFeatures(matchFeatures.group(1));
                    continue;
                }

                // (\d) captures a single digit, e.g. "CPU architecture: 7" gives 7. A value such
                // as "AArch64" fails this pattern and falls through to the next one, which maps
                // only that text to ARM_V8.
                Matcher matchArch = patternArch.matcher(entry);
                if (matchArch.find()) {
                    String strArch = matchArch.group(1);
                    try {
                        mArch = Integer.valueOf(strArch);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                Matcher matchArch8 = patternArch8.matcher(entry);
                if (matchArch8.find()) {
                    String strArch = matchArch8.group(1);
                    try {
                        if (strArch.equalsIgnoreCase("AArch64")) {
                            mArch = ARM_V8;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                Matcher matchHardware = patternHardware.matcher(entry);
                if (matchHardware.find()) {
                    mHardware = matchHardware.group(1);
                    continue;
                }
            }
        } catch (IOException e) {
            // On a read error the fields parsed so far are kept and construction still completes.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (fin != null) {
                    fin.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public synchronized static CpuInfo getInstance() {
        if (mInstance == null) {
            mInstance = new CpuInfo();
        }
        return mInstance;
    }

    /**
     * Get the CPU family type
     *
     * @return ARM or X86, 0 if unknown
     */
    public int getFamily() {
        return mCPUFamily;
    }

    /**
     * Get number of the processor
     */
    public int getProcessorNumber() {
        return mProcessorNumber;
    }

    /**
     * Get architecture of the processor
     *
     * @return the architecture
     */
    public int getArch() {
        return mArch;
    }

    public String getBogoMIPS() {
        return mBogoMIPS;
    }

    /**
     * Check if the CPU is ARM V6
     *
     * @return true if ARMv6
     */
    public boolean isARMv6() {
        // Uses >=, so ARMv7 and ARMv8 parts also report true, e.g. mArch 7 gives true here and in
        // isARMv7.
        return mCPUFamily == ARM && mArch >= ARM_V6;
    }

    /**
     * Check if the CPU is ARM v7
     *
     * @return true if ARMv7
     */
    public boolean isARMv7() {
        return mCPUFamily == ARM && mArch >= ARM_V7;
    }

    /**
     * Check If the architecture is ARM v8
     *
     * @return true if ARMv8
     */
    public boolean isARMv8() {
        // Checks only the architecture number, not mCPUFamily.
        return mArch >= ARM_V8;
    }

    /**
     * Detect if the device support NEON instructions  of ARM
     *
     * @return true if support
     */
    public boolean isSupportNEON() {
        return (mFeatures & NEON) != 0;
    }

    /**
     * detect if the device support VFPV3 version of ARM
     *
     * @return true if support
     */
    public boolean isSupportVFPV3() {
        return (mFeatures & VFPV3) != 0;
    }

    /**
     * Get hardware
     *
     * @return string of hardware
     */
    public String getHardware() {
        return mHardware;
    }

    /**
     * Get some infomation of the device
     */
    public String getInfomation() {
        StringBuilder builder = new StringBuilder();
        // Joins short name, core count, feature bitmask in decimal, hardware and capture size with
        // underscores. For example, "ARMv7_4_7__0_0" means short name ARMv7, four cores,
        // swp|half|thumb (1+2+4), no Hardware line and no capture size set.
        builder.append(notNullString(mProcessorShort)).append("_")
                .append(mProcessorNumber).append("_")
                .append(notNullString(String.valueOf(mFeatures))).append("_")
                .append(notNullString(mHardware)).append("_")
                .append(mCaptureWidth).append("_")
                .append(mCaptureHeight);
        return builder.toString();
    }

    /**
     * The short name is the text before the first space, e.g. "ARMv7 Processor rev 3" gives
     * "ARMv7"; a name with no space is kept whole.
     */
    private void setFamily(String processor) {
        if (processor != null) {
            int index = processor.indexOf(" ");
            if (index > 0) {
                mProcessorShort = processor.substring(0, index);
            } else {
                mProcessorShort = processor;
            }
        }
        if (processor.contains("ARM")) {
            mCPUFamily = ARM;
        }
    }

    /**
     * These are substring tests, so one token can set several bits: "vfpv3d16" sets VFP, VFPV3 and
     * VFPV3D16, and "vfpv4" sets VFP. Bits only accumulate across lines and are never cleared.
     */
    private void setFeatures(String strFeatures) {
        if (strFeatures.contains("swp")) {
            mFeatures |= SWP;
        }
        if (strFeatures.contains("half")) {
            mFeatures |= HALF;
        }
        if (strFeatures.contains("thumb")) {
            mFeatures |= THUMB;
        }
        if (strFeatures.contains("fastmult")) {
            mFeatures |= FASTMULT;
        }
        if (strFeatures.contains("vfp")) {
            mFeatures |= VFP;
        }
        if (strFeatures.contains("edsp")) {
            mFeatures |= EDSP;
        }

        if (strFeatures.contains("vfpv3")) {
            mFeatures |= VFPV3;
        }
        if (strFeatures.contains("vfpv3d16")) {
            mFeatures |= VFPV3D16;
        }
        if (strFeatures.contains("vfpv3d32")) {
            mFeatures |= VFPV3D32;
        }
        if (strFeatures.contains("neon")) {
            mFeatures |= NEON;
        }
        if (strFeatures.contains("java")) {
            mFeatures |= JAVA;
        }

    }

    /**
     * Only stored for getInfomation; both values stay zero until this is called.
     */
    public void setCaptureResotion(int width, int height) {
        mCaptureWidth = width;
        mCaptureHeight = height;
    }


    private String notNullString(String str) {
        return str == null ? "" : str;
    }
}
